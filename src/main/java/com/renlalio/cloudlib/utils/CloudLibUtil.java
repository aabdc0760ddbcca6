/*
 * Draws photo annotations (arrows, labels and freehand graffiti) onto Android canvases, builds
 * JPEG thumbnails, parses the annotation and tag XML files that sit beside photos, and zips room
 * folders. Annotation XML is read by getLabelAndTuyaFromXML into PathMaps and TuyaPath lists, and
 * reDrawBitmap renders them by picking JudgeDrawArrow, DrawSelectedLabel or DrawExtText for each
 * item. savePhoto combines both steps to write an annotated JPEG to any stream. The zip overloads
 * walk a folder tree, rename room folders from Rooms data, and run each .jpg that has a matching
 * .xml through savePhoto before it is written into the archive. All drawing sizes are scaled by a
 * caller-supplied density factor.
 */
package com.renlalio.cloudlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.ModifyPhotoView.TuyaPath;
import com.renlalio.cloudlib.PathMaps;
import com.renlalio.cloudlib.PathMaps.Item;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.RoomController.Rooms;
import com.renlalio.cloudlib.activity.RoomTagActivity;
import com.renlalio.cloudlib.bean.RoomLabel;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.drawing.Vector3d;
import com.renlalio.common.YFConfig;
import com.renlalio.common.utils.FileOperateUtil;
import com.renlalio.common.utils.IOstreamUtil;
import com.renlalio.common.utils.ZipUtil.ExcludeFileCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CloudLibUtil {

	/**
	 * Draws a line between the item's start and end points, with one arrowhead at the start point
	 * and the label at the end point. The arrowhead base sits margin*density along the line from
	 * the start point, and its wings reach 14*density either way along the perpendicular vector v.
	 * Example: start (0,0), end (100,0), margin 20, density 1 gives a base centre at (20,0).
	 */
	public static void DrawExtText(Canvas canvas, PathMaps item, float margin, float density) {
		Path path = new Path();
		float x1, y1, x2, y2;
		float dx, dy;
		float lx, ly, rx, ry;

		x1 = item.ptStart.x;
		y1 = item.ptStart.y;
		x2 = item.ptEnd.x;
		y2 = item.ptEnd.y;
		if (Math.abs(x1 - x2) > 40 * density) {
			if (x1 > x2) {
				path.moveTo(x2, y2);
				path.lineTo(x1, y1);
			}
			else {
				path.moveTo(x1, y1);
				path.lineTo(x2, y2);
			}
		}
		else {
			if (y1 < y2) {
				path.moveTo(x2, y2);
				path.lineTo(x1, y1);
			}
			else {
				path.moveTo(x1, y1);
				path.lineTo(x2, y2);
			}
		}

		Vector3d v1 = new Vector3d(x2 - x1, y2 - y1, 0);
		v1 = v1.normalize();
		Vector3d v = v1.perpVector();
		dx = (float) (x1 + v1.x * margin * density);
		dy = (float) (y1 + v1.y * margin * density);
		lx = (int) (dx + v.x * (14 * density));
		ly = (int) (dy + v.y * (14 * density));
		rx = (int) (dx - v.x * (14 * density));
		ry = (int) (dy - v.y * (14 * density));

		float lineWidth = 4 * density;
		// With density 1, 4*density is 4, which is not below 2, so the width becomes 4*1 = 4; with
		// density 2 it becomes 8*2 = 16.
		if (lineWidth < 2) {
			lineWidth = 2 * density;
		}
		else {
			lineWidth *= density;
		}
		Paint paint = createLinePaint(lineWidth, 0xffffff00);
		canvas.drawPath(path, paint);
		canvas.drawLine(x1, y1, lx, ly, paint);
		canvas.drawLine(x1, y1, rx, ry, paint);

		// When the end point lies below the start point, the label is pushed 40*density further
		// down so its baseline clears the line's end.
		if (y2 > y1) {
			y2 += 40 * density;
		}
		DrawSelectedLabel(canvas, x2, y2, item.label, density);
	}

	/**
	 * Draws the label horizontally centred on x, because createTextPaint uses Align.CENTER. If
	 * half the text width would pass the left margin of 20*density or the canvas's right edge, the
	 * label is split at half its character count and drawn on two lines, the first one text height
	 * above y. Example: "ABCDEF" is drawn as "ABC" over "DEF".
	 */
	public static void DrawSelectedLabel(Canvas canvas, float x, float y, String label, float density) {
		float text_x, text_y;
		Paint paint = createTextPaint(50 * density, 0xffffff00);
		Rect rect = new Rect();
		paint.getTextBounds(label, 0, label.length(), rect);

		text_x = x;
		text_y = y;
		int w = rect.width() / 2;
		int h = rect.height();

		if ((x - w < 20 * density) || (x + w > canvas.getWidth())) {
			String textArray[] = new String[2];
			textArray[0] = label.substring(0, label.length() / 2);
			textArray[1] = label.substring(label.length() / 2, label.length());
			text_y -= h;
			for (int i = 0; i < textArray.length; i++) {
				canvas.drawText(textArray[i], text_x, text_y + i * h, paint);
			}
		}
		else {
			canvas.drawText(label, text_x, text_y, paint);
		}
	}

	/**
	 * Draws a line with an arrowhead at each end and writes the label along the line. The path's
	 * direction decides which way drawTextOnPath reads. When the horizontal span is over
	 * 40*density, the path runs left to right; otherwise it runs from the lower point (larger y)
	 * up to the higher one, so the text never comes out upside down. isRev records when the path
	 * runs from the second point to the first.
	 */
	public static void JudgeDrawArrow(Canvas canvas, float x1, float y1, float x2, float y2, float margin,
			String label, float density) {
		Path path = new Path();
		float dx, dy;
		float lx, ly, rx, ry;
		float sx, sy, sprx, spry, splx, sply;
		float text_length;
		boolean isRev = false;

		if (Math.abs(x1 - x2) > 40 * density) {
			if (x1 > x2) {
				isRev = true;
				path.moveTo(x2, y2);
				path.lineTo(x1, y1);
			}
			else {
				isRev = false;
				path.moveTo(x1, y1);
				path.lineTo(x2, y2);
			}
		}
		else {
			if (y1 < y2) {
				isRev = true;
				path.moveTo(x2, y2);
				path.lineTo(x1, y1);
			}
			else {
				isRev = false;
				path.moveTo(x1, y1);
				path.lineTo(x2, y2);
			}
		}

		Vector3d v1 = new Vector3d(x2 - x1, y2 - y1, 0);
		v1 = v1.normalize();
		Vector3d v = v1.perpVector();
		// The end arrowhead base lies margin*density back from (x2,y2), and the start arrowhead
		// base lies margin*density forward from (x1,y1), so both V shapes point outward.
		dx = (float) (x2 - v1.x * margin * density);
		dy = (float) (y2 - v1.y * margin * density);
		lx = (int) (dx + v.x * (14 * density));
		ly = (int) (dy + v.y * (14 * density));
		rx = (int) (dx - v.x * (14 * density));
		ry = (int) (dy - v.y * (14 * density));

		sx = (float) (x1 + v1.x * margin * density);
		sy = (float) (y1 + v1.y * margin * density);
		sprx = (int) (sx + v.x * (14 * density));
		spry = (int) (sy + v.y * (14 * density));
		splx = (int) (sx - v.x * (14 * density));
		sply = (int) (sy - v.y * (14 * density));
		float lineWidth = 4 * density;
		if (lineWidth < 2) {
			lineWidth = 2 * density;
		}
		else {
			lineWidth *= density;
		}
		Paint paint = createLinePaint(lineWidth, 0xffffff00);
		canvas.drawPath(path, paint);
		canvas.drawLine(x2, y2, lx, ly, paint);
		canvas.drawLine(x2, y2, rx, ry, paint);
		canvas.drawLine(x1, y1, sprx, spry, paint);
		canvas.drawLine(x1, y1, splx, sply, paint);

		Rect rect = new Rect();
		paint = createTextPaint(50 * density, 0xffffff00);
		paint.getTextBounds(label, 0, label.length(), rect);
		text_length = rect.width();
		double length = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		Vector3d vp;
		vp = new Vector3d(x2 - x1, y2 - y1, 0);
		vp = vp.normalize();
		// vp is flipped for a reversed path so the extension below follows the path's own
		// direction.
		if (isRev) {
			vp.set(-vp.x, -vp.y, -vp.z);
		}

		// If the label is wider than the segment, the text path is stretched by the text width
		// past both ends. Example: x1=50, x2=0 on one row (reversed), text width 80 gives vp=(1,0)
		// and a path from x=-30 to x=80, still left to right. A vOffset of -8*density lifts the
		// text just above the line.
		if (text_length > length) {
			path.reset();
			path.moveTo((int) (x1 - vp.x * text_length), (int) (y1 - vp.y * text_length));
			path.lineTo((int) (x2 + vp.x * text_length), (int) (y2 + vp.y * text_length));
		}
		canvas.drawTextOnPath(label, path, 0, (float) -8 * density, paint);
	}

	/**
	 * Returns a small preview for a photo. Files that DrawUtil.isXtdFile accepts get the fixed xtd
	 * drawable. Otherwise a cached ".thumb" file beside the photo is decoded if present; if not,
	 * the photo is decoded downsampled and saved as that thumb for next time.
	 */
	public static Bitmap createBitmap(Context ctx, File photo) {
		Bitmap bitmap = null;
		String path = photo.getAbsolutePath();
		if (DrawUtil.isXtdFile(path, false)) {
			bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.xtd);
			return bitmap;
		}

		// Every "jpg" in the absolute path is replaced, so "/a/b.jpg" maps to "/a/b.thumb".
		path = path.replace("jpg", "thumb");
		File thumb = new File(path);
		if (thumb.exists()) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
			options.inJustDecodeBounds = false;
			// Aims for about 210 px wide: a 4200 px photo gives inSampleSize 20. Photos narrower
			// than 210 px give 0, which is replaced by 10.
			int sampleSize = options.outWidth / 210;
			if (sampleSize <= 0) {
				sampleSize = 10;
			}
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
			try {
				thumb = new File(path);
				FileOutputStream out = new FileOutputStream(thumb);
				// The thumbnail is written as JPEG at quality 80 even though its file name ends in
				// ".thumb".
				bitmap.compress(CompressFormat.JPEG, 80, out);
				out.flush();
				out.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Stroke paint with round joins and caps, used for every annotation line and arrowhead.
	 */
	public static Paint createLinePaint(float width, int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		paint.setStrokeWidth(width);
		return paint;
	}

	/**
	 * Text paint centred on the x coordinate passed to drawText, which is what DrawSelectedLabel's
	 * overflow check assumes.
	 */
	public static Paint createTextPaint(float size, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(size);
		return paint;
	}

	/**
	 * Pulls the "room=<digits>&brand=<word>" query part out of a URL and turns it into a file
	 * name. Example: "...?room=12&brand=sp" becomes "room=12&brand=sp.jpg". Returns null when the
	 * URL is empty or has no such part.
	 */
	public static String decodePhotoName(String url) {
		String str = null;
		if (url == null || TextUtils.isEmpty(url))
			return null;
		Pattern p = Pattern.compile("\\?room=\\d*&brand=\\w*");
		Matcher m = p.matcher(url);
		if (m.find()) {
			// substring(1) drops the leading "?" that the pattern matched.
			str = m.group(0).substring(1) + ".jpg";
		}
		return str;
	}

	/**
	 * Does the same sampling and JPEG-80 write as createBitmap, but always overwrites the ".thumb"
	 * file and returns nothing.
	 */
	public static void generateThumb(String photoPath) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, options);
		options.inJustDecodeBounds = false;
		int sampleSize = options.outWidth / 210;
		if (sampleSize <= 0) {
			sampleSize = 10;
		}
		options.inSampleSize = sampleSize;
		bitmap = BitmapFactory.decodeFile(photoPath, options);
		try {
			String path = photoPath.replace("jpg", "thumb");
			File thumb = new File(path);
			FileOutputStream out = new FileOutputStream(thumb);
			bitmap.compress(CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses an annotation XML file. Graffiti items are appended to tuyapaths, and all other items
	 * become PathMaps in pathMap. Returns false only when the file text is empty. A parse error is
	 * printed and ignored, and any items read before it are still converted, so the result is then
	 * true.
	 */
	public static boolean getLabelAndTuyaFromXML(String xmlPath, ArrayList<PathMaps> pathMap,
			List<TuyaPath> tuyapaths) {
		String xmlStr = FileUtil.getFromLocal(xmlPath);
		if (TextUtils.isEmpty(xmlStr)) {
			return false;
		}
		List<Item> items = null;
		try {
			// Template paint for graffiti strokes; each graffiti item copies it and then sets its
			// own colour from the r, g and b attributes.
			int pWidth = 6;
			Paint painter = new Paint();
			painter.setAntiAlias(true);
			painter.setDither(true);
			painter.setColor(0xffffff00);
			painter.setStyle(Style.STROKE);
			painter.setStrokeJoin(Join.ROUND);
			painter.setStrokeCap(Cap.ROUND);
			painter.setStrokeWidth(pWidth);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlStr));

			int eventType = xmlPullParser.getEventType();
			Point pt = null;
			ArrayList<Point> pts = null;
			TuyaPath tuyapath = null;
			Item item = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					items = new ArrayList<Item>();
					break;

				case XmlPullParser.START_TAG:
					if ("item".equals(xmlPullParser.getName())) {
						// A graffiti item opens a point list that the following pt tags fill.
						// Other items hold start/end coordinates, text and type.
						if ("graffiti".equals(xmlPullParser.getAttributeValue(null, "type"))) {
							tuyapath = new TuyaPath();
							tuyapath.paint = new Paint(painter);
							tuyapath.paint.setColor(Color.rgb(Integer.parseInt(xmlPullParser.getAttributeValue(null,
									"r")), Integer.parseInt(xmlPullParser.getAttributeValue(null, "g")), Integer
									.parseInt(xmlPullParser.getAttributeValue(null, "b"))));
							pts = new ArrayList<Point>();
						}
						else {
							item = new Item();
							item.startX = Integer.parseInt(xmlPullParser.getAttributeValue(null, "start_x"));
							item.startY = Integer.parseInt(xmlPullParser.getAttributeValue(null, "start_y"));
							item.endX = Integer.parseInt(xmlPullParser.getAttributeValue(null, "end_x"));
							item.endY = Integer.parseInt(xmlPullParser.getAttributeValue(null, "end_y"));
							item.text = xmlPullParser.getAttributeValue(null, "text");
							item.type = xmlPullParser.getAttributeValue(null, "type");
						}
					}
					else if ("pt".equals(xmlPullParser.getName())) {
						pt = new Point();
						pt.x = Integer.parseInt(xmlPullParser.getAttributeValue(null, "x"));
						pt.y = Integer.parseInt(xmlPullParser.getAttributeValue(null, "y"));
						// Every pt carries a width, and each one overwrites the path's stroke
						// width, so the last point's width is the one kept.
						tuyapath.paint.setStrokeWidth(Float.parseFloat(xmlPullParser.getAttributeValue(null, "w")));
						pts.add(pt);
					}
					break;

				case XmlPullParser.END_TAG:
					// A closing pt tag leaves the switch here; the check below is reached only for
					// other closing tags.
					if ("pt".equals(xmlPullParser.getName())) {
						if (pts != null) {
							break;
						}
					}
					if ("item".equals(xmlPullParser.getName())) {
						// A non-null tuyapath marks the closing item as graffiti. It is reset to
						// null afterwards so the next non-graffiti item goes to items.
						if (tuyapath != null) {
							tuyapath.ps = pts;
							tuyapath.calExtent();
							tuyapaths.add(tuyapath);
							tuyapath = null;
						}
						else {
							items.add(item);
						}
					}
					break;

				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (items != null)
			if (items.size() > 0) {
				for (Iterator itr = items.iterator(); itr.hasNext();) {
					Item item = (Item) itr.next();
					PathMaps itemPath = new PathMaps(item.startX, item.startY, item.endX, item.endY);
					itemPath.label = item.text;

					// Maps the XML type to the isOnlyLabel code that reDrawBitmap reads: text 1,
					// dimension 0, unmark 4, anything else 2.
					if (item.type.equals("text")) {
						itemPath.isOnlyLabel = 1;
					} else if (item.type.equals("dimension")) {
						itemPath.isOnlyLabel = 0;
					} else if (item.type.equals("unmark")) {
						itemPath.isOnlyLabel = 4;
					} else {
						itemPath.isOnlyLabel = 2;
					}
					pathMap.add(itemPath);
				}
			}
		return true;
	}

	/**
	 * Reads a room tag XML into a RoomLabel. Returns null when the file is empty or parsing fails.
	 */
	public static RoomLabel getTag(String xmlPath) {
		String xmlStr = FileUtil.getFromLocal(xmlPath);
		if (TextUtils.isEmpty(xmlStr) || xmlStr == null) {
			return null;
		}
		try {
			RoomLabel roomLabel = new RoomLabel();
			int type = 0; //默认解析到group时没有找到相应的group
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlStr));
			for (int event = xmlPullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlPullParser
					.next()) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// type remembers which group the parser is inside, so the item tags that
					// follow are routed to the right field. It goes back to 0 when the group
					// closes, and items outside a known group are ignored.
					if ("group".equals(xmlPullParser.getName())) {
						if (RoomTagActivity.TAG_R.equals(xmlPullParser.getAttributeValue(null, "name"))) {
							type = 1;
						}
						else if (RoomTagActivity.TAG_P.equals(xmlPullParser.getAttributeValue(null, "name"))) {
							type = 2;
						}
						else if (RoomTagActivity.TAG_S.equals(xmlPullParser.getAttributeValue(null, "name"))) {
							type = 3;
						}
						else if (RoomTagActivity.TAG_M.equals(xmlPullParser.getAttributeValue(null, "name"))) {
							type = 4;
						}
					}
					else if ("item".equals(xmlPullParser.getName())) {
						switch (type) {
						case 1:
							// Group TAG_R can hold many items, all collected into a list. The
							// other groups use setters, so a later item replaces an earlier one.
							roomLabel.getTag_r().add(xmlPullParser.nextText());
							break;
						case 2:
							roomLabel.setTag_p(xmlPullParser.nextText());
							break;
						case 3:
							roomLabel.setTag_s(xmlPullParser.nextText());
							break;
						case 4:
							roomLabel.setTag_m(xmlPullParser.nextText());
							break;
						}
					}else if("comment".equals(xmlPullParser.getName())){
						roomLabel.setTag_comment(xmlPullParser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(xmlPullParser.getName())) {

					}
					else if ("group".equals(xmlPullParser.getName())) {
						type = 0;
					}
					break;
				default:
					break;
				}
			}

			return roomLabel;
		}
		catch (Exception e) {
			e.printStackTrace();

			return null;
		}
	}
	
	/**
	 * Collects tag choice arrays from resources under fixed keys. "r" depends on jxtd, and any
	 * value without a case leaves "r" mapped to null. Price and style arrays are fixed. The
	 * material arrays follow the "userBrand" config value, which defaults to "sp".
	 */
	public static HashMap<String, String[]> getTagArray(Context context,int jxtd) {
		HashMap<String, String[]> tagMap = new HashMap<String, String[]>();
		String[] tag_r = null;
		switch (jxtd) {
		case 65:
			tag_r = context.getResources().getStringArray(R.array.tag_65);
			break;
		case 66:
			tag_r = context.getResources().getStringArray(R.array.tag_66);
			break;
		case 67:
			tag_r = context.getResources().getStringArray(R.array.tag_67);
			break;
		case 68:
			tag_r = context.getResources().getStringArray(R.array.tag_68);
			break;
		case 69:
			tag_r = context.getResources().getStringArray(R.array.tag_69);
			break;
		case 70:
			tag_r = context.getResources().getStringArray(R.array.tag_70);
			break;
		case 73:
			tag_r = context.getResources().getStringArray(R.array.tag_73);

			break;
		}
		tagMap.put("r", tag_r);
		tagMap.put("p", context.getResources().getStringArray(R.array.price));
		tagMap.put("p_id", context.getResources().getStringArray(R.array.price_id));
		tagMap.put("s", context.getResources().getStringArray(R.array.style));
		tagMap.put("s_id", context.getResources().getStringArray(R.array.style_id));
		// material arrays depend on the user's brand
		String branchName = YFConfig.instance().getString("userBrand", "sp");
		if (branchName.equalsIgnoreCase("sp")) {
			tagMap.put("m", context.getResources().getStringArray(R.array.material_sp));
			tagMap.put("m_id", context.getResources().getStringArray(R.array.material_sp_id));
		} else {
			tagMap.put("m", context.getResources().getStringArray(R.array.material_wy));
			tagMap.put("m_id", context.getResources().getStringArray(R.array.material_wy_id));
		}
		return tagMap;
	}
	

	/**
	 * Renames a downloaded photo to the name encoded in its barcode URL (same pattern as
	 * decodePhotoName), generates its thumbnail and returns the renamed file. On an empty URL, no
	 * match, a missing file or a failed rename, the file at path is deleted and null is returned.
	 */
	public static File handleBarcodePhoto(String url, String path) {
		if (TextUtils.isEmpty(url) || path == null) {
			FileOperateUtil.deleteDirOrFile(path);
			return null;
		}
		String str = null;
		Pattern p = Pattern.compile("\\?room=\\d*&brand=\\w*");
		Matcher m = p.matcher(url);
		if (m.find()) {
			str = m.group(0).substring(1) + ".jpg";
			File file = new File(path);
			if (file.exists()) {
				File dst = new File(file.getParentFile(), str);
				if (file.renameTo(dst)) {
					CloudLibUtil.generateThumb(dst.getAbsolutePath());
					return dst;
				}
			}
		}
		FileOperateUtil.deleteDirOrFile(path);
		return null;
	}

	/**
	 * Vibrates the device for the given number of milliseconds.
	 */
	public static void playVibrate(Context context, long duration) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(duration);
	}

	/**
	 * Redraws every annotation onto the canvas. Items with code 0 or 4 get double arrows with a
	 * label, code 1 gets a label at the start point, and all other codes get DrawExtText. Each
	 * item's m_bCurrent flag is cleared as it is drawn.
	 */
	public static void reDrawBitmap(Canvas canvas, ArrayList<PathMaps> pathMap, List<TuyaPath> tuyapaths, float density) {

		for (int i = 0; i < pathMap.size(); i++) {
			PathMaps item = pathMap.get(i);
			item.m_bCurrent = false;
			Point startPt = item.ptStart;
			Point endPt = item.ptEnd;

			if (item.isOnlyLabel == 0 || item.isOnlyLabel == 4) {
				JudgeDrawArrow(canvas, startPt.x, startPt.y, endPt.x, endPt.y, 20, item.label, density);
			}
			else if (item.isOnlyLabel == 1) {
				DrawSelectedLabel(canvas, item.ptStart.x, item.ptStart.y, item.label, density);
			}
			else {
				DrawExtText(canvas, item, 20, density);
			}
		}

		if (tuyapaths.size() > 0) {
			for (TuyaPath tuyaPath : tuyapaths) {
				Path path = new Path();
				if (tuyaPath.ps != null && tuyaPath.ps.size() > 0) {
					// The path starts at the first point and then lines through every point,
					// including the first one again.
					path.moveTo(tuyaPath.ps.get(0).x, tuyaPath.ps.get(0).y);
					for (Point p : tuyaPath.ps) {
						path.lineTo(p.x, p.y);
					}
				}
				// Any path effect on the stored paint is cleared before drawing.
				tuyaPath.paint.setPathEffect(null);
				float lw = tuyaPath.paint.getStrokeWidth();
				// The stroke width is scaled by density only for this draw and then restored, so
				// the paint stored in the TuyaPath keeps its unscaled width.
				tuyaPath.paint.setStrokeWidth(lw * density);
				canvas.drawPath(path, tuyaPath.paint);
				tuyaPath.paint.setStrokeWidth(lw);
			}
		}

	}

	/**
	 * Writes a JPEG (quality 70) of the bitmap with the annotations drawn on it. The source bitmap
	 * is copied because a Canvas needs a mutable bitmap. The copy is recycled after writing, and
	 * the stream is left open for the caller.
	 */
	public static void savePhoto(Bitmap bitmap, OutputStream os, ArrayList<PathMaps> pathMap, List<TuyaPath> tuyaPaths) {
		if (bitmap != null && !bitmap.isRecycled()) {

			int originWidth = bitmap.getWidth();
			Bitmap bitmap1 = null;
			try {
				bitmap1 = bitmap.copy(Config.ARGB_8888, true);
			}
			catch (Error e) {
				// out of memory: fall back to a smaller pixel format
				bitmap1 = bitmap.copy(Config.RGB_565, true);
			}

			if (bitmap1 != null) {
				Canvas canvas = new Canvas(bitmap1);
				float density = 1.0f;
				// Photos exactly 1024 or 768 px wide are drawn at density 0.64; every other width
				// uses 1.0.
				if (originWidth == 1024 || originWidth == 768) {
					density = 0.64f;
				}
				// draw the annotations onto the saved photo
				reDrawBitmap(canvas, pathMap, tuyaPaths, density);
				try {
					bitmap1.compress(CompressFormat.JPEG, 70, os);
					bitmap1.recycle();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * @param dstFile
	 *            被压缩的文件或目录
	 * @param zipFile
	 *            压缩文件。
	 * @param prefix
	 *            压缩包中的根目录名称
	 * @param callback
	 *            用于判断是否排除某个文件。
	 */
	public static String zipFileExcludeFile(File dstFile, String zipFile, String prefix, Rooms rooms,
			ExcludeFileCallback callback) throws FileNotFoundException, IOException {
		// Creates the archive file's parent folder if needed, then zips each direct child of
		// dstFile using GBK entry names, so dstFile itself never appears as an archive folder.
		// Returns the absolute path of the archive.
		File outFile = new File(zipFile);
		if (outFile.getParentFile() != null && !outFile.getParentFile().exists())
			outFile.getParentFile().mkdirs();
		ZipArchiveOutputStream zipOut = new ZipArchiveOutputStream(new FileOutputStream(zipFile));
		File roomsFiles[] = dstFile.listFiles();
		for (File room : roomsFiles) {
			CloudLibUtil.zipFileExcludeFile(room, zipOut, prefix, rooms, "GBK", callback);
		}
		zipOut.close();
		return outFile.getAbsolutePath();
	}

	/**
	 * Recursively adds dstFile to a java.util.zip stream under prefix. The folder or file name is
	 * replaced with the name of the room whose room_id matches it, unless that room's name equals
	 * the CloudLib_1 string, in which case the id is kept.
	 */
	public static void zipFileExcludeFile(File dstFile, ZipOutputStream zipOut, String prefix, Rooms rooms,
			ExcludeFileCallback callback) throws FileNotFoundException, IOException {
		if (prefix == null || "".equals(prefix.trim())) {
			prefix = "";
		}
		// An empty prefix also gets a separator here, unless notEmptyAndEndWithFileSeparate
		// accepts it.
		if (!FileOperateUtil.notEmptyAndEndWithFileSeparate(prefix)) {
			prefix += File.separator;
		}
		String fileName = dstFile.getName();
		for (Rooms.NRoom nRoom : rooms.nRooms) {
			if (nRoom.room_id.equals(fileName)) {
				if (Global.globalContext.getString(R.string.CloudLibUtil_1).equals(nRoom.room_name)) {
					fileName = nRoom.room_id;
				}
				else {
					fileName = nRoom.room_name;
				}
				break;
			}
		}
		String path = prefix + fileName;
		if (dstFile.isDirectory()) {
			File files[] = dstFile.listFiles();
			if (files.length > 0) {
				for (File f : files) {
					zipFileExcludeFile(f, zipOut, path, rooms, callback);
				}
			}
			else {// 如果是空文件夹就压缩了
				// An empty folder gets its own trailing-separator entry so it still shows up in
				// the archive, except at the top level, where prefix is empty.
				if (!"".equals(prefix)) {
					zipOut.putNextEntry(new ZipEntry(path + File.separator));
					zipOut.closeEntry();
				}
			}
		}
		else {// 是文件
			// path, the archive entry name, is what the callback checks to decide whether to leave
			// the file out.
			if (callback == null || !(callback.excludeFile(path))) {
				ZipEntry entry = new ZipEntry(path);
				zipOut.putNextEntry(entry);
				ArrayList<PathMaps> pathMap = new ArrayList<PathMaps>();
				ArrayList<TuyaPath> tuyaPathList = new ArrayList<TuyaPath>();
				// A .jpg with a readable annotation .xml beside it is decoded, redrawn with its
				// annotations and recompressed. Any other file is copied byte for byte in 1 MB
				// chunks.
				if (dstFile.getAbsolutePath().endsWith(".jpg")) {
					if (getLabelAndTuyaFromXML(dstFile.getAbsolutePath().replace(".jpg", ".xml"), pathMap, tuyaPathList)) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						Bitmap bitmap;
						try {
							bitmap = BitmapFactory.decodeFile(dstFile.getAbsolutePath(), options);
						}
						catch (OutOfMemoryError e) {
							// If the full-size decode runs out of memory, the decode is retried at
							// half resolution.
							options.inSampleSize *= 2;
							bitmap = BitmapFactory.decodeFile(dstFile.getAbsolutePath(), options);
						}
						savePhoto(bitmap, zipOut, pathMap, tuyaPathList);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
					else {
						IOstreamUtil.writeBinaryDataIntoOutput(new FileInputStream(dstFile), zipOut, 1024 * 1024, true,
								false);
					}
				}
				else {
					IOstreamUtil.writeBinaryDataIntoOutput(new FileInputStream(dstFile), zipOut, 1024 * 1024, true,
							false);
				}
				zipOut.flush();
				zipOut.closeEntry();
			}
		}
	}

	/**
	 * Works the same way as the ZipOutputStream overload, but writes through Commons Compress so
	 * the entry name encoding can be set. Room folders are renamed unless the room's name equals
	 * the CloudLib_0 string.
	 */
	public static void zipFileExcludeFile(File dstFile, ZipArchiveOutputStream zipAOut, String prefix, Rooms rooms,
			String encoding, ExcludeFileCallback callback) throws FileNotFoundException, IOException {
		zipAOut.setEncoding(encoding);
		if (prefix == null || "".equals(prefix.trim())) {
			prefix = "";
		}
		if (!FileOperateUtil.notEmptyAndEndWithFileSeparate(prefix)) {
			prefix += File.separator;
		}
		String fileName = dstFile.getName();
		// With no room list this returns before writing anything, so the whole subtree under
		// dstFile is left out of the archive.
		if (rooms.nRooms == null) {
			return;
		}
		for (Rooms.NRoom nRoom : rooms.nRooms) {
			if (nRoom.room_id.equals(fileName)) {
				if (Global.globalContext.getString(R.string.CloudLibUtil_0).equals(nRoom.room_name)) {
					fileName = nRoom.room_id;
				}
				else {
					fileName = nRoom.room_name;
				}
				break;
			}
		}

		String path = prefix + fileName;
		if (dstFile.isDirectory()) {
			File files[] = dstFile.listFiles();
			if (files.length > 0) {
				for (File f : files) {
					zipFileExcludeFile(f, zipAOut, path, rooms, encoding, callback);
				}
			}
			else {// 如果是空文件夹就压缩了
				if (!"".equals(prefix)) {
					zipAOut.putArchiveEntry(new ZipArchiveEntry(path + File.separator));
					zipAOut.closeArchiveEntry();
				}
			}
		}
		else {// 是文件
			if (callback == null || !callback.excludeFile(path)) {
				ZipArchiveEntry entry = new ZipArchiveEntry(path);
				zipAOut.putArchiveEntry(entry);
				ArrayList<PathMaps> pathMap = new ArrayList<PathMaps>();
				ArrayList<TuyaPath> tuyaPathList = new ArrayList<TuyaPath>();
				if (dstFile.getAbsolutePath().endsWith(".jpg")) {
					if (getLabelAndTuyaFromXML(dstFile.getAbsolutePath().replace(".jpg", ".xml"), pathMap, tuyaPathList)) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						Bitmap bitmap;
						try {
							bitmap = BitmapFactory.decodeFile(dstFile.getAbsolutePath(), options);
						}
						catch (OutOfMemoryError e) {
							// On running out of memory, the photo is decoded again at half
							// resolution before savePhoto writes it into the open entry.
							options.inSampleSize *= 2;
							bitmap = BitmapFactory.decodeFile(dstFile.getAbsolutePath(), options);
						}
						savePhoto(bitmap, zipAOut, pathMap, tuyaPathList);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
					else {
						IOstreamUtil.writeBinaryDataIntoOutput(new FileInputStream(dstFile), zipAOut, 1024 * 1024,
								true, false);
					}
				}
				else {
					IOstreamUtil.writeBinaryDataIntoOutput(new FileInputStream(dstFile), zipAOut, 1024 * 1024, true,
							false);
				}
				// The entry is closed only after the photo or raw copy has been written and
				// flushed, since savePhoto leaves the stream open.
				zipAOut.flush();
				zipAOut.closeArchiveEntry();
			}
		}
	}

}
