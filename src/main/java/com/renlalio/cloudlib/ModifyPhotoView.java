/*
 * Shows one photo, lets the user pan, zoom and swipe between photos, and lets them draw measured
 * arrows, text labels and freehand strokes over it. All annotations are stored in picture pixel
 * coordinates. They are converted to screen coordinates on each draw through preMatrix
 * (getZoomPoint), and touches are converted back through its inverse (getPicturePoint).
 * onTouchEvent routes each gesture by workMode to the label, freehand or pan/zoom code, and the
 * three matrices mMatrix, preMatrix and savedMatrix hold the shared view transform. The usual
 * order is setPhoto, then a size change that loads the bitmap and sets STATUS_INIT, then onDraw,
 * which fits the image. Results go either into the JPEG itself or into a sidecar XML that
 * getPathMapsFromXML reads back.
 */
package com.renlalio.cloudlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.drawing.GExtents;
import com.renlalio.cloudlib.drawing.GGeFunc;
import com.renlalio.cloudlib.drawing.Point3d;
import com.renlalio.cloudlib.drawing.Vector3d;
import com.renlalio.cloudlib.utils.CloudLibUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.utils.YfbdTTS;
import com.renlalio.cloudlib.view.YFAppKeyboard;
import com.renlalio.common.YFConfig;
import com.renlalio.common.utils.FunctionLibrary;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * The view registers itself as its own touch listener, but onTouch returns false, so every gesture
 * is handled in onTouchEvent.
 */
public class ModifyPhotoView extends View implements View.OnTouchListener {
	private static String TAG = ModifyPhotoView.class.getSimpleName();
	/**
	 * currentStatus takes one of these values. In onDraw, INIT refits the bitmap, both ZOOM values
	 * rebuild mMatrix as a pure scale, MOVE rebuilds it from the accumulated translation, and DRAW
	 * leaves the matrix as it is.
	 */
	public static final int STATUS_INIT = 1;
	public static final int STATUS_ZOOM_OUT = 2;
	public static final int STATUS_ZOOM_IN = 3;
	public static final int STATUS_MOVE = 4;
	public static final int STATUS_DRAW = 5;
	/**
	 * FACTOR is the magnifier's scale in InitEnlarge. canDrag also uses it as a divisor, so an
	 * image edge may not be dragged past half of the view's width or height.
	 */
	private static final int FACTOR = 2;
	private static final int DRAG_LEFT = 0, DRAG_RIGHT = 1, DRAG_TOP = 2,
			DRAG_DOWN = 3;
	/**
	 * This is the minimum movement in screen pixels before a freehand move adds a point or shifts
	 * a selected stroke. TOUCH_TOLERANCE is the larger threshold before a one-finger drag becomes
	 * a dimension line or a release counts as a swipe.
	 */
	private static final float TOUCH_TOLERANCE_TY = 4;
	private static final float TOUCH_TOLERANCE = 40;

	/**
	 * These hold the last screen point that freehand mode consumed. Each move is compared with
	 * them and they are updated once the tolerance is passed, so strokes grow in steps of at least
	 * 4 px.
	 */
	int lastTuyaX;

	int lastTuyaY;
	private Context mContext = null;

	private String mLabel = null;

	Runnable mRunnableDown = null;
	Runnable mRunnableUp = null;

	/**
	 * This is the absolute path of the photo on screen. The annotation XML path comes from
	 * replacing "jpg" with "xml" in it, and the thumbnail path from replacing "jpg" with "thumb".
	 */
	private String mFile = null;

	private String mRoomId = null;

	private String cid = null;

	private boolean bIsTemp = false;

	private PNumber pageNumberView;

	/**
	 * Label drawing runs when this is 1 and freehand drawing when it is 2. savePhoto treats 3
	 * specially. Any other value sends touches to pan, pinch, double-tap zoom and photo swiping.
	 */
	private int workMode = 0;

	/**
	 * This holds what a drag does to the selected annotation: 0 means no selection, 2 moves its
	 * start point, 3 moves its end point, and any other positive value moves the whole annotation
	 * (see touch_move).
	 */
	public int modeSelected = -1;

	/**
	 * This is the reference point for panning. movePicture translates by the finger's offset from
	 * it and then moves it to the finger, so each move event adds only its own delta.
	 */
	private float centerPointX, centerPointY;

	/**
	 * These hold the screen point where the current drag started. Zero means no drag, and onDraw
	 * draws the start dot only when both are positive.
	 */
	private float mStartX = 0, mStartY = 0;

	/**
	 * This is an index into mPathMap, or -1 for no selection. Code that removes entries resets it,
	 * because a stale index would point at the wrong annotation.
	 */
	public Integer currentSelected = -1;

	public Integer currentSelectedTuya = -1;

	/**
	 * Annotations are kept in picture coordinates, so they stay attached to the image through any
	 * pan or zoom. Their isOnlyLabel value picks the drawing style and the XML type.
	 */
	public ArrayList<PathMaps> mPathMap;

	// 正在绘制的涂鸦
	TuyaPath tuyaDraft;

	// 已完成的涂鸦
	List<TuyaPath> tuyaPaths = new ArrayList<TuyaPath>();

	/**
	 * This tracks the two-finger line gesture: 1 while two fingers draw a line. A pointer-up sets
	 * it to 3, and ACTION_UP steps 1 to 2 (opening size input), 3 to 2 and 2 to 0. The trailing up
	 * events after the gesture are therefore not taken as taps.
	 */
	public int doubleFinger = 0;

	/**
	 * This picks the freehand shape during ACTION_MOVE: 0 is a polyline of all sampled points, 1
	 * is a rectangle from the touch-down point to the finger, and 2 is a single straight segment.
	 */
	public int tuyamode=0;

	/**
	 * isMoving separates a drag from a tap on release. isClickLiang is true while the key -1101
	 * dialog is open and makes setValueforEditText ignore incoming text. isDialogShow marks that
	 * the label edit dialog is open.
	 */
	private boolean isMoving = false, isClickLiang, isDialogShow;

	private float mX = 0, mY = 0;

	/**
	 * When highQuality is true, savePhoto keeps annotations in the XML instead of drawing them
	 * into the JPEG, and edits save the XML at once. isExtText makes the next drawLine create an
	 * isOnlyLabel 2 entry.
	 */
	boolean highQuality = false, isExtText;

	AlertDialog dialog, sizeDialog;
	/**
	 * Returning false leaves the event unconsumed, so the framework still calls onTouchEvent.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	/**
	 * These hold where the gesture began (touch-down) or ended (label-mode release). switchPic
	 * measures the swipe against them and sets them to -1 once it uses them, so one gesture
	 * switches at most once.
	 */
	private float lastXMove = -1;

	private float lastYMove = -1;

	YFAppKeyboard keyboard;
	EditText inputDlg, sizeInputDlg;
	private YfbdTTS yfbdtts;
	/**
	 * These are the long-side and short-side pixel limits used when decoding photos. The second
	 * constructor sets them to 1600/1200 or 1024/768. They are static, so the most recently
	 * constructed view sets them for every decode.
	 */
	private static int MAX_LENGTH = 0;
	private static int MAX_SHORT = 0;

	/**
	 * These are defaults only; initBitmap replaces them with the decoded bitmap's real size before
	 * any fitting or hit testing.
	 */
	int bitmapWidth = 1200, bitmapHeight = 1600;
	private int viewWidth, viewHeight;
	/**
	 * These hold the fit-to-view scale and centring offset from calDisplayRect. totalRatio is also
	 * the baseline for canZoom's limits and scales the hit tolerance viewWidth/(15*totalRatio).
	 */
	private int totalTranslateX = 0, totalTranslateY = 0;
	private float totalRatio = 1;

	public Bitmap m_Bitmap_dst;
	/**
	 * m_displayImage is the image's rectangle on screen, updated by transformRect after each pan
	 * or zoom, and touches are clamped to it. m_bakdisplayImage is the full bitmap bounds that
	 * transformRect maps.
	 */
	Rect m_displayImage = null, m_bakdisplayImage = null;

	/**
	 * savedMatrix holds the transform at the start of the current pan or zoom step. preMatrix is
	 * the tentative or current picture-to-screen transform used for all coordinate conversion.
	 * mMatrix is what the bitmap is drawn with.
	 */
	private Matrix savedMatrix = new Matrix();

	private float lastFingerDist = 1;

	/**
	 * This means unsaved changes exist. switchPic saves before leaving a photo when it is set.
	 */
	private boolean isModified = false;

	/**
	 * When true, readImage decodes large photos at full size instead of downscaling them and
	 * overwriting the file.
	 */
	private boolean isMeasureClarificaiton;

	/**
	 * InitEnlarge fills in the magnifier's circular clip path and its FACTOR scale. DrawEnlarge
	 * relies on both, so InitEnlarge has to run before any drag shows the magnifier.
	 */
	private Path EnlargePath = new Path();
	private Matrix EnlargeMatrix = new Matrix();
	private Matrix DrawMatrix = new Matrix(), mMatrix;
	private Vector3d DrawDir = new Vector3d(0, 0, 0);
	private Path mPath = null, mDragPath = null, mTyPath;
	/**
	 * This is the magnifier radius in screen pixels, replaced by InitEnlarge with a seventh of the
	 * configured screen width.
	 */
	private static int RADIUS = 120;
	private Paint mPaint, mPaintBack, mTuPaint;
	private Paint mSelectedPaint, mSelectedFocus, bitPaint = null;
	private Paint mPaintText, mPaintTextBack, mSelectedText;
	private int TextDrawHeight = 12;
	/**
	 * arrowScale is how far along the line, in pixels, an arrowhead's legs start. arrowAngle sets
	 * their spread: with 20 and 0.5 each leg ends 10 px either side of the line. setPaintParameter
	 * shrinks arrowScale for thumbnails, and initPaint restores it.
	 */
	private float arrowScale = 20.0f;
	private float arrowAngle = 0.5f;
	private float thumbScale = 1.0f;
	private float movedDistanceX;

	private float movedDistanceY;
	/**
	 * This is the highest number found in auto-numbered "unmark" labels. touch_up adds 1 to it for
	 * each new auto label, and delDrawing subtracts 1.
	 */
	private int unMarkMaxIndex;
	private int currentStatus;

	private PointF ptCenter = new PointF();
	private int dragMode = 0;

	String mXMLFile;

	private Matrix preMatrix = new Matrix();
	/**
	 * These are shared across instances. A nonzero rotateAngle makes decodeSampledBitmapFromStream
	 * rotate the decoded bitmap by that many degrees and set isRotate.
	 */
	static boolean isRotate = false;
	static int rotateAngle = 0;
	/**
	 * This is the photo list used for swiping and deletion. switchPic, refreshAfterDel and
	 * setPNumber find the current photo in it by comparing absolute paths with mFile.
	 */
	private List<File> mFiles;
	/**
	 * This is the event time of the previous touch-down; a second down within 300 ms counts as a
	 * double tap.
	 */
	private long mExitTime;

	boolean newCapture = false;

	private boolean isUnMark;

	/**
	 * Message 7 carries text to put into the active input. A focused size field gets it spoken and
	 * merged, then the label dialog field gets it, and otherwise it becomes the selected
	 * annotation's label. insertEdData posts this when the SETTING_KEYBOARD setting is off.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				String obj = (String) msg.obj;
				if (sizeInputDlg != null && sizeInputDlg.hasFocus()) {
					yfbdttsSpeak(obj);
					setValueforEditText(sizeDialog,sizeInputDlg,obj);
				} else if (inputDlg != null
						&& (inputDlg.hasFocus() || isDialogShow)) {
					yfbdttsSpeak(obj);
					setValueforEditText(dialog,inputDlg,obj);
				} else {
					if (currentSelected >= 0
							&& currentSelected < mPathMap.size()) {
						mPathMap.get(currentSelected).label = obj;
						yfbdttsSpeak(obj);
						continueLabel();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * This constructor leaves MAX_LENGTH and MAX_SHORT as they are and keeps highQuality false.
	 */
	public ModifyPhotoView(Context context) {
		super(context);
		mContext = context;
		initSelf();
	}

	/**
	 * Picture mode picks the larger decode limits. It is switched off, and the setting saved, when
	 * Util.getRAM_TOTAL reports 512 or less on Jelly Bean or later.
	 */
	public ModifyPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initSelf();
		YFConfig yfConfig = YFConfig.instance();
		highQuality = yfConfig.getBoolean("SETTING_HIGHQUALITY", false);
		boolean picMode = yfConfig.getBoolean("SETTING_PICMODE", true);
		if (picMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (Util.getRAM_TOTAL(mContext) <= 512) {
				picMode = false;
				yfConfig.putBoolean("SETTING_PICMODE", picMode);
			}

		}
		MAX_LENGTH = picMode ? 1600 : 1024;

		MAX_SHORT = picMode ? 1200 : 768;
	}

	/**
	 * Draws an isOnlyLabel 2 entry: a line with one arrowhead at the start point, and the label
	 * near the end point. With ifZoom the picture points are first mapped to screen. The
	 * arrowhead's legs start arrowScale along the line from the start point and spread
	 * perpendicular to it.
	 */
	private void DrawExtText(Canvas canvas, PathMaps pathMaps, float length,
			boolean ifZoom, boolean isThumb) {
		mPath.reset();
		float x1 = pathMaps.ptStart.x;
		float y1 = pathMaps.ptStart.y;
		float x2 = pathMaps.ptEnd.x;
		float y2 = pathMaps.ptEnd.y;
		if (ifZoom) {
			Point start = getZoomPoint(pathMaps.ptStart);
			Point end = getZoomPoint(pathMaps.ptEnd);
			x1 = start.x;
			y1 = start.y;
			x2 = end.x;
			y2 = end.y;

		}
		// The line path always runs left to right, or bottom to top when vertical, so the same two
		// points give the same path whichever end was drawn first.
		if (x1 == x2) {
			if (y1 < y2) {
				mPath.moveTo(x2, y2);
				mPath.lineTo(x1, y1);
			} else {
				mPath.moveTo(x1, y1);
				mPath.lineTo(x2, y2);
			}
		} else {
			if (x1 < x2) {
				mPath.moveTo(x1, y1);
				mPath.lineTo(x2, y2);
			} else {
				mPath.moveTo(x2, y2);
				mPath.lineTo(x1, y1);
			}
		}
		// Example, assuming a unit perpendicular: start (0,0) and end (100,0) give direction
		// (1,0), arrowhead base (20,0), and legs from the start point to (20,10) and (20,-10),
		// truncated to whole pixels.
		Vector3d lineDir = new Vector3d(x2 - x1, y2 - y1, 0);
		lineDir = lineDir.normalize();
		Vector3d perpVec = lineDir.perpVector();
		float xStart = (float) (x1 + lineDir.x * arrowScale);
		float yStart = (float) (y1 + lineDir.y * arrowScale);
		float pt2X = (int) (xStart + perpVec.x * arrowScale * arrowAngle);
		float pt2Y = (int) (yStart + perpVec.y * arrowScale * arrowAngle);
		float pt3X = (int) (xStart - perpVec.x * arrowScale * arrowAngle);
		float pt3Y = (int) (yStart - perpVec.y * arrowScale * arrowAngle);

		// The wider black strokes are drawn first as an outline, then the yellow or dashed red
		// strokes over them, so the line stays visible on any photo.
		canvas.drawLine(x1, y1, x2, y2, mPaintBack);
		canvas.drawLine(x1, y1, pt2X, pt2Y, mPaintBack);
		canvas.drawLine(x1, y1, pt3X, pt3Y, mPaintBack);
		if (pathMaps.m_bCurrent) {
			canvas.drawPath(mPath, mSelectedPaint);
			canvas.drawLine(x1, y1, pt2X, pt2Y, mSelectedPaint);
			canvas.drawLine(x1, y1, pt3X, pt3Y, mSelectedPaint);
		} else {

			canvas.drawPath(mPath, mPaint);
			canvas.drawLine(x1, y1, pt2X, pt2Y, mPaint);
			canvas.drawLine(x1, y1, pt3X, pt3Y, mPaint);
		}
		// When the end point is below the start, the label moves down by its own height so the
		// text sits past the line's end instead of on it.
		if (y2 > y1) {
			Rect bounds = new Rect();
			mPaintText.getTextBounds(pathMaps.label, 0, pathMaps.label.length(),
					bounds);
			y2 += bounds.height();
		}

		DrawSelectedLabel(canvas, x2, y2, pathMaps.label, pathMaps.m_bCurrent,
				ifZoom, isThumb);
	}

	/**
	 * Draws a label at a point. The label is split into two halves by character count when it
	 * would cross the image's left or right edge on screen. The position is then moved back inside
	 * the edges, and eight black copies offset by 1–2 px form an outline before the coloured text
	 * is drawn. pageNumberView.callback runs once per line drawn.
	 */
	private void DrawSelectedLabel(Canvas canvas, float xCenter, float yCenter,
			String label, boolean isSelected, boolean ifZoom, boolean isThumb) {
		Rect bounds = new Rect();
		mPaintText.getTextBounds(label, 0, label.length(), bounds);
		int textWidth = bounds.width() / 2;
		int textHeight = bounds.height();
		String tempStr[];
		// Example: an 8-character label 80 px wide gives textWidth 40. At xCenter 20 with the
		// image's left edge at 0 it splits into two 4-character lines, moved up one line height so
		// the pair stays centred.
		if (xCenter - textWidth < m_displayImage.left
				|| xCenter + textWidth > m_displayImage.right) {
			tempStr = new String[2];
			tempStr[0] = label.substring(0, label.length() / 2);
			tempStr[1] = label.substring(label.length() / 2, label.length());
			yCenter -= textHeight;
		} else {
			tempStr = new String[1];
			tempStr[0] = label;
		}
		// This check is against 0, not the image's left edge. With thumbScale 1 and textWidth 40,
		// the new x is 10 + 20 = 30.
		if (xCenter - textWidth < 0) {
			xCenter = 10 * thumbScale + textWidth / 2;
		}
		if (xCenter + textWidth > m_displayImage.right) {
			xCenter = m_displayImage.right - textWidth / 2 - 10 * thumbScale;
		}
		for (int n = 0; n < tempStr.length; n++) {
			canvas.drawText(tempStr[n], xCenter + 2, yCenter + textHeight * n, mPaintTextBack);
			canvas.drawText(tempStr[n], xCenter + 1, yCenter + 1 + textHeight * n, mPaintTextBack);
			canvas.drawText(tempStr[n], xCenter, yCenter + 2 + textHeight * n, mPaintTextBack);
			canvas.drawText(tempStr[n], xCenter - 1, yCenter + 1 + textHeight * n, mPaintTextBack);
			canvas.drawText(tempStr[n], xCenter - 2, yCenter + textHeight * n, mPaintTextBack);
			canvas.drawText(tempStr[n], xCenter - 1, yCenter - 1 + textHeight * n, mPaintTextBack);
			canvas.drawText(tempStr[n], xCenter, yCenter - 2 + textHeight * n, mPaintTextBack);
			canvas.drawText(tempStr[n], xCenter + 1, yCenter - 1 + textHeight * n, mPaintTextBack);
			if (!isSelected) {
				canvas.drawText(tempStr[n], xCenter, yCenter + textHeight * n, mPaintText);
				pageNumberView.callback();
			} else {
				canvas.drawText(tempStr[n], xCenter, yCenter + textHeight * n, mSelectedText);
				pageNumberView.callback();
			}


		}

	}

	/**
	 * Chooses a sample size from the truncated ratio of each side to its limit, taking the larger.
	 * Example with limits 1600/1200: a 4000x3000 portrait gives r1 = 4000/1600 = 2 and r2 =
	 * 3000/1200 = 2, so every second pixel is kept. Square images match neither branch and stay at
	 * 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Portrait images compare height with the long limit and width with the short one;
		// landscape images swap the pairing.
		if (height > width) {
			int r1 = (int) ((float) height / MAX_LENGTH);
			int r2 = (int) ((float) width / MAX_SHORT);
			inSampleSize = r1 > r2 ? r1 : r2;
		} else if (width > height) {
			int r1 = (int) ((float) height / MAX_SHORT);
			int r2 = (int) ((float) width / MAX_LENGTH);
			inSampleSize = r1 > r2 ? r1 : r2;
		}
		Log.v(TAG, "calculateInSampleSize(): inSampleSize: "
				+ inSampleSize);
		return inSampleSize;

	}

	/**
	 * Decides whether the tentative pan in preMatrix may stay, using the bitmap's four corners
	 * from getFourPoint. Dragging left fails once the right edge would cross the view's middle,
	 * dragging right fails once the left edge would. DRAG_TOP and DRAG_DOWN do the same with the
	 * bottom and top edges. Example: in a 720-wide view, leftward panning stops when the right
	 * corners fall below x = 360.
	 */
	private boolean canDrag(int dir) {
		float[] x = new float[4];
		float[] y = new float[4];
		getFourPoint(x, y);
		// The directional checks run unless both the horizontal test and the vertical test find a
		// corner beyond the view; in that case the pan is refused.
		if (!(x[0] > viewWidth || x[2] > viewWidth || x[1] < 0 || x[3] < 0)
				|| !(y[0] > viewHeight || y[1] > viewHeight || y[2] < 0 || y[3] < 0)) {

			if (dir == DRAG_LEFT) {

				if ((x[1] < viewWidth / FACTOR)
						|| (x[3] < viewWidth / FACTOR))
					return false;
			} else if (DRAG_RIGHT == dir) {

				if (x[0] > viewWidth / FACTOR)
					return false;
				if (x[2] > viewWidth / FACTOR)
					return false;
			} else if (DRAG_TOP == dir) {

				if (y[2] < viewHeight / FACTOR)
					return false;
				if (y[3] < viewHeight / FACTOR)
					return false;
			} else if (DRAG_DOWN == dir) {

				if (y[0] > viewHeight / FACTOR)
					return false;
				if (y[1] > viewHeight / FACTOR)
					return false;
			} else {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Limits pinch zoom to between 0.8 and 4 times the fitted width, measured along the top edge
	 * of the tentative preMatrix. Within range the requested ratio is returned. Outside it, the
	 * return value is the factor that brings savedMatrix's scale to the limit.
	 */
	private double canZoom(double ratio) {

		float[] x = new float[4];
		float[] y = new float[4];
		getFourPoint(x, y);
		double distance = Math.sqrt((x[0] - x[1]) * (x[0] - x[1])
				+ (y[0] - y[1]) * (y[0] - y[1]));
		// Example: a bitmap 1200 wide and totalRatio 0.6 give a fitted width of 720. An edge of
		// 500 is below 575, so with savedMatrix at scale 0.6 the result is 0.8*0.6/0.6 = 0.8.
		if (distance < 0.8 * (bitmapWidth * totalRatio) - 1) {
			float values[] = new float[9];
			savedMatrix.getValues(values);
			return 0.8 * totalRatio / values[Matrix.MSCALE_X];
		} else if (distance > 4 * (bitmapWidth * totalRatio) + 1) {
			float values[] = new float[9];
			savedMatrix.getValues(values);
			return 4 * totalRatio / values[Matrix.MSCALE_X];
		}

		return ratio;
	}

	/**
	 * Runs after a label is entered. An "unmark" entry (isOnlyLabel 4) becomes a dimension (0).
	 * With continuous labelling on and no pan gesture, selection then moves to the next remaining
	 * unmark entry. The view always redraws and the XML is always saved, whatever highQuality is.
	 */
	private void continueLabel() {
		if (mPathMap.get(currentSelected) == null) {
			return;
		}
		// Turning the entry into 0 first stops the search below from finding the entry that was
		// just labelled.
		if (mPathMap.get(currentSelected).isOnlyLabel == 4) {
			mPathMap.get(currentSelected).isOnlyLabel = 0;
		}
		YFConfig conf = YFConfig.instance();
		boolean b = conf.getBoolean("CONTINUOUS_LABEL_MODE",
				false);
		if (b && dragMode == 0) {
			PathMaps pathMaps = mPathMap.get(currentSelected);
			pathMaps.m_bCurrent = false;
			boolean isFound = false;
			// The search goes round the list from the entry after the current one. Example: with 5
			// entries and index 3 it checks 4, 0, 1, 2 and stops at the first unmark entry. If
			// none is found, the current entry stays selected.
			for (int i = currentSelected + 1; i < currentSelected
					+ mPathMap.size(); i++) {
				int from = i % mPathMap.size();
				PathMaps newOne = mPathMap.get(from);
				if (newOne.isOnlyLabel == 4) {
					newOne.m_bCurrent = true;
					currentSelected = i % mPathMap.size();
					modeSelected = 1;
					pageNumberView.callback();

					isFound = true;
					break;
				}
			}
			if (!isFound) {
				pathMaps.m_bCurrent = true;
			}
		}

		invalidate();
		savePhotoXML(mPathMap, tuyaPaths);
	}

	/**
	 * Writes a JPEG thumbnail of the current bitmap, at quality 80, next to the photo. Failures
	 * are only logged.
	 */
	private void createThumbnail() {
		int imageWidth = m_Bitmap_dst.getWidth();
		int imageHeight = m_Bitmap_dst.getHeight();

		int thumbWidth = 210;

		// The width is fixed at 210 px and the height keeps the aspect ratio in integer maths.
		// Example: 1200x1600 gives 210*1600/1200 = 280.
		int thumbHeight = thumbWidth * imageHeight / imageWidth;

		Bitmap thumb = ThumbnailUtils.extractThumbnail(m_Bitmap_dst, thumbWidth,
				thumbHeight);

		String fileName = mFile.replace("jpg", "thumb");
		try {
			FileOutputStream out = new FileOutputStream(new File(fileName));
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			Log.d(TAG, "" + mFile + "保存缩略图异常" + e.getLocalizedMessage());
		}

	}

	/**
	 * Decodes a large photo so its long side ends up at MAX_LENGTH, rotating it when rotateAngle
	 * is set. It reads the bounds first, decodes with a sample size, then resizes exactly with
	 * ThumbnailUtils. The lock on the class guards the static limits and rotation fields it reads
	 * and writes.
	 */
	public static Bitmap decodeSampledBitmapFromStream(String file) {
		synchronized(ModifyPhotoView.class){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, options);
			Log.v(TAG,
					"options.outWidth = " + options.outWidth
							+ ",options.outHeight = " + options.outHeight);

			// imageScale is height over width from the raw bounds. Landscape targets use it to get
			// their height and portrait targets divide by it to get their width.
			double imageScale = options.outHeight / (1.0 * options.outWidth);

			boolean isConvertToLandScape = false;
			if (rotateAngle != 0) {
				isConvertToLandScape = true;
				if (rotateAngle == 90 || rotateAngle == 270) {
					double invertedScale = 1.0 / imageScale;
				}
			}
			if (isConvertToLandScape)
				isRotate = isConvertToLandScape;

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			// If the computed sample size fails to decode, one retry uses a sample size of 2. A
			// second failure returns null.
			Bitmap img = BitmapFactory.decodeFile(file, options);
			if(img == null ){
				options.inSampleSize = 2;
				img = BitmapFactory.decodeFile(file, options);
			}
			if (img == null) {
				return null;
			}
			Bitmap convertRes = null;
			try {
				int w = img.getWidth();
				int h = img.getHeight();

				// Example with MAX_LENGTH 1600: a 4000x3000 landscape decodes at sample size 2 to
				// 2000x1500, then becomes 1600 by round(0.75*1600) = 1200. Widths already at 1600
				// or 1024, and square images, are only copied into a mutable ARGB_8888 bitmap.
				if (w > h && w != MAX_LENGTH && w != 1600 && w != 1024) {
					convertRes = ThumbnailUtils.extractThumbnail(
							img,
							MAX_LENGTH,
							(int) Math.round(imageScale
									* MAX_LENGTH));
					img.recycle();
				} else if (h > w && h != MAX_LENGTH && h != 1600 && h != 1024) {
					convertRes = ThumbnailUtils.extractThumbnail(
							img,
							(int) Math.round(MAX_LENGTH
									/ imageScale), MAX_LENGTH);
					img.recycle();
				} else {
					convertRes = img.copy(Bitmap.Config.ARGB_8888, true);
					img.recycle();
				}
				// The rotation is about the bitmap's centre. createBitmap can return its source
				// unchanged, so the old bitmap is recycled only when a new one came back.
				if (isConvertToLandScape) {
					Matrix m = new Matrix();
					m.postRotate(rotateAngle, convertRes.getWidth() / 2f,
							convertRes.getHeight() / 2f);
					Bitmap t = Bitmap.createBitmap(convertRes, 0, 0,
							convertRes.getWidth(), convertRes.getHeight(), m,
							true);
					if (t != convertRes)
						convertRes.recycle();
					convertRes = t;
				}
				return convertRes;
			} catch (OutOfMemoryError er) {
				// 内存不足时返回已得到的图片
			}
			// This point is reached only after an OutOfMemoryError; it returns the converted
			// bitmap if one exists, otherwise the first decoded one.
			if (convertRes == null) {
				convertRes = img;
			}
			return convertRes;
		}
	}

	/**
	 * Draws a dimension or unmark entry as a double-headed arrow with its label written along the
	 * line, in picture coordinates or already mapped to screen. Both heads are built like
	 * DrawExtText's: legs arrowScale back from each end, spread by arrowScale*arrowAngle.
	 */
	private void drawArrow(Canvas canvas, float x1, float y1, float x2,
			float y2, String label, boolean isSelected, boolean ifZoom,
			boolean isThumb) {
		mPath.reset();
		// rect records that the path was reversed so that it runs left to right, or bottom to top,
		// keeping the text along it upright. The text direction vector below is flipped to match.
		boolean rect = false;
		if (x1 == x2) {
			if (y1 < y2) {
				rect = true;
				mPath.moveTo(x2, y2);
				mPath.lineTo(x1, y1);
			} else {
				mPath.moveTo(x1, y1);
				mPath.lineTo(x2, y2);
			}
		} else {
			if (x1 < x2) {
				mPath.moveTo(x1, y1);
				mPath.lineTo(x2, y2);
			} else {
				rect = true;
				mPath.moveTo(x2, y2);
				mPath.lineTo(x1, y1);
			}
		}
		Vector3d lineDir = new Vector3d(x2 - x1, y2 - y1, 0);
		lineDir = lineDir.normalize();
		Vector3d v = lineDir.perpVector();
		float xStart = (float) (x2 - lineDir.x * arrowScale);
		float yStart = (float) (y2 - lineDir.y * arrowScale);
		float pt2X = (int) (xStart + v.x * arrowScale * arrowAngle);
		float pt2Y = (int) (yStart + v.y * arrowScale * arrowAngle);
		float pt3X = (int) (xStart - v.x * arrowScale * arrowAngle);
		float pt3Y = (int) (yStart - v.y * arrowScale * arrowAngle);

		float xStart2 = (float) (x1 + lineDir.x * arrowScale);
		float yStart2 = (float) (y1 + lineDir.y * arrowScale);
		float pt4X = (int) (xStart2 + v.x * arrowScale * arrowAngle);
		float pt4Y = (int) (yStart2 + v.y * arrowScale * arrowAngle);
		float pt5X = (int) (xStart2 - v.x * arrowScale * arrowAngle);
		float pt5Y = (int) (yStart2 - v.y * arrowScale * arrowAngle);
		canvas.drawLine(x1, y1, x2, y2, mPaintBack);
		canvas.drawLine(x2, y2, pt2X, pt2Y, mPaintBack);
		canvas.drawLine(x2, y2, pt3X, pt3Y, mPaintBack);
		canvas.drawLine(x1, y1, pt4X, pt4Y, mPaintBack);
		canvas.drawLine(x1, y1, pt5X, pt5Y, mPaintBack);
		if (isSelected) {
			canvas.drawPath(mPath, mSelectedPaint);
			canvas.drawLine(x2, y2, pt2X, pt2Y, mSelectedPaint);
			canvas.drawLine(x2, y2, pt3X, pt3Y, mSelectedPaint);
			canvas.drawLine(x1, y1, pt4X, pt4Y, mSelectedPaint);
			canvas.drawLine(x1, y1, pt5X, pt5Y, mSelectedPaint);
		} else {
			canvas.drawPath(mPath, mPaint);
			canvas.drawLine(x2, y2, pt2X, pt2Y, mPaint);
			canvas.drawLine(x2, y2, pt3X, pt3Y, mPaint);
			canvas.drawLine(x1, y1, pt4X, pt4Y, mPaint);
			canvas.drawLine(x1, y1, pt5X, pt5Y, mPaint);
		}
		Rect bounds = new Rect();
		mPaintText.getTextBounds(label, 0, label.length(), bounds);
		int textWidth = bounds.width();

		double len = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		Vector3d lineDir3 = new Vector3d(x2 - x1, y2 - y1, 0);
		lineDir3 = lineDir3.normalize();
		if (rect)
			lineDir3.set(-lineDir3.x, -lineDir3.y, -lineDir3.z);

		// A label wider than the line gets a longer path. Example: x1 = 100 and x2 = 40 on one row
		// with textWidth 120 gives a reversed direction of (1,0), so the path runs from x = -20 to
		// x = 160 and has room for the text.
		if (textWidth > len) {
			mPath.reset();
			mPath.moveTo((int) (x1 - lineDir3.x * textWidth), (int) (y1 - lineDir3.y
					* textWidth));
			mPath.lineTo((int) (x2 + lineDir3.x * textWidth), (int) (y2 + lineDir3.y
					* textWidth));
		}
		Vector3d perpVector = lineDir3.perpVector();
		perpVector.negate();
		// Eight copies at ±2 px around the vertical offset of -8 draw a black outline. The
		// coloured text then sits 8 px above the line.
		for (int i = -1; i <= 1; i++) {
			for (int j = -1; j <= 1; j++) {
				if (i == 0 && j == 0)
					continue;
				canvas.drawTextOnPath(label, mPath, i * 2, -8 + j * 2, mPaintTextBack);
			}
		}
		if (isSelected) {
			canvas.drawTextOnPath(label, mPath, 0, -8, mSelectedText);
		} else {
			canvas.drawTextOnPath(label, mPath, 0, -8, mPaintText);
		}
	}

	/**
	 * Turns the current drag (mStartX,mStartY to mX,mY, screen) into a new annotation in picture
	 * coordinates with the given label. The type is unmark when isUnMark is set, exttext when
	 * isExtText is set, and dimension otherwise. It records a statistics event and clears the drag
	 * state so the rubber-band line disappears.
	 */
	private void drawLine(String label) {
		YFConfig conf = YFConfig.instance();
		String userName = conf.get("userName", "");
		StatService.onEvent(mContext, "mark", userName, 1);
		mLabel = label;
		isModified = true;
		PathMaps pathMap = new PathMaps(getPicturePoint(mStartX, mStartY),
				getPicturePoint(mX, mY));
		if (isUnMark) {
			pathMap.isOnlyLabel = 4;
		} else if (isExtText) {
			pathMap.isOnlyLabel = 2;
		} else {
			pathMap.isOnlyLabel = 0;
		}
		pathMap.label = mLabel;
		mPathMap.add(pathMap);
		// A new unmark entry is selected at once, so continueLabel and insertEdData can give it a
		// label.
		if (isUnMark) {
			pathMap.m_bCurrent = true;
			currentSelected = mPathMap.indexOf(pathMap);
			modeSelected = 1;
			pageNumberView.callback();
		}
		isModified = true;
		isMoving = false;
		mX = mY = mStartX = mStartY = 0;
		mDragPath.reset();
		invalidate();
	}

	/**
	 * Returns true when the file name contains the room id followed by ".xtd"; setPhoto then skips
	 * loading annotations.
	 */
	private boolean drawOrigine() {
		if (mFile
				.substring(mFile.lastIndexOf("/") + 1, mFile.length()).contains(mRoomId + ".xtd")) {
			return true;
		}
		return false;
	}

	/**
	 * Pull-parses mXMLFile. An item of type "graffiti" becomes a stroke, coloured from its r, g, b
	 * attributes and built from its pt children. Every other item becomes a PathMaps.Item. Strokes
	 * go straight into tuyaPaths. Items reach the caller only if the whole parse succeeds;
	 * otherwise the exception is printed and paths.items stays null.
	 */
	private void getALL(PathMaps.Paths paths) {
		tuyaPaths.clear();
		String fileToString = FileUtil.getFromLocal(mXMLFile);
		if (TextUtils.isEmpty(fileToString)) {
			return;
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(fileToString));

			int eventType = parser.getEventType();
			List<PathMaps.Item> items=null;
			List<Point> points = null;
			TuyaPath tuyaPath = null;
			PathMaps.Item item = null;
			Point pt = null;
			// The item list is created on START_DOCUMENT, so items are collected only after that
			// event has been seen.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					items = new ArrayList<PathMaps.Item>();
					break;
				case XmlPullParser.START_TAG:
					if ("item".equals(parser.getName())) {
						String type = parser.getAttributeValue(null, "type");
						// A stroke takes the shared freehand paint as its template and overrides
						// only the colour. Stroke width comes from the pt elements below.
						if ("graffiti".equals(type)) {
							tuyaPath = new TuyaPath();
							tuyaPath.paint = new Paint(mTuPaint);
							tuyaPath.paint.setColor(Color.rgb(
									Integer.parseInt(parser.getAttributeValue(null, "r")),
									Integer.parseInt(parser.getAttributeValue(null, "g")),
									Integer.parseInt(parser.getAttributeValue(null, "b"))));
							points = new ArrayList<Point>();
						} else {
							item = new PathMaps.Item();
							item.startX = Integer.parseInt(parser.getAttributeValue(null, "start_x"));
							item.startY = Integer.parseInt(parser.getAttributeValue(null, "start_y"));
							item.endX = Integer.parseInt(parser.getAttributeValue(null, "end_x"));
							item.endY = Integer.parseInt(parser.getAttributeValue(null, "end_y"));
							item.text = parser.getAttributeValue(null, "text");
							item.type = parser.getAttributeValue(null, "type");
						}
					} else if ("pt".equals(parser.getName())) {
						// Every pt carries a width and each one overwrites the stroke's width, so
						// the last point's value is kept. saveALl writes the same width on every
						// point.
						pt = new Point();
						pt.x = Integer.parseInt(parser.getAttributeValue(null,
								"x"));
						pt.y = Integer.parseInt(parser.getAttributeValue(null,
								"y"));
						tuyaPath.paint
								.setStrokeWidth(Float.parseFloat(parser
										.getAttributeValue(null, "w")));
						points.add(pt);
					}
					break;
				// Closing an item finishes any open stroke and computes its bounding box, which
				// hitTest needs. Otherwise the plain item is kept.
				case XmlPullParser.END_TAG:
					if ("item".equals(parser.getName())) {
						if (tuyaPath != null) {
							tuyaPath.ps = points;
							tuyaPath.calExtent();
							tuyaPaths.add(tuyaPath);
							tuyaPath = null;
						} else {
							items.add(item);
						}
					}
					break;
				}

				eventType = parser.next();
			}
			paths.items = items;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the bitmap corners (0,0), (w,0), (0,h) and (w,h) through preMatrix's affine part,
	 * giving top-left, top-right, bottom-left and bottom-right as indices 0 to 3. It reads the
	 * matrix values directly, so only scale, skew and translation count.
	 */
	private void getFourPoint(float[] x, float[] y) {
		float values[] = new float[9];
		preMatrix.getValues(values);
		float left = values[0] * 0 + values[1] * 0 + values[2];
		float t = values[3] * 0 + values[4] * 0 + values[5];
		float right = values[0] * bitmapWidth + values[1] * 0 + values[2];
		float b = values[3] * bitmapWidth + values[4] * 0 + values[5];
		float left1 = values[0] * 0 + values[1] * bitmapHeight + values[2];
		float t1 = values[3] * 0 + values[4] * bitmapHeight + values[5];
		float left2 = values[0] * bitmapWidth + values[1] * bitmapHeight + values[2];
		float t2 = values[3] * bitmapWidth + values[4] * bitmapHeight + values[5];
		x[0] = left;
		y[0] = t;
		x[1] = right;
		y[1] = b;
		x[2] = left1;
		y[2] = t1;
		x[3] = left2;
		y[3] = t2;
	}

	/**
	 * Rebuilds mPathMap and tuyaPaths from the XML file. An empty or missing file leaves both
	 * empty. Types map back as "text" to 1, "dimension" to 0, "unmark" to 4, and "exttext" or
	 * anything else to 2, the reverse of savePhotoXML.
	 */
	private void getPathMapsFromXML() {
		mPathMap.clear();
		tuyaPaths.clear();
		String fileToString = FileUtil.getFromLocal(mXMLFile);
		if (TextUtils.isEmpty(fileToString)) {
			return;
		}
		{
			PathMaps.Paths paths = new PathMaps.Paths();
			getALL(paths);
			if(paths.items == null ||paths.items.size() == 0)
				return;
			for(PathMaps.Item item :paths.items){
				PathMaps pathMaps = new PathMaps(item.startX,
						item.startY, item.endX, item.endY);
				pathMaps.label = item.text;
				if (item.type.equals("text")) {
					pathMaps.isOnlyLabel = 1;
				} else if (item.type.equals("dimension")) {
					pathMaps.isOnlyLabel = 0;
				} else if (item.type.equals("unmark")) {
					pathMaps.isOnlyLabel = 4;
					String mark = item.text;
					// For unmark labels containing that string resource, the number after a fixed
					// marker character is parsed and raises unMarkMaxIndex, so new auto labels
					// continue the numbering. Labels that don't parse are skipped.
					if (mark != null && mark.contains(mContext.getString(R.string.ModifyPhotoView_24))) {
						mark = mark.trim();
						try {
							int value = Integer.parseInt(mark.substring(mark.indexOf('测') + 1));
							if (value > unMarkMaxIndex) {
								unMarkMaxIndex = value;
							}
						} catch (NumberFormatException e) {
							System.out.println(e.getMessage());
						}
					}
				}else if (item.type.equals("exttext")) {
					pathMaps.isOnlyLabel = 2;
				}else{
					pathMaps.isOnlyLabel = 2;
				}
				mPathMap.add(pathMaps);
			}

		}
	}

	/**
	 * Converts a screen point to picture pixels with the inverse of preMatrix, truncating toward
	 * zero. Example: preMatrix scale 0.6, translate (0,80) maps screen (300,380) to ((300-0)/0.6,
	 * (380-80)/0.6) = (500,500). A matrix that can't be inverted returns the screen point as it
	 * is.
	 */
	private Point getPicturePoint(float motionX, float motionY) {
		Matrix m = new Matrix();
		if (preMatrix.invert(m)) {
			float[] motionEventPoint = new float[2];
			motionEventPoint[0] = motionX;
			motionEventPoint[1] = motionY;
			m.mapPoints(motionEventPoint);
			return new Point((int) motionEventPoint[0],
					(int) motionEventPoint[1]);
		}
		return new Point((int) motionX, (int) motionY);
	}

	/**
	 * Same conversion for a Point. When the matrix can't be inverted this returns the argument
	 * object itself, not a new Point.
	 */
	private Point getPicturePoint(Point p) {
		Matrix m = new Matrix();
		if (preMatrix.invert(m)) {
			float[] motionEventPoint = new float[2];
			motionEventPoint[0] = p.x;
			motionEventPoint[1] = p.y;
			m.mapPoints(motionEventPoint);
			return new Point((int) motionEventPoint[0],
					(int) motionEventPoint[1]);
		}
		return p;
	}

	/**
	 * Picture-to-screen mapping through preMatrix, the reverse of getPicturePoint. With the matrix
	 * above, (500,500) maps back to (300,380).
	 */
	private Point getZoomPoint(Point p) {
		float[] pf = new float[2]; // 转换的目标数组, pf[0]表示P点x坐标，pf[1]表示P点y坐标
		pf[0] = p.x;
		pf[1] = p.y;
		preMatrix.mapPoints(pf);
		return new Point((int) pf[0], (int) pf[1]);
	}

	/**
	 * Sets sizes back to screen defaults and rebuilds every paint. savePhoto calls it last, so the
	 * thumbnail scaling from setPaintParameter and saveThumbnail doesn't carry over to the next
	 * on-screen draw.
	 */
	private void initPaint() {
		TextDrawHeight=12;
		arrowScale = 20;
		arrowAngle = 0.5f;
		thumbScale = 1.0f;
		
		float textSize = FunctionLibrary.sp2px(mContext, TextDrawHeight);
		mPaint = CloudLibUtil.createLinePaint(
				FunctionLibrary.dp2px(mContext, 1.5f), Color.YELLOW);
		mPaintBack = CloudLibUtil.createLinePaint(
				FunctionLibrary.dp2px(mContext, 2.5f), Color.BLACK);
		mSelectedPaint = CloudLibUtil.createLinePaint(
				FunctionLibrary.dp2px(mContext, 2), Color.RED);
		// The selected-annotation paint draws 5 px dashes and gaps, which shows the selection.
		DashPathEffect effects = new DashPathEffect(new float[] {
				5, 5, 5, 5 }, 1);
		mSelectedPaint.setPathEffect(effects);
		mSelectedFocus = CloudLibUtil.createLinePaint(
				FunctionLibrary.dp2px(mContext, 5), Color.RED);
		mPaintText = CloudLibUtil.createTextPaint(textSize, Color.YELLOW);
		mPaintTextBack = CloudLibUtil.createTextPaint(textSize, Color.BLACK);
		mSelectedText = CloudLibUtil.createTextPaint(textSize, Color.RED);
		mTuPaint = new Paint();
		mTuPaint.setAntiAlias(true);
		mTuPaint.setDither(true);
		mTuPaint.setColor(Color.YELLOW);
		mTuPaint.setStyle(Paint.Style.STROKE);
		mTuPaint.setStrokeJoin(Paint.Join.ROUND);
		mTuPaint.setStrokeCap(Paint.Cap.ROUND);
		mTuPaint.setStrokeWidth(6);
		bitPaint = null;
	}

	/**
	 * Starts in label mode with no selection and an empty annotation list. Long-clickable makes
	 * the base onTouchEvent report events as handled, so the rest of each gesture keeps arriving.
	 */
	private void initSelf() {
		setKeepScreenOn(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		setLongClickable(true);
		this.mPath = new Path();
		this.mDragPath = new Path();
		this.mMatrix = new Matrix();
		workMode = 1;
		dragMode = 0;
		isMoving = false;
		modeSelected = 0;
		mPathMap = new ArrayList<PathMaps>();
		currentStatus = STATUS_INIT;
		initPaint();
	}

	/**
	 * Opens a dialog for a free-text label at the tapped point. The positive button cancels and
	 * clears the drag. The negative button saves the text as an isOnlyLabel 1 entry whose start
	 * and end are both the tapped point. The XML is saved at once only in high-quality mode.
	 */
	private void inputText() {
		if (keyboard != null && keyboard.isVisible()) {
			keyboard.hideKeyboard();
		}
		mLabel = "";

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View dialogView = inflater.inflate(R.layout.dialog_input_edittext, null);
		inputDlg = (EditText) dialogView.findViewById(R.id.keyboard_input);
		KeyListener listener = new KeyListener(inputDlg);
		KeyboardView keyboardView = (KeyboardView) dialogView
				.findViewById(R.id.keyboard_view);
		Keyboard k1 = new Keyboard(mContext, R.xml.yfqwerty_dialog);
		keyboardView.setKeyboard(k1);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(listener);
		// The custom keyboard inside the dialog writes into the dialog's field through
		// KeyListener. Non-cancelable means only the two buttons or Back close the dialog.
		dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.ModifyPhotoView_21)).setView(dialogView)
				.setPositiveButton(mContext.getString(R.string.ModifyPhotoView_22),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								inputDlg = null;
								mDragPath.reset();
								mStartX = mStartY = 0;
								isMoving = false;
								isClickLiang = false;
								invalidate();
							}
						})
				.setNegativeButton(mContext.getString(R.string.ModifyPhotoView_23),
						new DialogInterface.OnClickListener() {

							// (mX,mY) still holds the tap from touch_start, which is why the label
							// lands where the user tapped.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mLabel = inputDlg.getText().toString();
								inputDlg = null;
								isModified = true;
								PathMaps pathMaps = new PathMaps(
										getPicturePoint(mX, mY),
										getPicturePoint(mX, mY));
								pathMaps.isOnlyLabel = 1;
								pathMaps.label = mLabel;
								mPathMap.add(pathMaps);
								isClickLiang = false;


								if (highQuality)
									savePhotoXML(mPathMap, tuyaPaths);
								invalidate();
							}
						}).setCancelable(false).create();
		// Back behaves like the cancel button. Returning false keeps the framework's own key
		// handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					inputDlg = null;
					mDragPath.reset();
					mStartX = mStartY = 0;
					isMoving = false;
					isClickLiang = false;
					invalidate();
					dialog.dismiss();
				}
				return false;
			}
		});
		// The save button is enabled only while the field is non-empty, so empty labels can't be
		// added.
		inputDlg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0)
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
							.setEnabled(false);
				else
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
							.setEnabled(true);
			}

		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// This runs after show() because the dialog's buttons can only be fetched once it is
		// shown. The button stays disabled until text is typed.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
	}

	/**
	 * 显示尺寸输入框或自定义键盘
	 */
	public void inputSize() {
		// Uses the system-keyboard dialog when the SETTING_KEYBOARD setting is false, and the
		// custom keyboard otherwise. The dialog's field starts as a number input. The checkbox
		// switches it to text and sets isExtText, so the next drawLine makes an exttext entry.
		// Unchecking clears the field.
		YFConfig yfConfig_input = YFConfig.instance();
		String userName = yfConfig_input.getString("userName", "00");
		boolean syskeyboard = yfConfig_input.getBoolean("SETTING_KEYBOARD", true);
		if(!syskeyboard){
			StatService.onEvent(mContext, "systemKeyboard", userName, 1);
			mLabel = "";
			View dialogView = LayoutInflater.from(mContext).inflate(R.layout.view_input_size, null);
			sizeInputDlg = (EditText) dialogView.findViewById(R.id.modifyview_dialog_input);
			CheckBox mcheckBox = (CheckBox) dialogView.findViewById(R.id.modifyview_dialog_check);
			isExtText = false;
			sizeInputDlg.setInputType(InputType.TYPE_CLASS_NUMBER);
			sizeInputDlg.setFocusable(true);
			sizeInputDlg.setFocusableInTouchMode(true);
			sizeInputDlg.requestFocus();
			sizeInputDlg.setHint(mContext.getString(R.string.ModifyPhotoView_2));
			mcheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					if(isChecked){
						isExtText = true;
						if(sizeInputDlg!=null){
							sizeInputDlg.setInputType(InputType.TYPE_CLASS_TEXT);
						}
					}else{
						isExtText = false;
						if(sizeInputDlg!=null){
							sizeInputDlg.setInputType(InputType.TYPE_CLASS_NUMBER);
							sizeInputDlg.setText("");
						}
					}
				}
			});
			// The soft keyboard is requested 300 ms later on a Timer thread, after
			// sizeDialog.show() below has put the dialog on screen.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) sizeInputDlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(sizeInputDlg, 0);
				}
			}, 300);
			sizeDialog = new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.ModifyPhotoView_3)).setView(dialogView)
					.setPositiveButton(mContext.getString(R.string.ModifyPhotoView_4), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mDragPath.reset();
							mStartY = mStartX = 0;
							isMoving = false;
							isClickLiang = false;
							invalidate();
							sizeInputDlg = null;
						}
					}).setNegativeButton(mContext.getString(R.string.ModifyPhotoView_5), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(sizeInputDlg!=null){
								mLabel = sizeInputDlg.getText().toString();
								if(mLabel==null){
									mLabel = "";
								}
								drawLine(mLabel);
								isClickLiang = false;
								sizeInputDlg = null;
							}
						}
					}).setCancelable(false).create();
			sizeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						mDragPath.reset();
						mStartY = mStartX = 0;
						isMoving = false;
						isClickLiang = false;
						invalidate();
						sizeInputDlg = null;
						dialog.dismiss();
					}
					return false;
				}
			});
			sizeInputDlg.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().length() == 0)
						sizeDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
								.setEnabled(false);
					else
						sizeDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
								.setEnabled(true);
				}
			});
			// Unlike inputText, the save button starts enabled here, so an empty size can be saved
			// and gives a line with an empty label.
			sizeDialog.show();
			sizeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
		}else{
			StatService.onEvent(mContext, "customKeyboard", userName, 1);
			showCusKeyboard(false);
		}
	}

	/**
	 * Inserts a measured size at the cursor of whichever input is active: the custom keyboard when
	 * that setting is on, or the open size dialog's field otherwise. It does nothing when neither
	 * is showing.
	 */
	public void fillMeasureSize(String size) {
		YFConfig yfConfig = YFConfig.instance();
		boolean syskeyboard = yfConfig.getBoolean("SETTING_KEYBOARD", true);
		if(syskeyboard){
			if(keyboard!=null && keyboard.isVisible()){
				keyboard.insertMSize(size);
				return;
			}
		}else{
			if(sizeDialog==null||!sizeDialog.isShowing()||sizeInputDlg==null){
				return;
			}
			int index = sizeInputDlg.getSelectionStart();
			Editable editable = sizeInputDlg.getText();
			editable.insert(index, size);
		}
	}

	/**
	 * The midpoint of pointers 0 and 1 is the pinch centre. The caller must have at least two
	 * pointers.
	 */
	private static void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Rebuilds mMatrix as the fit scale followed by the accumulated translation plus
	 * movedDistanceX/Y, then folds that offset into the stored totals.
	 */
	private void move(Canvas canvas) {
		mMatrix.reset();
		float distanceX = totalTranslateX + movedDistanceX;
		float distanceY = totalTranslateY + movedDistanceY;
		mMatrix.postScale(totalRatio, totalRatio);
		mMatrix.postTranslate(distanceX, distanceY);
		totalTranslateX = (int) distanceX;
		totalTranslateY = (int) distanceY;
	}

	/**
	 * Pans the image by the finger's offset from centerPointX/Y, ignoring moves of 1 px or less.
	 * The horizontal and then the vertical part are each tried on preMatrix and checked with
	 * canDrag. A blocked axis calls switchPic instead, and the pan is then not committed.
	 */
	private void movePicture(float x, float y, boolean isSingle) {
		if (1 < Math.sqrt((x - centerPointX) * (x - centerPointX)
				+ (y - centerPointY) * (y - centerPointY))) {
			boolean found = true;
			preMatrix.set(savedMatrix);
			// The translation builds on savedMatrix, not on the last preMatrix, so each event adds
			// one delta from the saved position.
			preMatrix.postTranslate(x - centerPointX, 0);
			if (x > centerPointX) {
				if (!canDrag(DRAG_RIGHT)) {
					switchPic(x, y, isSingle);
					found = false;
				}
			} else if (canDrag(DRAG_LEFT)) {
				savedMatrix.set(preMatrix);
			} else {
				switchPic(x, y, isSingle);
				found = false;
			}
			// The vertical step goes on top of the horizontal one, so canDrag checks the combined
			// move.
			preMatrix.postTranslate(0, y - centerPointY);
			if (y > centerPointY) {
				if (canDrag(DRAG_DOWN)) {
					savedMatrix.set(preMatrix);
				} else {
					switchPic(x, y, isSingle);
					found = false;
				}

			} else if (canDrag(DRAG_TOP)) {
				savedMatrix.set(preMatrix);
			} else {
				switchPic(x, y, isSingle);
				found = false;
			}

			// A committed pan moves the baseline to the finger and updates the on-screen
			// rectangle, which split uses to clamp touches.
			if (found) {
				mMatrix.set(preMatrix);
				centerPointX = x;
				centerPointY = y;
				transformRect();
				savedMatrix.set(mMatrix);
				invalidate();
			}
		}
	}

	/**
	 * Returns the point unchanged; the touch code passes every point through it before clamping.
	 */
	private Point offset(Point pt) {
		return pt;
	}

	/**
	 * Draws every annotation and freehand stroke on the canvas. bZoom false draws at picture
	 * coordinates, which savePhoto uses to burn them into the bitmap. bZoom true maps them to
	 * screen, or to the thumbnail, through getZoomPoint. isOnlyLabel 0 or 4 draws an arrow, 1 a
	 * label and anything else an extended label.
	 */
	private void reDrawBitmap(Canvas canvas, boolean bZoom, boolean isThumb) {
		for (int i = 0; i < mPathMap.size(); i++) {
			PathMaps tmpPathMaps = mPathMap.get(i);
			setPaintParameter(isThumb, tmpPathMaps.m_bCurrent, bZoom);
			// Burning into the bitmap clears each entry's selection flag first, so no dashed red
			// selection gets saved into the JPEG.
			if (!bZoom) {
				tmpPathMaps.m_bCurrent = false;
				Point start = tmpPathMaps.ptStart;
				Point end = tmpPathMaps.ptEnd;
				if (tmpPathMaps.isOnlyLabel == 0 || tmpPathMaps.isOnlyLabel == 4) {
					drawArrow(canvas, start.x, start.y, end.x, end.y,
							tmpPathMaps.label, tmpPathMaps.m_bCurrent, bZoom,
							isThumb);
				} else {
					if (tmpPathMaps.isOnlyLabel == 1) {
						DrawSelectedLabel(canvas, tmpPathMaps.ptStart.x,
								tmpPathMaps.ptStart.y, tmpPathMaps.label,
								tmpPathMaps.m_bCurrent, bZoom, isThumb);
					} else {
						DrawExtText(canvas, tmpPathMaps, arrowScale, bZoom,
								isThumb);
					}
				}
			} else {
				// Thumbnails also drop the selection flag; on-screen draws keep it so the selected
				// entry shows dashed red.
				Point p1 = getZoomPoint(tmpPathMaps.ptStart);
				Point p2 = getZoomPoint(tmpPathMaps.ptEnd);
				if (isThumb)
					tmpPathMaps.m_bCurrent = false;
				if (tmpPathMaps.isOnlyLabel == 0 || tmpPathMaps.isOnlyLabel == 4) {
					drawArrow(canvas, p1.x, p1.y, p2.x, p2.y,
							tmpPathMaps.label, tmpPathMaps.m_bCurrent, bZoom,
							isThumb);
				} else {
					if (tmpPathMaps.isOnlyLabel == 1) {
						DrawSelectedLabel(canvas, p1.x, p1.y, tmpPathMaps.label,
								tmpPathMaps.m_bCurrent, bZoom, isThumb);
					} else {
						DrawExtText(canvas, tmpPathMaps, arrowScale, bZoom,
								isThumb);
					}
				}
			}

		}
		// The freehand stroke being drawn is already in screen coordinates and is drawn as it is.
		if (mTyPath != null)
			canvas.drawPath(mTyPath, mTuPaint);
		if (tuyaPaths.size() > 0) {
			for (TuyaPath tp : tuyaPaths) {
				// Each saved stroke's path is rebuilt on every draw from its picture points, so it
				// follows the current pan and zoom.
				Path path = new Path();
				if (tp.ps != null && tp.ps.size() > 0) {
					Point pt = new Point(tp.ps.get(0).x, tp.ps.get(0).y);
					if (bZoom)
						pt = getZoomPoint(pt);
					path.moveTo(pt.x, pt.y);
					for (Point p : tp.ps) {
						pt = bZoom ? getZoomPoint(p) : p;
						path.lineTo(pt.x, pt.y);
					}
				}
				// A selected stroke is dashed 15/15. The stroke width is scaled by thumbScale only
				// for this draw and then restored, so the stored paint keeps its screen width.
				if (tp.m_bCurrent && !isThumb) {
					DashPathEffect effects = new DashPathEffect(new float[] {
							15, 15 }, 1);
					tp.paint.setPathEffect(effects);
					float ss = tp.paint.getStrokeWidth();
					tp.paint.setStrokeWidth(ss * thumbScale);
					canvas.drawPath(path, tp.paint);
					tp.paint.setStrokeWidth(ss);
				} else {
					tp.paint.setPathEffect(null);
					float ss = tp.paint.getStrokeWidth();
					tp.paint.setStrokeWidth(ss * thumbScale);
					canvas.drawPath(path, tp.paint);
					tp.paint.setStrokeWidth(ss);
				}
			}
		}
	}

	/**
	 * Writes the annotation XML that getALL reads: a room root, a version element, one item per
	 * annotation with its coordinates, text and type, then one "graffiti" item per stroke. Each
	 * stroke item holds its colour and a pt element per point with x, y and stroke width.
	 * Exceptions are only printed.
	 */
	private void saveALl(PathMaps.Paths paths) {
		try {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(new File(mXMLFile)), "UTF-8"));
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(bw);
			// The output is UTF-8 with standalone set, so labels with any characters survive the
			// round trip.
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "room");
			serializer.startTag(null, "version");
			serializer.text("2");
			serializer.endTag(null, "version");
			if(paths.items!=null){
				for(PathMaps.Item item :paths.items){
					serializer.startTag(null, "item");
					serializer.attribute(null, "start_x",
							String.valueOf(item.startX));
					serializer.attribute(null, "start_y",
							String.valueOf(item.startY));
					serializer.attribute(null, "end_x",
							String.valueOf(item.endX));
					serializer.attribute(null, "end_y",
							String.valueOf(item.endY));
					serializer.attribute(null, "text", item.text);
					serializer.attribute(null, "type", item.type);
					serializer.endTag(null, "item");
				}
			}
			// A null item list skips the annotations, and a null stroke list skips the strokes.
			if (paths.graffiti != null
					&& paths.graffiti.tt != null) {
				for(TuyaPath tp : paths.graffiti.tt){
					serializer.startTag(null, "item");
					serializer.attribute(null, "type",
							"graffiti");
					serializer.attribute(null, "r",
							String.valueOf(Color.red(tp.paint
									.getColor())));
					serializer.attribute(null, "g",
							String.valueOf(Color.green(tp.paint
									.getColor())));
					serializer.attribute(null, "b",
							String.valueOf(Color.blue(tp.paint
									.getColor())));

					if (tp.ps != null
							&& tp.ps.size() > 0) {
						for (Point pt : tp.ps) {
							serializer.startTag(null, "pt");
							serializer.attribute(null, "x",String.valueOf(pt.x));
							serializer.attribute(null, "y",String.valueOf(pt.y));
							serializer.attribute(null, "w",String.valueOf(tp.paint.getStrokeWidth()));
							serializer.endTag(null, "pt");
						}
					}
					serializer.endTag(null, "item");
				}
			}
			serializer.endTag(null, "room");
			serializer.endDocument();
			bw.flush();
			bw.close();
		} catch (Exception e) {
			System.out.println("保存标注涂鸦xml异常"+e.getLocalizedMessage());

			e.printStackTrace();
		}
	}

	/**
	 * Converts the in-memory lists into the structure saveALl writes, mapping isOnlyLabel 0 to
	 * "dimension", 1 to "text", 4 to "unmark" and anything else to "exttext". An empty annotation
	 * list leaves items null, so the file then holds only the version and the strokes.
	 */
	private void savePhotoXML(List<PathMaps> ptMap,
							  List<TuyaPath> tt) {
		PathMaps.Paths paths = new PathMaps.Paths();
		ArrayList<PathMaps.Item> items = new ArrayList<PathMaps.Item>();
		if (ptMap != null && ptMap.size() > 0) {
			for (PathMaps pathMaps : ptMap) {
				PathMaps.Item item = new PathMaps.Item();
				if (pathMaps.isOnlyLabel == 0) {
					item.type = "dimension";
				} else {
					if (pathMaps.isOnlyLabel == 1) {
						item.type = "text";
					} else if (pathMaps.isOnlyLabel == 4) {
						item.type = "unmark";
					} else {
						item.type = "exttext";
					}
				}
				item.startX = pathMaps.ptStart.x;
				item.startY = pathMaps.ptStart.y;
				item.endX = pathMaps.ptEnd.x;
				item.endY = pathMaps.ptEnd.y;
				item.text = pathMaps.label;
				items.add(item);
			}
			paths.items = items;
		} 
		// The stroke list is passed by reference, so strokes are written from their current state
		// at save time.
		paths.graffiti = new PathMaps.Graffiti();
		paths.graffiti.tt = tt;
		saveALl(paths);
	}

	/**
	 * Builds a 210 px wide thumbnail with the annotations drawn on it. Setting the view size to
	 * the thumbnail's and refitting makes getZoomPoint map picture coordinates onto the thumbnail.
	 * Drawing with isThumb scales line widths by thumbScale.
	 */
	private void saveThumbnail() {
		Log.d(TAG, "这里生成缩略图2");
		int imageWidth = m_Bitmap_dst.getWidth();
		int imageHeight = m_Bitmap_dst.getHeight();

		int thumbWidth = 210;

		int thumbHeight = thumbWidth * imageHeight / imageWidth;
		Bitmap thumb = Bitmap.createScaledBitmap(m_Bitmap_dst, thumbWidth, thumbHeight,
					true);
		Canvas canvas = new Canvas(thumb);

		// The real view size is saved here and restored below, followed by a second refit. Without
		// this, touches and drawing would use the thumbnail's transform.
		int iTemp = viewWidth;
		int iTemp2 = viewHeight;
		viewWidth = thumbWidth;
		thumbScale = thumbWidth / (float) (imageWidth);
		viewHeight = thumbHeight;
		initBitmap();
		reDrawBitmap(canvas, true, true);
		viewWidth = iTemp;
		viewHeight = iTemp2;
		initBitmap();
		// Example: a 1200 px wide image gives thumbScale 0.175, so arrowheads start 3.5 px along
		// the line. That scaling lasts until initPaint runs at the end of savePhoto.
		String fileName = mFile.replace("jpg", "thumb");
		try {
			FileOutputStream out = new FileOutputStream(new File(fileName));
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			Log.d(TAG, "" + mFile + "保存缩略图异常" + e.getLocalizedMessage());
		}
	}

	/**
	 * 修改标注内容
	 */
	public void modifyInputText() {
		// Edits the selected annotation's label in a dialog. Nothing happens without a selection
		// or when no mode is selected. The positive button cancels and the negative button saves.
		if (modeSelected != 0 && currentSelected >= 0) {
			PathMaps pathMaps = mPathMap.get(currentSelected);
			String oldLabel = pathMaps.label;
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View dialogView = inflater.inflate(R.layout.dialog_input_edittext,
					null);
			inputDlg = (EditText) dialogView.findViewById(R.id.keyboard_input);
			
			// Unmark entries open with an empty field so the auto-number doesn't have to be
			// deleted first. Other labels are pre-filled and fully selected on focus.
			if(mPathMap.get(currentSelected).isOnlyLabel!=4){
				inputDlg.setText(oldLabel);
			}
			
			inputDlg.setSelectAllOnFocus(true);
			KeyListener listener = new KeyListener(inputDlg);
			KeyboardView keyboardView = (KeyboardView) dialogView
					.findViewById(R.id.keyboard_view);
			Keyboard k1 = new Keyboard(mContext, R.xml.yfqwerty_dialog);
			keyboardView.setKeyboard(k1);
			keyboardView.setEnabled(true);
			keyboardView.setPreviewEnabled(true);
			keyboardView.setOnKeyboardActionListener(listener);
			// Numeric labels and unmark entries switch to number input and hide the custom
			// keyboard, so the system number pad is used.
			if (!TextUtils.isEmpty(oldLabel)) {
				if (Util.isNumber(oldLabel) || mPathMap.get(currentSelected).isOnlyLabel == 4) {
					inputDlg.setInputType(InputType.TYPE_CLASS_NUMBER);
					keyboardView.setVisibility(View.GONE);
				}
			}
			// The soft keyboard is requested 300 ms later from a Timer thread; the null check
			// covers a dialog closed before then.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					if(inputDlg!=null){
						InputMethodManager inputManager = (InputMethodManager) inputDlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(inputDlg, 0);
					}
				}
			}, 300);
			// Cancel only closes the dialog and clears the flags; the annotation stays as it was.
			dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.ModifyPhotoView_0)).setView(dialogView)
					.setPositiveButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									inputDlg = null;
									if (ModifyPhotoView.this.dialog != null
											&& ModifyPhotoView.this.dialog
													.isShowing()) {
										ModifyPhotoView.this.dialog.dismiss();
										ModifyPhotoView.this.dialog = null;
									}
									isDialogShow = false;
									isClickLiang = false;
								}
							})
					.setNegativeButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// On save the label is replaced and unmark becomes dimension,
									// then continueLabel may move on to the next unmark entry and
									// always saves the XML. The highQuality save after it writes
									// the same data again.
									if (currentSelected >= 0
											&& currentSelected < mPathMap
													.size()) {
										mPathMap.get(currentSelected).label = inputDlg
												.getText().toString();
										if(mPathMap.get(currentSelected).isOnlyLabel == 4){
											mPathMap.get(currentSelected).isOnlyLabel = 0;
										}
										continueLabel();
										if (highQuality)
											savePhotoXML(mPathMap, tuyaPaths);
										invalidate();
										inputDlg = null;
										if(ModifyPhotoView.this.dialog.isShowing())
											ModifyPhotoView.this.dialog.dismiss();
										ModifyPhotoView.this.dialog = null;
										isDialogShow = false;
										isClickLiang = false;
									}
								}
							}).setCancelable(false).create();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						inputDlg = null;
						if (ModifyPhotoView.this.dialog != null
								&& ModifyPhotoView.this.dialog.isShowing()) {
							ModifyPhotoView.this.dialog.dismiss();
							ModifyPhotoView.this.dialog = null;
						}
						isDialogShow = false;
						isClickLiang = false;
					}
					return false;
				}
			});
			inputDlg.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().length() == 0) {
						if (ModifyPhotoView.this.dialog != null)
							ModifyPhotoView.this.dialog
									.getButton(DialogInterface.BUTTON_NEGATIVE)
									.setEnabled(false);
					} else {
						if (ModifyPhotoView.this.dialog != null)
							ModifyPhotoView.this.dialog
									.getButton(DialogInterface.BUTTON_NEGATIVE)
									.setEnabled(true);
					}
				}
			});
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
		}
	}

	/**
	 * 判定手指选中了哪个标注
	 */
	private boolean selectDrawing(float x, float y) {
		// Finds the annotation under a tap and updates the selection. Each entry is hit-tested in
		// picture coordinates with a tolerance of viewWidth/(15*totalRatio). Example: viewWidth
		// 720 and totalRatio 0.6 give 80 picture px, about 48 screen px. Returns true when a mode
		// is selected afterwards.
		PathMaps.SelectNode selectNode = null;
		Point p = getPicturePoint(new Point((int) x, (int) y));

		ArrayList<PathMaps.SelectNode> selectedNodes = new ArrayList<PathMaps.SelectNode>();
		for (int i = 0; i < mPathMap.size(); i++) {
			Point3d point3d = new Point3d(p.x, p.y, 0);
			selectNode = mPathMap.get(i).hitTest(point3d,
					(viewWidth / (15.0f * totalRatio)));
			if (selectNode != null) {
				selectNode.m_nIndex = i;
				selectedNodes.add(selectNode);
			}

		}
		if (selectedNodes.size() == 0) {
			if (currentSelected >= 0) {
				mPathMap.get(currentSelected).m_bCurrent = false;
				currentSelected = -1;
				invalidate();
			}
			modeSelected = 0;
		} else {
			// Among several hits, the one with the smallest m_dDist wins.
			if (selectedNodes.size() > 1) {
				Collections.sort(selectedNodes,
						new Comparator<PathMaps.SelectNode>() {
							@Override
							public int compare(PathMaps.SelectNode lhs,
									PathMaps.SelectNode rhs) {
								if (lhs.m_dDist < rhs.m_dDist) {
									return -1;
								} else if (lhs.m_dDist > rhs.m_dDist) {
									return 1;
								} else {
									return 0;
								}
							}
						});
			}
			selectNode = selectedNodes.get(0);

			// The previous selection's flag is cleared only when a different entry was hit, so
			// only one entry is flagged as current.
			if (currentSelected != selectNode.m_nIndex) {
				if(currentSelected>=0)
					mPathMap.get(currentSelected).m_bCurrent = false;
			}
			mPathMap.get(selectNode.m_nIndex).m_bCurrent = true;
			currentSelected = selectNode.m_nIndex;
			invalidate();
			// Returns true as soon as the hit mode differs from the current one, unless both are
			// 0. Otherwise it falls through to the final test.
			if (modeSelected != selectNode.m_nMode
					&& (selectNode.m_nMode != 0 || modeSelected != 0)) {
				modeSelected = selectNode.m_nMode;
				return true;
			}
		}
		// No hit leaves modeSelected 0, which returns false. touch_up then opens the free-text
		// dialog.
		if (modeSelected > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the index of the freehand stroke nearest the screen point, or -1. It uses the same
	 * picture-space tolerance and nearest-first order as selectDrawing.
	 */
	private int selectTuya(int x, int y) {
		int idx = -1;
		Point pt = new Point(x, y);
		pt = getPicturePoint(pt);
		Point3d pt3d = new Point3d(pt.x, pt.y, 0);
		PathMaps.SelectNode selectNode;
		ArrayList<PathMaps.SelectNode> selectedNodes = new ArrayList<PathMaps.SelectNode>();
		for (int i = 0; i < tuyaPaths.size(); i++) {
			selectNode = tuyaPaths.get(i).hitTest(pt3d, (viewWidth/(15f * totalRatio)));
			if (selectNode != null) {
				selectNode.m_nIndex = i;
				selectedNodes.add(selectNode);
			}
		}
		if (selectedNodes.size() > 0) {
			if (selectedNodes.size() > 1) {
				Collections.sort(selectedNodes,
						new Comparator<PathMaps.SelectNode>() {
							@Override
							public int compare(PathMaps.SelectNode lhs,
									PathMaps.SelectNode rhs) {
								if (lhs.m_dDist < rhs.m_dDist) {
									return -1;
								} else if (lhs.m_dDist > rhs.m_dDist) {
									return 1;
								} else {
									return 0;
								}
							}
						});
			}
			idx = selectedNodes.get(0).m_nIndex;
		}
		return idx;
	}

	public void setNewCapture(boolean newCapture) {
		this.newCapture = newCapture;
	}

	/**
	 * Sets text size for the next annotation draw. For thumbnails it also scales arrowheads, text
	 * and line widths by thumbScale, turning sp into px and adding 0.5 px so thin lines stay
	 * visible. Screen draws only reset the text size, because reDrawBitmap calls this for every
	 * annotation.
	 */
	private void setPaintParameter(boolean isThumb, boolean isSelected,
			boolean isZoom) {
		float textHeight = TextDrawHeight;
		// arrowScale is set back to 20 before scaling so repeated calls don't compound. mTuPaint's
		// width is multiplied in place on each call.
		if (isThumb) {
			arrowScale = 20;
			arrowScale *= thumbScale;
			textHeight *= thumbScale;
			mPaint = CloudLibUtil.createLinePaint(FunctionLibrary.sp2px(mContext,1.5f*thumbScale) + 0.5f, Color.YELLOW);
			mPaintBack = CloudLibUtil.createLinePaint(FunctionLibrary.sp2px(mContext,2.5f*thumbScale) + 0.5f, Color.BLACK);
			mSelectedFocus = CloudLibUtil.createLinePaint(FunctionLibrary.sp2px(mContext,3f*thumbScale) + 0.5f, Color.RED);
			mTuPaint.setStrokeWidth(mTuPaint.getStrokeWidth() * thumbScale);
		}
		textHeight = FunctionLibrary.sp2px(mContext, textHeight);
		mPaintText.setTextSize(textHeight);
		mPaintTextBack.setTextSize(textHeight);

	}

	/**
	 * Merges incoming text into a dialog field. Existing text that is non-empty and not an integer
	 * gets the new text appended. An empty field or a pure integer is replaced and the save button
	 * is pressed at once. Example: "abc" + "120" becomes "abc120", while "35" + "120" becomes
	 * "120" and is saved. This is skipped while the key -1101 dialog is open.
	 */
	private void setValueforEditText(AlertDialog dialog,EditText edit,String obj){
		if(dialog==null||edit==null||isClickLiang)return;
		String oldResult=edit.getText().toString(); 
		boolean isNum=false;
		if(!"".equals(oldResult)){
			try{
				Integer.parseInt(oldResult);
				isNum=true;
			}catch(Exception e){
				isNum=false;
			}
		}
		// Moving the cursor to the end lets the next appended text follow on correctly.
		if(!isNum&&!"".equals(oldResult)){
			edit.setText(oldResult+obj);
			edit.setSelection(edit.getText().length());
		}else{
			edit.setText(obj);
			edit.setSelection(edit.getText().length()); 
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
	}
	/**
	 * 两指之间的距离
	 */
	private static float spacing(MotionEvent event) {
		// Returns the Euclidean distance between pointers 0 and 1; the caller must have at least
		// two pointers.
		float x = event.getX(0) - event.getX(1);
		if (x < 0) {
			x = -x;
		}
		float y = event.getY(0) - event.getY(1);
		if (y < 0) {
			y = -y;
		}
		return FloatMath.sqrt(x * x + y * y);

	}

	/**
	 * Clamps a screen point in place to the image's on-screen rectangle, so lines and strokes
	 * can't start or end off the image. It returns the same object it was given.
	 */
	private Point split(Point pt) {
		if (m_displayImage != null) {
			if (pt.x < m_displayImage.left)
				pt.x = m_displayImage.left;
			if (pt.x > m_displayImage.right)
				pt.x = m_displayImage.right;
			if (pt.y < m_displayImage.top)
				pt.y = m_displayImage.top;
			if (pt.y > m_displayImage.bottom)
				pt.y = m_displayImage.bottom;
		}
		return pt;
	}

	/**
	 * Moves to the previous or next photo after a swipe. It needs more than one photo, a recorded
	 * gesture start and a single pointer. dragMode is reset before the pointer check, so a
	 * multi-touch call still ends the drag.
	 */
	private void switchPic(float x, float y, boolean isSingle) {
		if (this.mFiles == null || this.mFiles.size() == 1)
			return;
		if (lastXMove < 0 && lastYMove < 0)
			return;
		this.dragMode = 0;
		if (!isSingle)
			return;
		System.gc();
		int index = -1;
		float offX = x - lastXMove;
		float offY = y - lastYMove;
		boolean prev = false;
		// The horizontal offset is checked first, and a swipe must exceed 40 px. Right or down
		// means previous. Example: files [a,b,c] on b with offX -60 goes to c.
		if (Math.abs(offX) > 40) {
			if (offX < 0) {
				prev = false;
			} else {
				prev = true;
			}
		} else if (Math.abs(offY) > 40) {
			if (offY < 0) {
				prev = false;
			} else {
				prev = true;
			}
		} else {
			return;
		}
		lastXMove = -1;
		lastYMove = -1;
		for (int i = 0; i < mFiles.size(); i++) {
			if (mFiles.get(i).getAbsolutePath().compareToIgnoreCase(mFile) == 0) {
				index = i;
				break;
			}
		}
		if (prev)
			index--;
		else
			index++;
		if (index < 0)
			return;
		else if (index >= mFiles.size()) {
			index = mFiles.size() - 1;
			return;
		}
		// One neighbour rejected by DrawUtil.isXtdFile is stepped over in the same direction. A
		// second one in a row is not checked.
		if (DrawUtil.isXtdFile(mFiles.get(index).getAbsolutePath(), false)) {
			if (prev)
				index--;
			else
				index++;
		}
		if (index < 0)
			return;
		else if (index >= mFiles.size()) {
			index = mFiles.size() - 1;
			return;
		}
		// Unsaved edits on the current photo are saved, freeing its bitmap, before mFile changes,
		// so they are written to the right file.
		if (isModified) {
			savePhoto(true);
			isModified = false;
		}
		mFile = mFiles.get(index).getAbsolutePath();
		mXMLFile = mFile.replace("jpg", "xml");
		getPathMapsFromXML();
		
		YFConfig conf = YFConfig.instance();
		boolean isHighQuality = conf.getBoolean("SETTING_HIGHQUALITY", false);
		// In low-quality mode, loaded annotations have their XML deleted and are marked modified,
		// so the next save draws them into the JPEG.
		if(!isHighQuality&&mPathMap.size()>0){
			isModified = true;
			new File(mXMLFile).delete();
		}
		isMoving = false;
		mStartX = mX;
		mStartY = mY;
		pageNumberView.show(index + 1, mFiles.size());
		YFConfig yfConfig = YFConfig.instance();
		String name = yfConfig.get("userName", "");
		StatService.onEvent(mContext, "scanPhoto", name, 1);
		mDragPath.reset();
		readImage(mFile);
		initBitmap();
		currentStatus = STATUS_DRAW;
		bitPaint = null;
		pageNumberView.resetTsq();
		invalidate();
	}

	/**
	 * Handles a one-finger move in label mode. Nothing happens until the finger has moved 40 px on
	 * either axis from the start, or a move is already under way. Without a selection it stretches
	 * the rubber-band line. With one, it moves the start point, the end point or the whole
	 * annotation according to modeSelected.
	 */
	private void touch_move(float x1, float y1) {
		Point point = new Point((int) x1, (int) y1);
		point = offset(point);
		point = split(point);
		float dx = Math.abs(point.x - mStartX);
		float dy = Math.abs(point.y - mStartY);
		// The 40 px threshold stops a slightly shaky tap from turning into a tiny dimension line.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE || isMoving) {
			if (modeSelected <= 0 || currentSelected < 0) {
				mX = point.x;
				mY = point.y;
				// A line within about 3 degrees of an axis snaps to it. Example: dx 200 and dy 8
				// gives 200 > 160, so the line goes horizontal.
				if (dx > 20 * dy) {
					mY = mStartY;
				} else if (dy > 20 * dx) {
					mX = mStartX;
				}
				mDragPath.reset();
				mDragPath.moveTo(mStartX, mStartY);
				mDragPath.lineTo(mX, mY);
				isMoving = true;
				return;
			}
			// The finger is converted to picture coordinates so that the stored points stay
			// independent of zoom.
			Point picturePoint = getPicturePoint(point);
			PathMaps pathMaps = mPathMap.get(currentSelected);
			if (modeSelected==2) {//开始位置
				pathMaps.ptStart.x = picturePoint.x;
				pathMaps.ptStart.y = picturePoint.y;
			} else if (modeSelected==3) {//结束位置
				pathMaps.ptEnd.x = picturePoint.x;
				pathMaps.ptEnd.y = picturePoint.y;
			} else {//标注移动
				// A whole-annotation move shifts both ends by the picture-space distance since the
				// last move point (mX,mY). That is why mX and mY are updated after every step.
				Point xyPoint = getPicturePoint(new Point((int)mX,(int)mY));
				float distanceX = picturePoint.x - xyPoint.x;
				float distanceY = picturePoint.y - xyPoint.y;
				pathMaps.ptEnd.x += distanceX;
				pathMaps.ptEnd.y += distanceY;
				pathMaps.ptStart.x += distanceX;
				pathMaps.ptStart.y += distanceY;
			}
			mX = point.x;
			mY = point.y;
			isModified = true;
			if (highQuality)
				savePhotoXML(mPathMap, tuyaPaths);
			isMoving = true;
		}
	}

	/**
	 * Handles the end of a label-mode or freehand-mode gesture. Mode and index are saved before
	 * selectDrawing changes them. A tap on an annotation that was already selected in mode 1 opens
	 * the edit dialog. The first tap on it only selects it.
	 */
	private void touch_up(float x, float y) {
		int tmpMode = modeSelected;
		int tmpIdx = currentSelected;
	
		// The end of a drag that moved an existing annotation just stops the move; any saving
		// already happened in touch_move.
		if (modeSelected >= 1 && isMoving && currentSelected >= 0) {
			isMoving = false;
			invalidate();
		} else if(workMode==1) {
			if (isMoving) {
				isMoving = false;
				YFConfig yfConfig = YFConfig.instance();
				boolean isCustomerBlue = yfConfig.getBoolean("CUSTOMER_BLUE", false);
				boolean bContinus = yfConfig.getBoolean("CONTINUOUS_LABEL_MODE",false);
				// With both settings on and no pan gesture, a new line gets the auto label: a
				// string resource followed by the next number. Otherwise the size input opens.
				if (isCustomerBlue && bContinus && dragMode == 0) {
					isUnMark = true;
					StringBuilder markText = new StringBuilder(Global.globalContext.getString(R.string.ModifyPhotoView_1));
					unMarkMaxIndex += 1;
					markText.append(unMarkMaxIndex);
					drawLine(markText.toString());
				} else {
					isUnMark = false;
					inputSize();
				}
			} else {
				// A tap that hits nothing opens the free-text dialog, unless a label dialog is
				// already showing.
				if (selectDrawing(mX, mY)) {
					if (tmpMode == modeSelected && tmpIdx == currentSelected
							&& tmpMode == 1 && !isDialogShow) {
						isDialogShow = true;
						modifyInputText();
					}
					invalidate();
				} else if (dialog == null || !dialog.isShowing()) {
					inputText();
				}
			}
		}else if(workMode==2){
			// In freehand mode a tap (no movement) selects the stroke under the finger or clears
			// the selection.
			if(!isMoving){
				int nIndex = selectTuya((int)x, (int) y);
				if(currentSelectedTuya!=nIndex&&currentSelectedTuya>=0){
					tuyaPaths.get(currentSelectedTuya).m_bCurrent = false;
				}
				currentSelectedTuya = nIndex;
				if(currentSelectedTuya >= 0){
					tuyaPaths.get(currentSelectedTuya).m_bCurrent = true;
					invalidate();
				}
			}
		}
	}

	/**
	 * 语音播报文字
	 */
	private void yfbdttsSpeak(String string) {
		// Speaks the text only when a speech helper has been set with setYfbdtts.
		if (yfbdtts != null) {
			yfbdtts.speak(string);
		}
	}

	/**
	 * Resets mMatrix to the fit scale alone, with no translation.
	 */
	private void zoom(Canvas canvas) {
		mMatrix.reset();
		mMatrix.postScale(totalRatio, totalRatio);
	}

	/**
	 * Draws a magnifier showing the area under the finger at FACTOR times zoom, with a dot at its
	 * centre. A line from the centre points back toward the fixed end of the line being drawn or
	 * edited. InitEnlarge must have built the clip path first.
	 */
	protected void DrawEnlarge(Canvas canvas) {
		PointF EnLoc = new PointF(0, 0);
		// The circle goes three radii above the finger. Near the top it goes beside the finger, to
		// its left when there is room. Example: R 120 and finger (500,100) give 100 < 240 and 500
		// > 240, so the top-left corner is (260,-20).
		if (mY < 2 * RADIUS) {
			if (mX > 2 * RADIUS) {
				EnLoc.set((mX - 2 * RADIUS), (mY - RADIUS));
			} else {
				EnLoc.set((mX + RADIUS), (mY - RADIUS));
			}
		} else {
			EnLoc.set(mX - RADIUS, mY - 3 * RADIUS);
		}
		canvas.save();
		canvas.translate(EnLoc.x, EnLoc.y);
		try {
			if (canvas.clipPath(EnlargePath)) {
				// After scaling by 2 the finger's point lies at (2mX, 2mY). Shifting by RADIUS
				// minus that puts it at the circle's centre.
				canvas.translate(RADIUS - (2 * mX), RADIUS - (2 * mY));
				DrawMatrix.setConcat(EnlargeMatrix, mMatrix);
				canvas.drawBitmap(m_Bitmap_dst, DrawMatrix, null);
			}
		} catch (Exception exp) {
			canvas.restore();
			return;
		}
		canvas.restore();
		canvas.drawPoint(EnLoc.x + RADIUS, EnLoc.y + RADIUS, mSelectedFocus);
		// The fixed end is the drag start for a new line, the end point when the start is being
		// moved, and the start point when the end is being moved.
		if (this.modeSelected == 0) {
			DrawDir.set(mX - mStartX, mY - mStartY, 0);
		} else if (modeSelected == 3 || modeSelected == 2) {
			if (currentSelected >= 0) {
				PathMaps pathMaps = mPathMap.get(currentSelected);
				if (modeSelected == 2) // start point
				{
					Point zoomPt = getZoomPoint(pathMaps.ptEnd);
					DrawDir.set(mX - zoomPt.x, mY - zoomPt.y, 0);
				} else {
					Point zoomPt = getZoomPoint(pathMaps.ptStart);
					DrawDir.set(mX - zoomPt.x, mY - zoomPt.y, 0);

				}
			}
		}
		DrawDir = DrawDir.normalize();
		double d = DrawDir.length();
		// A direction with no length, such as the finger still on the start point, draws no line.
		if (d > 0.5)
			canvas.drawLine(EnLoc.x + RADIUS, EnLoc.y + RADIUS, (float) (EnLoc.x
					+ RADIUS - DrawDir.x * RADIUS), (float) (EnLoc.y + RADIUS - DrawDir.y
					* RADIUS), mPaint);
	}

	/**
	 * Sets the magnifier radius to a seventh of the configured screen width, with 720 as the
	 * default, so 720 / 7 = 102 px. It also adds the circular clip and the scale.
	 */
	public void InitEnlarge() {
		YFConfig con = YFConfig.instance();
		RADIUS = con.getInt("screen_width", 720) / 7;
		if (RADIUS == 0)
			RADIUS = 120;
		EnlargePath.addCircle(RADIUS, RADIUS, RADIUS, Path.Direction.CW);
		EnlargeMatrix.setScale(FACTOR, FACTOR);
	}

	/**
	 * Fits the bitmap inside the view, keeping its aspect ratio and centring it. m_displayImage
	 * must already exist; initBitmap creates it. Example: a 720x1200 view and a 1200x1600 bitmap
	 * give sx 0.6 and sy 0.75. The scale is 0.6 and the image shows at 720x960, moved down 120 px.
	 */
	void calDisplayRect() {
		float sx = viewWidth / (bitmapWidth * 1.f);
		float sy = viewHeight / (bitmapHeight * 1.f);
		float ss = 1;
		if (sx < sy)
			ss = sx;
		else
			ss = sy;

		int displayImageHeight = (int) (ss * bitmapHeight);
		int displayImageWidth = (int) (ss * bitmapWidth);

		float travelY = (viewHeight - displayImageHeight) / 2.0f;
		float travelX = (viewWidth - displayImageWidth) / 2.0f;

		totalTranslateY = (int) (travelY);
		totalTranslateX = (int) (travelX);
		totalRatio = ss;

		// The rectangle starts as the fitted image. touch clamping and label wrapping use it until
		// transformRect replaces it after a pan or zoom.
		m_displayImage.left = totalTranslateX;
		m_displayImage.top = totalTranslateY;
		m_displayImage.right = totalTranslateX + displayImageWidth;
		m_displayImage.bottom = totalTranslateY + displayImageHeight;
		m_bakdisplayImage = new Rect(0, 0, bitmapWidth, bitmapHeight);
	}

	/**
	 * Removes every freehand stroke and saves the XML at once.
	 */
	public void clearImage() {
		tuyaPaths.clear();
		isModified = true;
		savePhotoXML(mPathMap, tuyaPaths);
		invalidate();
	}

	/**
	 * Deletes the selected annotation and saves the XML. unMarkMaxIndex goes down by one on any
	 * deletion while it is positive, whatever type was removed.
	 */
	public void delDrawing() {
		if (modeSelected != 0 && currentSelected >= 0) {
			PathMaps pathMaps = mPathMap.get(currentSelected);
			if (pathMaps != null) {
				mPathMap.remove(pathMaps);
				if(unMarkMaxIndex>0){
					unMarkMaxIndex--;
				}
			}
			modeSelected = 0;
			currentSelected = -1;
			isModified = true;

			savePhotoXML(mPathMap, tuyaPaths);
			invalidate();
		}
	}

	/**
	 * Deletes the selected stroke, only in freehand mode, and saves the XML at once.
	 */
	public void delTuya() {
		if (workMode == 2 && currentSelectedTuya>=0) {
			TuyaPath tuyaPath = tuyaPaths.get(currentSelectedTuya);
			if (tuyaPath != null) {
				tuyaPaths.remove(tuyaPath);
			}

			modeSelected = 0;
			currentSelectedTuya = -1;
			isModified = true;
			savePhotoXML(mPathMap, tuyaPaths);
			invalidate();
		}
	}

	public String getLatestFilePath() {
		return mFile;
	}

	public int getMode() {
		return workMode;
	}

	public Paint getTuPaint() {
		return mTuPaint;
	}

	public List<File> getmFiles() {
		return mFiles;
	}

	/**
	 * Refits the bitmap and sets all three matrices to the fitted transform, so panning and
	 * zooming start from the fitted view. It does nothing when no bitmap is loaded.
	 */
	void initBitmap() {
		if (m_Bitmap_dst != null) {
			mMatrix.reset();
			bitmapWidth = m_Bitmap_dst.getWidth();
			bitmapHeight = m_Bitmap_dst.getHeight();

			m_displayImage = new Rect();

			calDisplayRect();

			mMatrix.postScale(totalRatio, totalRatio);
			mMatrix.postTranslate(totalTranslateX, totalTranslateY);
			currentStatus = STATUS_DRAW;
			preMatrix.set(mMatrix);
			savedMatrix.set(mMatrix);
			isMoving = false;
		}
	}

	/**
	 * Sends text from outside the view to whichever input is active. With SETTING_KEYBOARD on, the
	 * order is: the visible custom keyboard, the open size dialog (text replaced), the label edit
	 * dialog (merged by setValueforEditText), then the selected annotation's label. With it off,
	 * the text goes through message 7 to mHandler.
	 */
	public void insertEdData(String obj) {
		YFConfig yfConfig = YFConfig.instance();
		boolean syskeyboard = yfConfig.getBoolean("SETTING_KEYBOARD", true);
		if (syskeyboard) {
			if (keyboard != null && keyboard.isVisible()) {
				keyboard.inputDataToET(obj);
				return;
			}
			if (sizeDialog != null && sizeInputDlg != null
					&& sizeDialog.isShowing()) {
				yfbdttsSpeak(obj);
				sizeInputDlg.setText(obj);
			} else if (inputDlg != null
					&& (inputDlg.hasFocus() || isDialogShow)) {
				yfbdttsSpeak(obj);
				setValueforEditText(dialog,inputDlg,obj);
			} else {
				if (currentSelected >= 0 && currentSelected < mPathMap.size()) {
					mPathMap.get(currentSelected).label = obj;
					yfbdttsSpeak(obj);
					continueLabel();
				}
			}
		} else {
			// Going through the handler delivers the text on the thread that created mHandler,
			// which is where the view's UI objects are used.
			Message msg = new Message();
			msg.what = 7;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns true while the size dialog's field has focus. sizeInputDlg must not be null when
	 * this is called.
	 */
	public boolean isDialogShow() {
		if (sizeInputDlg.hasFocus()) {
			return true;
		}
		return false;
	}

	public boolean isModified() {
		return isModified;
	}

	/**
	 * Compares the fitted width (bitmap width times totalRatio) with the image's current width on
	 * screen; a difference under 2% counts as not zoomed. Example: 720 against 730 gives |720/730
	 * - 1| ≈ 0.014. Any exception, such as missing rectangles, also counts as not zoomed.
	 */
	boolean isZoomed() {
		try {
			float scale = m_bakdisplayImage.width() * totalRatio
					/ m_displayImage.width();
			scale = Math.abs(scale - 1);
			if (scale < 0.02) {
				return false;
			}
		} catch (Exception exp) {
			System.out.println("isZoomed异常了:"+exp.getLocalizedMessage());
			exp.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Draws the bitmap with mMatrix and bitPaint, then the annotations mapped to screen. In label
	 * mode it also draws the rubber-band line and start dot, a marker on the endpoint being moved,
	 * and the magnifier during a one-finger drag.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_Bitmap_dst == null)
			return;
		// A bitmap recycled by savePhoto is decoded again from the file, so the view can redraw
		// after a save that freed memory.
		if (m_Bitmap_dst.isRecycled()) {
			readImage(mFile);
		}
		if (m_Bitmap_dst == null)
			return;
		// INIT fits the image on the first draw after a size change, once the view size is known.
		switch (currentStatus) {
		case STATUS_INIT:
			initBitmap();
			break;
		case STATUS_ZOOM_OUT:
		case STATUS_ZOOM_IN:
			zoom(canvas);
			break;
		case STATUS_MOVE:
			move(canvas);
			break;
		}
		canvas.save();
		
		canvas.drawBitmap(m_Bitmap_dst, mMatrix, bitPaint);
		reDrawBitmap(canvas, true, false);
		canvas.restore();
		if(workMode==1){
			canvas.drawPath(mDragPath, mPaint);
			if (mStartX > 0 && mStartY > 0)
				canvas.drawPoint(mStartX, mStartY, mSelectedFocus);
		}
		// Modes 2 and 3 mark the endpoint being dragged so the user can see which end is moving.
		if(modeSelected>1&&currentSelected>=0){
			PathMaps pathMaps = mPathMap.get(currentSelected);
			if(modeSelected==2){
				Point zoomPt = getZoomPoint(pathMaps.ptStart);
				canvas.drawPoint(zoomPt.x, zoomPt.y, mSelectedFocus);
			}else if(modeSelected==3){
				Point zoomPt = getZoomPoint(pathMaps.ptEnd);
				canvas.drawPoint(zoomPt.x, zoomPt.y, mSelectedFocus);
			}
		}
		// The magnifier is hidden while a whole annotation moves, during two-finger lines and
		// during pan gestures.
		if (isMoving && (modeSelected != 1) && dragMode == 0
				&& doubleFinger == 0 && workMode == 1) {
			DrawEnlarge(canvas);
		}
	}

	/**
	 * The view size is recorded here because calDisplayRect, canDrag and the hit tolerance all use
	 * it.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			viewWidth = getWidth();
			viewHeight = getHeight();
		}

	}

	/**
	 * Loads the bitmap on first layout if needed, and forces a refit on the next draw so the image
	 * fits the new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.v(TAG, "onSizeChanged: w->"+w+",h->"+h);
		if (m_Bitmap_dst == null) {
			readImage(mFile);
			if (m_Bitmap_dst == null)
				Log.e("ModifyPhoto", "onSizeChanged m_Bitmap_dst为null");
		}
		currentStatus = STATUS_INIT;
	}

	/**
	 * Routes each touch by action and workMode. Freehand mode records strokes; label mode draws
	 * and edits lines, including the two-finger line. Other modes pan, pinch, double-tap zoom and
	 * swipe between photos. The return value comes from the base class, which reports handled
	 * events because initSelf made the view long-clickable.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int n_x = (int) event.getX();
		int n_y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
				// The touch-down point becomes the pan reference, the drag start and the swipe
				// origin together.
				centerPointX = mStartX = lastXMove = event.getX();
				centerPointY = mStartY = lastYMove = event.getY();
				// Freehand touch-down. A selected stroke is replaced by whatever lies under the
				// finger, or cleared. With no selection, a new draft starts at the finger, in
				// picture coordinates for saving and screen coordinates for the live path.
				if(workMode==2){
					Point pt = new Point(n_x, n_y);
					pt = split(pt);
					mStartX = pt.x;
					mStartY = pt.y;
					// Touching the selected stroke again keeps it selected, so the following moves
					// drag it.
					if(currentSelectedTuya>=0){
						int idx = selectTuya((int)mStartX, (int)mStartY);
						if(idx!=currentSelectedTuya){
							TuyaPath tp = tuyaPaths.get(currentSelectedTuya);
							if(tp!=null){
								tp.m_bCurrent = false;
							}
							currentSelectedTuya = idx;
							if(idx>=0){
								tp = tuyaPaths.get(idx);
								if(tp!=null)
									tp.m_bCurrent = true;
							}
							modeSelected = 0;
							lastTuyaX = (int)mStartX;
							lastTuyaY = (int)mStartY;
						}
					}
					if(currentSelectedTuya<0){
						tuyaDraft = new TuyaPath();
						tuyaDraft.paint = new Paint(mTuPaint);
						tuyaDraft.addPoint(getPicturePoint(mStartX, mStartY));
						mTyPath = new Path();
						mTyPath.moveTo(mStartX, mStartY);
						lastTuyaX = (int)mStartX;
						lastTuyaY = (int)mStartY;
						invalidate();
					}
					isMoving = false;
					break;
				}
				// A double tap in a pan mode toggles between the fitted view and 3x at the tap.
				// dragMode 1 blocks other drag handling for 500 ms so the second tap isn't taken
				// as a pan.
				if (Math.abs(event.getEventTime() - mExitTime) < 300 && workMode!=1 && workMode!=2) { // 双击放大缩小
					mHandler.removeCallbacks(mRunnableDown);
					if (isZoomed()) {
						initBitmap();
					} else {
						zoom(lastXMove, lastYMove, 3f);
					}
					dragMode = 1;
					invalidate();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dragMode = 0;
						}
					}, 500);
				}else if(workMode == 1){
					// Label mode starts a drag and may pick an endpoint of the selected
					// annotation. doubleFinger goes back to 0 for a new single-finger gesture.
					touch_start(centerPointX, centerPointY);
					invalidate();
					doubleFinger = 0;
				}else {

					// In pan modes a zoomed image can be dragged, starting from the current
					// matrix.
					if (isZoomed()) {
						dragMode = 2;
					}
					savedMatrix.set(mMatrix);
				}
				mExitTime = event.getEventTime();
			break;
		}
		// Lifting one of two fingers in label mode ends the two-finger line and opens size input.
		// State 3 makes the final ACTION_UP skip opening it again.
		case MotionEvent.ACTION_POINTER_UP:
			if (workMode == 1 && doubleFinger == 1) {
				isMoving = false;
				doubleFinger = 3;
				this.inputSize();
			}
			break;
		// In pan modes two fingers more than 10 px apart start a pinch around their midpoint;
		// closer fingers count as a drag instead.
		case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2 && workMode!=1 && workMode!=2) {
					lastFingerDist = spacing(event);
					if (lastFingerDist > 10f) {
						dragMode = 1;
						savedMatrix.set(mMatrix);
						midPoint(ptCenter, event);
						centerPointX = ptCenter.x;
						centerPointY = ptCenter.y;
					} else {
						dragMode = 2;
					}
				}else{
					// In label mode a second finger starts a line from finger 0 to finger 1, once
					// per gesture.
					if(workMode == 1 && doubleFinger!=1){
						touch_start(new Point((int) event.getX(0), (int) event.getY(0)), new Point((int) event.getX(1), (int) event.getY(1)));
						invalidate();
						isMoving = true;
						doubleFinger = 1;
					}
				}
			break;
		case MotionEvent.ACTION_MOVE:
			// Freehand move. Points are used only after at least 4 px of movement. A selected
			// stroke moves by the picture-space delta, and otherwise the draft grows by the shape
			// that tuyamode selects.
			if(workMode==2){
				Point pt = new Point(n_x, n_y);
				pt = split(pt);
				int x=pt.x;
				int y=pt.y;
				float dx = Math.abs(x - lastTuyaX);
				float dy = Math.abs(y - lastTuyaY);
				if (dx >= TOUCH_TOLERANCE_TY || dy > TOUCH_TOLERANCE_TY) { // 从前一个点画到这个点
					if(currentSelectedTuya>=0){
						TuyaPath tp = tuyaPaths.get(currentSelectedTuya);
						if(tp!=null){
							Point curPt = getPicturePoint(x, y);
							Point p = getPicturePoint(lastTuyaX, lastTuyaY);
							tp.move(curPt.x-p.x, curPt.y-p.y);
						}
					}else{
						// After a touch-down that cleared a selection no draft exists, so one
						// starts here at the current point.
						if(tuyaDraft==null){
							tuyaDraft = new TuyaPath();
							tuyaDraft.paint = new Paint(mTuPaint);
							tuyaDraft.addPoint(getPicturePoint(x, y));
							mTyPath = new Path();
							mTyPath.moveTo(x, y);
							mStartX=x;
							mStartY=y;
						}else{
							// In polyline mode the move counts as a stroke only once its box
							// exceeds 40 picture px on an axis. A short scribble then counts as a
							// tap on release.
							if(tuyamode==0){
								tuyaDraft.addPoint(getPicturePoint(x, y));
								mTyPath.lineTo(x, y);
								if (!isMoving && (tuyaDraft.extents.XLen()>40||tuyaDraft.extents.YLen()>40)) {
									isMoving = true;
								}
							}else if(tuyamode==1){
								// The rectangle is rebuilt from the touch-down corner on every
								// move, so only the final corner counts.
								Point start =getPicturePoint(mStartX, mStartY);
								Point move = getPicturePoint(x, y);
								tuyaDraft.makeRect(start, move);
								mTyPath.reset();
								mTyPath.moveTo(mStartX, mStartY);
								mTyPath.lineTo(x, mStartY);
								mTyPath.lineTo(x, y);
								mTyPath.lineTo(mStartX, y);
								mTyPath.close();
								isMoving = true;
							}else if(tuyamode==2){
								// In segment mode only the end point is replaced, so the draft
								// stays a single straight line.
								Point move = getPicturePoint(x, y);
								tuyaDraft.lineTo(move);
								mTyPath.reset();
								mTyPath.moveTo(mStartX, mStartY);
								mTyPath.lineTo(x, y);
								if (!isMoving && (tuyaDraft.extents.XLen()>40||tuyaDraft.extents.YLen()>40)) {
									isMoving = true;
								}
							}
						}
					}
					lastTuyaX = x;
					lastTuyaY = y;
				}
				invalidate();
			}else if(workMode==1){
				// One finger in label mode is handled by touch_move, and the view redraws only
				// once a drag is under way.
				if(event.getPointerCount()==1){
					touch_move(event.getX(0), event.getY(0));
					if(isMoving)
						invalidate();
				}else{
					// With two fingers, each move redraws the line between them, clamped to the
					// image and snapped to an axis like touch_move.
					Point pt = new Point((int)event.getX(0), (int)event.getY(0));
					pt=offset(pt);
					pt=split(pt);
					mStartX = pt.x;
					mStartY = pt.y;
					pt.set((int) event.getX(1), (int) event.getY(1));
					pt=offset(pt);
					pt=split(pt);
					mX = pt.x;
					mY = pt.y;

					float dx = Math.abs(mX - mStartX);
					float dy = Math.abs(mY - mStartY);
					if (dx > dy * 20) {
						mY = mStartY;
					} else if (dy > dx * 20) {
						mX = mStartX;
					}
					mDragPath.reset();
					mDragPath.moveTo(mStartX, mStartY);
					mDragPath.lineTo(mX, mY);
					isMoving = true;
					invalidate();
					doubleFinger = 1;
				}
			}else{
				// 拖动图片
				if (dragMode == 2 || (dragMode == 0 && isZoomed())) {
					// Dragging works while a drag started on a zoomed image, or with no gesture
					// running on a zoomed image; isSingle lets switchPic tell a one-finger swipe
					// from a pinch.
					float x1 = event.getX();
					float y1 = event.getY();
					boolean isSingle = false;
					if (event.getPointerCount() == 1)
						isSingle = true;
					movePicture(x1, y1, isSingle);
				} else if (dragMode == 1 && event.getPointerCount() == 2) {
					// 多指触屏的距离
					float newDist = spacing(event);
					// The pinch factor is relative to the last distance that produced a zoom.
					// Example: 200 to 220 px gives 1.1, which passes the 5% dead band, and the
					// next factor is measured from 220.
					midPoint(ptCenter, event);
					float scale = newDist / lastFingerDist;
					// A tentative scale on preMatrix lets canZoom check the 0.8–4x limits; the
					// possibly clamped factor is then applied to savedMatrix by zoom().
					if (scale > 1.05 || scale < 0.95) {
						preMatrix.set(savedMatrix);
						preMatrix.postScale(scale, scale, ptCenter.x, ptCenter.y);
						scale = (float) canZoom(scale);
						lastFingerDist = newDist;
						zoom(ptCenter.x, ptCenter.y, scale);
						savedMatrix.set(preMatrix);
						invalidate();
					} else {
						// When the fingers keep their spacing but the midpoint moves more than 8
						// px, the image pans without a one-finger swipe switching photos.
						if (Math.abs(ptCenter.x - centerPointX) > 8
								|| Math.abs(ptCenter.y - centerPointY) > 8) {
							movePicture(ptCenter.x, ptCenter.y, false);
						} else {
							preMatrix.set(savedMatrix);
						}
					}
					centerPointX = ptCenter.x;
					centerPointY = ptCenter.y;
					isMoving = true;
				} else {
					// Unzoomed, the move is only recorded, so release can decide whether it was a
					// swipe.
					mX = event.getX();
					mY = event.getY();
					isMoving = true;
				}
			} 
			break;
		case MotionEvent.ACTION_UP:
				// On freehand release a drawn stroke is committed and the XML saved at once,
				// whatever highQuality is. A draft that never set isMoving is dropped and the
				// release is treated as a tap.
				if(workMode==2){
					if(isMoving){
						mTyPath.lineTo(n_x, n_y);
						tuyaPaths.add(tuyaDraft);
						invalidate();
						savePhotoXML(mPathMap, tuyaPaths);
						mTyPath=null;
						isModified=true;
						StatService.onEvent(mContext, "tuya", cid, 1);
					}else{
						touch_up(n_x,n_y);
					}
				}else if((workMode != 1 && workMode != 2) || dragMode != 0){
					// For pan modes or a running pan gesture, an unzoomed drag in mode 0 longer
					// than 40 px in either axis switches photos. dragMode clears 300 ms later so a
					// trailing event is still treated as part of the gesture.
					mHandler.removeCallbacks(mRunnableUp);
					if (workMode == 0 && dragMode == 0 && !isZoomed()) {
						if (isMoving) {// 判断移动的距离足够大
							if ((Math.abs((mX) - mStartX) > TOUCH_TOLERANCE || Math
									.abs((mY) - mStartY) > TOUCH_TOLERANCE)) {
								float x1 = event.getX();
								float y1 = event.getY();
								boolean isSingle = false;
								if (event.getPointerCount() == 1)
									isSingle = true;
								switchPic(x1, y1, isSingle);
							}
						}
					}
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dragMode = 0;
						}
					}, 300);
				}else{
					// In label mode, doubleFinger picks the action: a normal release goes to
					// touch_up, 1 finishes a two-finger line and opens size input, and 2 and 3
					// step the state down.
					if (doubleFinger == 0) {
						lastXMove = event.getX();
						lastYMove = event.getY();
						touch_up(lastXMove, lastYMove);
					} else if (doubleFinger == 1) {
						isMoving = false;
						inputSize();
						doubleFinger = 2;
					} else if (doubleFinger == 2) {
						doubleFinger = 0;
					} else if (doubleFinger == 3) {
						doubleFinger = 2;
					}
				}
				// pageNumberView is notified after every release outside mode 3, through
				// tyCallback in freehand mode and callback otherwise.
				if (workMode != 3) {
					if(workMode==2){
						pageNumberView.tyCallback();
					}else{
						pageNumberView.callback();
					}
					
				}
			break;
		}
		// The base class handles clicks and long clicks too; because the view is long-clickable it
		// reports the event as handled.
		return super.onTouchEvent(event);
	}

	/**
	 * Loads the photo into m_Bitmap_dst after recycling the previous one. A photo with either side
	 * over MAX_LENGTH + 100 (1700 in picture mode) is downscaled and written back over the file at
	 * JPEG quality 80, unless isMeasureClarificaiton is set. Later loads then read the smaller
	 * file.
	 */
	void readImage(String file) {
		if (file == null)
			return;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		options.inJustDecodeBounds = false;
		// The old bitmap is recycled before decoding so both bitmaps are never in memory at once.
		if (m_Bitmap_dst != null) {
			m_Bitmap_dst.recycle();
			m_Bitmap_dst = null;
		}
		// Example: a 4000x3000 photo with MAX_LENGTH 1600 exceeds 1700, so it is replaced on disk
		// by the 1600x1200 version.
		if (options.outHeight > MAX_LENGTH + 100
				|| options.outWidth > MAX_LENGTH + 100) {
			if (!isMeasureClarificaiton) {
				Bitmap convertRes = decodeSampledBitmapFromStream(file);
				m_Bitmap_dst = convertRes;
				File tmp = new File(file);
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(tmp);
					convertRes.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
				
			}
		}
		// Smaller photos, and every photo in measure mode, decode at full size first.
		options.inSampleSize = 1;
		try {
			m_Bitmap_dst = BitmapFactory.decodeFile(mFile, options);
		} catch (OutOfMemoryError e) {
			// After an OutOfMemoryError one retry decodes at half size.
			options.inSampleSize = 2 * options.inSampleSize;
			m_Bitmap_dst = BitmapFactory.decodeFile(mFile, options);
		}

		return;
	}

	/**
	 * Removes the current photo from the list after it has been deleted and shows a neighbour.
	 * Example: [a,b,c] with b deleted gives [a,c] and shows a. With a deleted it gives [b,c] and
	 * shows b. When the list becomes empty nothing is loaded.
	 */
	public void refreshAfterDel() {
		if (mFiles != null) {
			int index = -1;
			for (int i = 0; i < mFiles.size(); i++) {
				if (mFiles.get(i).getAbsolutePath().compareToIgnoreCase(mFile) == 0) {
					index = i;
					break;
				}
			}
			// The index is found by a case-insensitive match, but the entry is removed only on an
			// exact path match, searching from the end.
			for (int i = mFiles.size() - 1; i >= 0; i--) {
				if (mFiles.get(i).getAbsolutePath().equals(mFile)) {
					mFiles.remove(i);
					break;
				}
			}
			
			if (mFiles.size() == 0) {
				index = -1;
			} else if (mFiles.size() == 1) {
				index = 0;
			} else if (mFiles.size() > 1&&index>0) {
				index --;
			} 
			if (index != -1) {
				mFile = mFiles.get(index).getAbsolutePath();
				mXMLFile = mFile.replace("jpg", "xml");
				getPathMapsFromXML();
				pageNumberView.show(index + 1, mFiles.size());
				isMoving=false;
				mDragPath.reset();
				readImage(mFile);
				initBitmap();
				currentStatus = STATUS_DRAW;
				invalidate();
			}
		}
	}

	/**
	 * Rotates (px,py) by ang radians. With isChLen it returns the rotated direction scaled to
	 * length dChl; otherwise both results stay 0. Example: (1,0), π/2 and dChl 5 give about (0,5).
	 */
	public double[] rotateVec(float px, float py, double ang, boolean isChLen,
							  double dChl) {
		double[] result = new double[2];
		double mx = px * Math.cos(ang) - py * Math.sin(ang);
		double my = px * Math.sin(ang) + py * Math.cos(ang);
		if (isChLen) {
			double dd = Math.sqrt(mx * mx + my * my);
			double dx = dChl * (mx / dd);
			double dy = dChl * (my / dd);
			result[0] = dx;
			result[1] = dy;
		}
		return result;
	}

	/**
	 * Saves the photo in one of three ways. Low quality: annotations are drawn into the bitmap and
	 * the JPEG overwritten. Mode 3 with edits in high quality: bitPaint is applied, the JPEG
	 * overwritten and the XML saved. Otherwise only the thumbnail and XML are written and the
	 * bitmap is freed. A missing or recycled bitmap does nothing.
	 */
	public void savePhoto(boolean freeMem) {
		if (m_Bitmap_dst == null || m_Bitmap_dst.isRecycled()) {
			return;
		}
		if (!highQuality) {
			// Canvas needs a mutable bitmap, so an immutable one is copied first, falling back to
			// the smaller RGB_565 format if ARGB_8888 fails.
			if (m_Bitmap_dst.isMutable() == false) {
				Log.d(TAG, "m_Bitmap_dst不可复制1");
				try {
					m_Bitmap_dst = m_Bitmap_dst.copy(Bitmap.Config.ARGB_8888,
							true);
				} catch (Error e) {
					Log.e(TAG, "内存不够了,低精度存盘!");
					m_Bitmap_dst = m_Bitmap_dst.copy(Bitmap.Config.RGB_565,
							true);
				}
			}
			// Drawing the bitmap onto itself through bitPaint applies that paint's effect to the
			// stored pixels.
			Canvas canvas = new Canvas(m_Bitmap_dst);
			if (bitPaint != null) {
				Matrix matrix = new Matrix();
				canvas.drawBitmap(m_Bitmap_dst, matrix, bitPaint);
			}
			reDrawBitmap(canvas, false, false);
			isModified = false;

			// The file is deleted and rewritten at quality 80, which also replaces the photo that
			// annotations were read from.
			File oriFile = new File(mFile);

			if (oriFile.exists()) {
				oriFile.delete();
			}

			try {
				FileOutputStream out = new FileOutputStream(oriFile);
				if (m_Bitmap_dst.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
					createThumbnail(); // 生成缩略图
					if (freeMem)
						m_Bitmap_dst.recycle();
				}
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With freeMem the annotations are cleared too, because they now live only in the
			// JPEG.
			if (freeMem)
				mPathMap.clear();
		} else if (workMode == 3 && isModified) {
			// This copy catches OutOfMemoryError only, while the first branch catches any Error.
			if (m_Bitmap_dst.isMutable() == false) {
				Log.d(TAG, "m_Bitmap_dst不可复制1");
				try {
					m_Bitmap_dst = m_Bitmap_dst.copy(
							Bitmap.Config.ARGB_8888, true);
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "内存不够了,低精度存盘!");
					m_Bitmap_dst = m_Bitmap_dst.copy(
							Bitmap.Config.RGB_565, true);
				}
			}
			Canvas canvas = new Canvas(m_Bitmap_dst);
			// Only bitPaint's effect goes into the JPEG here; annotations stay in the XML and are
			// drawn onto the thumbnail alone.
			canvas.drawBitmap(m_Bitmap_dst, new Matrix(), bitPaint);
			savePhotoXML(mPathMap, tuyaPaths);
			isModified = false;

			File oriFile = new File(mFile);

			if (oriFile.exists()) {
				oriFile.delete();
			}

			try {
				FileOutputStream out = new FileOutputStream(oriFile);
				if (m_Bitmap_dst.compress(Bitmap.CompressFormat.JPEG,
						80, out)) {
					saveThumbnail();
					if (freeMem)
						m_Bitmap_dst.recycle();
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Thumbnail first, while the bitmap is still valid, because the bitmap is always
			// recycled at the end of this branch.
			saveThumbnail();
			if (isModified) {
				savePhotoXML(mPathMap, tuyaPaths);
				isModified = false;
			}
			if (freeMem)
				mPathMap.clear();
			if (!m_Bitmap_dst.isRecycled()) {
				m_Bitmap_dst.recycle();
			}
		}
		// Restores screen paint sizes after any thumbnail drawing.
		initPaint();
	}

	/**
	 * Used as the paint for the bitmap in onDraw and when savePhoto applies it to the pixels.
	 */
	public void setBitPaint(Paint bitPaint) {
		this.bitPaint = bitPaint;
	}

	public void setModified() {
		isModified = true;
	}

	/**
	 * Sets the page indicator and shows the 1-based position of mFile in the list, or 1 if it
	 * isn't there. Nothing is shown without a list.
	 */
	public void setPNumber(PNumber pNumber) {
		pageNumberView = pNumber;
		int index = 1;
		if (mFiles != null && mFiles.size() > 0) {
			for (int i = 1; i <= mFiles.size(); i++) {
				String str = mFiles.get(i - 1).getAbsolutePath();
				if (mFile.equals(str)) {
					index = i;
					break;
				}
			}
			pageNumberView.show(index, mFiles.size());
		}
	}

	/**
	 * Selects the photo to show and loads its annotations, unless drawOrigine matches the room
	 * file name. The bitmap itself is loaded later, in onSizeChanged or onDraw.
	 */
	public void setPhoto(String file, String rId, String city, boolean isTemp,
			boolean isMeasureClarificaiton) {
		this.isMeasureClarificaiton = isMeasureClarificaiton;
		mFile = file;
		mRoomId = rId;
		cid = city;
		bIsTemp = isTemp;
		mXMLFile = mFile.replace("jpg", "xml");
		if (!drawOrigine())
			getPathMapsFromXML();
		
		YFConfig con = YFConfig.instance();
		boolean isHighQuality_overlay = con.getBoolean("SETTING_HIGHQUALITY", false);
		// In low-quality mode, loaded annotations lose their XML file and are marked modified, so
		// savePhoto draws them into the JPEG. Until then they exist only in memory.
		if(!isHighQuality_overlay&&mPathMap.size()>0){
			isModified = true;
			new File(mXMLFile).delete();
		}
	}

	public void setPointText() {
		inputText();
	}

	/**
	 * Switching mode cancels any drag in progress and leaves the current zoom as it is.
	 */
	public void setViewMode(int mode) {
		workMode = mode;
		dragMode = 0;
		isMoving = false;
		currentStatus = STATUS_DRAW;
	}

	public void setYfbdtts(YfbdTTS yfbdtts) {
		this.yfbdtts = yfbdtts;
	}

	public void setmFiles(List<File> mFiles) {
		this.mFiles = mFiles;
	}

	/**
	 * Shows the custom keyboard. Its callbacks build a line from the typed text, cancel the
	 * pending line, or toggle exttext. mContext must be an Activity.
	 */
	public void showCusKeyboard(boolean isSecondClick) {
		// On a second click a hidden or missing keyboard is dropped and the pending line cleared.
		// A visible one is replaced by a fresh keyboard.
		if(isSecondClick){//再次点击
			if(keyboard==null||!keyboard.isVisible()){
				keyboard = null;
				isMoving = false;
				invalidate();
				return;
			}
			keyboard = new YFAppKeyboard((Activity) mContext);
			keyboard.setDrawCallback(new YFAppKeyboard.DrawCallback() {
				@Override
				public void drawText(String text) {
					drawLine(text);
				}
				@Override
				public void cancel() {
					mDragPath.reset();
					isMoving = false;
					mStartX = mStartY = 0;
					invalidate();
				}
				@Override
				public void changeExtText(boolean isExText) {
					isExtText = isExText;
				}
			});
			keyboard.showKeyboard();
		}else{
			// Otherwise the existing keyboard is reused with its field cleared, so earlier input
			// doesn't carry over.
			if(keyboard==null){
				keyboard = new YFAppKeyboard((Activity) mContext);
				keyboard.setDrawCallback(new YFAppKeyboard.DrawCallback() {
					@Override
					public void drawText(String text) {
						drawLine(text);
					}
					@Override
					public void cancel() {
						mDragPath.reset();
						isMoving = false;
						mStartX = mStartY = 0;
						invalidate();
					}
					@Override
					public void changeExtText(boolean isExText) {
						isExtText = isExText;
					}
				});
				keyboard.showKeyboard();
			}else{
				keyboard.setEditNull();
				if(!keyboard.isVisible()){
					keyboard.showKeyboard();
				}
			}
		}
	}

	/**
	 * Starts a one-finger label-mode drag at the point clamped to the image. When an annotation is
	 * selected, it is hit-tested again to decide whether the drag moves it, or one of its ends, or
	 * whether the selection is dropped.
	 */
	public void touch_start(float x, float y) {
		Point pt = new Point((int) x, (int) y);
		pt = split(pt);
		mStartX = pt.x;
		mStartY = pt.y;
		mX = pt.x;
		mY = pt.y;
		mDragPath.reset();
		mDragPath.moveTo(mStartX, mStartY);
		isMoving = false;
		// Only the selected entry is tested here; picking another entry happens on release in
		// selectDrawing.
		if (currentSelected >= 0 && mPathMap.size() > currentSelected) {
			Point motionEventPoint = getPicturePoint(pt);
			PathMaps pathMaps = mPathMap.get(currentSelected);
			PathMaps.SelectNode selectNode = pathMaps.hitTest(new Point3d(
					motionEventPoint.x, motionEventPoint.y, 0),
					(viewWidth / (15.0f * totalRatio)));
			// A miss clears the selection, so the drag draws a new line. A hit in the same mode,
			// or in a mode of 0 or below, keeps the current mode.
			if (selectNode == null) {
				pathMaps.m_bCurrent = false;
				this.modeSelected = 0;
				currentSelected = -1;
			} else if ((modeSelected > 0 && selectNode.m_nMode == modeSelected)
					|| selectNode.m_nMode <= 0) {
				return;// no change.
			} else {
				modeSelected = selectNode.m_nMode;
			}
		}
	}

	/**
	 * Starts a two-finger line from the first finger to the second. These points are not clamped;
	 * later moves clamp them.
	 */
	public void touch_start(Point pt1, Point pt2) {
		Point pt = new Point(pt1.x, pt1.y);
		pt = offset(pt);
		mStartX = pt.x;
		mStartY = pt.y;
		pt.set(pt2.x, pt2.y);
		pt = offset(pt);
		mX = pt.x;
		mY = pt.y;
		mDragPath.reset();
		mDragPath.moveTo(mStartX, mStartY);
		mDragPath.lineTo(mX, mY);
	}

	/**
	 * Maps the bitmap's full bounds through mMatrix to get the image's on-screen rectangle,
	 * assuming no rotation, from the mapped top-left and bottom-right corners. It does nothing
	 * before calDisplayRect has created the rectangles.
	 */
	void transformRect() {
		if (m_displayImage == null)
			return;
		float pts[] = new float[8];
		pts[0] = m_bakdisplayImage.left;
		pts[1] = m_bakdisplayImage.top;
		pts[2] = m_bakdisplayImage.right;
		pts[3] = m_bakdisplayImage.top;
		pts[4] = m_bakdisplayImage.right;
		pts[5] = m_bakdisplayImage.bottom;
		pts[6] = m_bakdisplayImage.left;
		pts[7] = m_bakdisplayImage.bottom;
		// Only the top-left and bottom-right mapped corners are read; the other two come along
		// with the mapping.
		mMatrix.mapPoints(pts);
		m_displayImage.left = (int) pts[0];
		m_displayImage.top = (int) pts[1];
		m_displayImage.right = (int) pts[2];
		m_displayImage.bottom = (int) pts[5];
	}
	/**
	 * Scales about (x,y) relative to savedMatrix, not the last zoom. Callers have to copy the
	 * result into savedMatrix if the next step should build on it.
	 */
	void zoom(float x, float y, float scale) {
		preMatrix.set(savedMatrix);
		preMatrix.postScale(scale, scale, x, y);
		mMatrix.set(preMatrix);
		transformRect();
	}

	/**
	 * A freehand stroke: points in picture coordinates, a bounding box for quick hit rejection,
	 * and its own copy of the freehand paint, so colour and width survive changes to mTuPaint.
	 */
	public static class TuyaPath {
		public boolean m_bCurrent;
		public Paint paint;
		GExtents extents;
		public List<Point> ps = new ArrayList<Point>();

		public TuyaPath() {
			extents = new GExtents();
			m_bCurrent = false;
		}

		/**
		 * The bounding box grows with every point added, so hitTest works during drawing.
		 */
		public void addPoint(Point pt) {
			ps.add(pt);
			extents.addPoint(pt);
		}
		/**
		 * Recomputes the box from all points, starting from huge opposite sentinels so the first
		 * point sets it.
		 */
		public void calExtent(){
			extents.m_ptMin.set(1E+20, 1E+20, 1E+20);
			extents.m_ptMax.set(-1E+20, -1E+20, -1E+20);
			for(int i=0;i<ps.size();i++)
				extents.addPoint(ps.get(i));
		}
		/**
		 * Hit test in picture coordinates: the box enlarged by the tolerance rejects distant taps
		 * quickly. Each segment is then checked, and the first within tolerance returns mode 1
		 * with the tap's projection onto it.
		 */
		PathMaps.SelectNode hitTest(Point3d pt, double factor) {
			GExtents rect = new GExtents(extents.m_ptMin, extents.m_ptMax);
			rect.enlarge(factor, factor, 0);
			if (!rect.isPointIn(pt))
				return null;
			if(ps==null||ps.size()<=0){
				return null;
			}
			// A one-point stroke has no segments, so it can never be selected.
			for (int i = 0; i < ps.size() - 1; i++) {
				Point3d p0 = new Point3d(ps.get(i).x, ps.get(i).y, 0);
				Point3d p1 = new Point3d(ps.get(i + 1).x, ps.get(i + 1).y, 0);
				if (GGeFunc.IsPointOnLineSeg(pt, p0, p1, factor)) {
					Point3d ptVert = new Point3d();
					double para = GGeFunc.ProjectToLine(pt, p0, p1, ptVert);
					PathMaps.SelectNode retval = new PathMaps.SelectNode(1, para);
					return retval;
				}
			}
			return null; 
		}
		/**
		 * Keeps a two-point segment. The first call adds the end point and later calls move it,
		 * rebuilding the box from both points. A stroke with no points, or more than two, is left
		 * unchanged.
		 */
		public void lineTo(Point pt) {
			if (ps.size() == 1) {
				ps.add(pt);
				extents.addPoint(pt);
			} else if (ps.size() == 2) {
				ps.get(1).set(pt.x, pt.y);
				extents.m_ptMin.set(1e+20, 1e+20, 1e+20);
				extents.m_ptMax.set(-1e+20, -1e+20, -1e+20);
				extents.addPoint(ps.get(0));
				extents.addPoint(ps.get(1));
			}
		}
		/**
		 * Replaces the points with a closed five-point outline: first corner, (second x, first y),
		 * second corner, (first x, second y), and a copy of the first corner to close it.
		 */
		public void makeRect(Point pt1,Point pt2){
			ps.clear();
			ps.add(pt1);
			Point pt = new Point(pt2.x, pt1.y);
			ps.add(pt);
			ps.add(pt2);
			pt = new Point(pt1.x, pt2.y);
			ps.add(pt);
			ps.add(new Point(pt1.x,pt1.y));
			calExtent();
		}
		/**
		 * Shifts every point and the bounding box in place by (x,y) picture pixels; the box's z is
		 * set to 0.
		 */
		public void move(int x,int y){
			for(int i=0;i<ps.size();i++){
				Point pt = ps.get(i);
				ps.get(i).set(x+pt.x, y+pt.y);
			}
			extents.m_ptMin.set(extents.m_ptMin.getX()+x, extents.m_ptMin.getY()+y, 0);
			extents.m_ptMax.set(extents.m_ptMax.getX()+x, extents.m_ptMax.getY()+y, 0);
		}
	}

	/**
	 * Puts custom-keyboard keys into an EditText at the cursor. Negative codes insert fixed string
	 * resources, -1010 inserts "x" and -1009 inserts "/". Any other code inserts its character.
	 */
	class KeyListener implements KeyboardView.OnKeyboardActionListener {
		private EditText editText;

		public KeyListener(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeUp() {
		}

		/**
		 * Each key inserts at the start of the current selection, so typing into a selected range
		 * puts text before it.
		 */
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			System.out.println("primaryCode = " + primaryCode);
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();
			switch (primaryCode) {
			case -1109:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_20));
				break;
			case -1108:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_19));
				break;
			case -1107:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_18));
				break;
			case -1106:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_17));
				break;
			case -1105:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_16));
				break;
			case -1104:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_15));
				break;
			case -1103:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_14));
				break;
			case -1102:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_13));
				break;
			case -1100:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_6));
				break;
			case -1010:
				editable.insert(start, "x");
				break;
			case -1009:
				editable.insert(start, "/");
				break;
			case -1101:
				// 梁
				isClickLiang=true;
				// Key -1101 opens a dialog with three fields. isClickLiang stays true until it
				// closes, so setValueforEditText ignores outside input meanwhile.
				AlertDialog.Builder b = new AlertDialog.Builder(mContext);
				b.setTitle(mContext.getString(R.string.ModifyPhotoView_7));
				final AlertDialog dialog = b.create();
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.dialog_beam_column, null);
				final EditText et1 = (EditText) view
						.findViewById(R.id.liang_et_h1);
				final EditText et2 = (EditText) view
						.findViewById(R.id.liang_et_h2);
				final EditText et3 = (EditText) view
						.findViewById(R.id.liang_et_h3);
				Button btnOk = (Button) view.findViewById(R.id.liang_btn_ok);
				btnOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String h1Str = et1.getText().toString();
						String h2Str = et2.getText().toString();
						String h3Str = et3.getText().toString();
						// All three fields must be filled; an empty one gets focus and a toast,
						// and the dialog stays open.
						if (TextUtils.isEmpty(h1Str)) {
							et1.requestFocus();
							Toast.makeText(mContext, mContext.getString(R.string.ModifyPhotoView_8), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						if (TextUtils.isEmpty(h2Str)) {
							et2.requestFocus();
							Toast.makeText(mContext, mContext.getString(R.string.ModifyPhotoView_9), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						if (TextUtils.isEmpty(h3Str)) {
							et3.requestFocus();
							Toast.makeText(mContext, mContext.getString(R.string.ModifyPhotoView_10), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						StringBuffer sb = new StringBuffer(mContext.getString(R.string.ModifyPhotoView_11));
						// The inserted text is a string resource, the first field, another string
						// resource, then the second field minus the third. Example: "300" and
						// "120" give 180.
						int a = Integer.parseInt(h2Str);
						int b = Integer.parseInt(h3Str);
						int c = a - b;
						sb.append(h1Str)
								.append(mContext.getString(R.string.ModifyPhotoView_12)).append(c);
						editText.getText().insert(editText.getSelectionStart(),
								sb.toString());
						dialog.dismiss();
						isClickLiang=false;
					}
				});
				dialog.setView(view);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							dialog.dismiss();
							isClickLiang=false;
						}
						return false;
					}
				});
				dialog.show();
				break;
			default:
				editable.insert(start, Character.toString((char) primaryCode));
				break;
			}
		}
	}
	/**
	 * Creates a default paint on first request, so callers always get a non-null paint that onDraw
	 * and savePhoto will use.
	 */
	public Paint getBitPaint() {
		if(bitPaint==null){
			bitPaint = new Paint();
		}
		return bitPaint;
	}
}
