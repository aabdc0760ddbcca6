/*
 * Shows the photos stored for one room as a wrapping row of thumbnails, led by a tile that opens
 * the camera, and returns the chosen photo's path to the caller. Tapping a thumbnail returns its
 * path at once, and a long press previews it in an overlay that a tap hides. A capture writes into
 * the room's directory at the path kept in fileName, which is saved across recreation.
 * onActivityResult then shrinks, crops and rotates the shot from its EXIF tag, rewrites it as JPEG
 * at the same path, registers it with the room and returns that path.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.AutoNextLineLinearlayout;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPhotoActivity extends BaseActivity {
	// 根据传来的拍摄组初始化
	String cid;
	/**
	 * Chooses the temp root instead of the user room path for new captures, and is passed to
	 * RoomController.
	 */
	boolean bIsTemp = false;
	String roomId;
	AutoNextLineLinearlayout autoNextLineLinearlayout;
	RoomController controller;
	/**
	 * Path the camera was asked to write to; onActivityResult needs it after the camera returns,
	 * so onSaveInstanceState keeps it.
	 */
	String fileName;
	/**
	 * Set only when the captured file was added to a room, and then reported to the caller as
	 * result "hasNew".
	 */
	boolean hasNew = false;
	/**
	 * Full-screen preview overlay filled by long presses and cleared by its own click listener.
	 */
	ImageView img_full_select;

	/**
	 * Decodes at one eighth of each side for thumbnails, so a 3264x2448 photo gives 408x306. Any
	 * exception returns null, which leaves the tile empty.
	 */
	private Bitmap createBitmap(String path) {
		Bitmap bitmap = null;
		Bitmap tmp = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Bounds-only pass; its result is discarded and only fills opts, which the second
			// decode reuses with inJustDecodeBounds turned off.
			opts.inJustDecodeBounds = true;
			tmp = BitmapFactory.decodeFile(path, opts);

			opts.inJustDecodeBounds = false;

			opts.inSampleSize = 8;
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * 加载之前添加的图片
	 */
	private void initData() {
		// The controller is kept in a field because onActivityResult uses the same instance to
		// look up the room and add the new file.
		controller = new RoomController(cid, bIsTemp);
		List<String> zimageDir = controller.getPhotosByRoomId(roomId);
		// Clears the layout so repeated calls rebuild the strip instead of appending to it.
		autoNextLineLinearlayout.removeAllViews();

		View v = LayoutInflater.from(this).inflate(
				R.layout.item_room_thumbnail_draw, null);
		ImageView thumbnail = (ImageView) v
				.findViewById(R.id.item_room_thumbnail_image);
		// The capture tile is always added first, so it stays even when the room has no photos.
		thumbnail.setImageResource(R.drawable.capture);
		thumbnail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 先保存数据，然后调用系统的拍摄功能
				String producePath = new StringBuffer(
						FileUtil.getCuurentUserRoomPath()).append("/").append(
						cid).append("/").append(roomId).toString();
				if (bIsTemp) {
					producePath = new StringBuffer(FileUtil.getTempRootPath())
							.append("/").append(cid).append("/").append(roomId)
							.toString();
				}

				File mDir = new File(producePath);
				if (!mDir.exists()) {
					mDir.mkdirs();
				}

				// Util.getPhotoName supplies the base name; the full path goes into fileName
				// before the camera starts so the result handler can find the file.
				File fileDir = new File(mDir, Util.getPhotoName() + ".jpg");
				fileName = new String(fileDir.getPath());
				// 启动系统程序拍摄图片
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(fileDir);
				intent.putExtra("android.intent.extra.videoQuality", 1);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Request code 1 is the only one onActivityResult handles.
				startActivityForResult(intent, 1);

			}
		});
		autoNextLineLinearlayout.addView(v);

		// Null or empty list calls showNoData and leaves only the capture tile.
		if (zimageDir == null || zimageDir.size() <= 0) {
			showNoData();
			return;
		}

		for (final String file : zimageDir) {
			int pos = file.lastIndexOf("/");
			String s = file.substring(pos + 1, file.length());
			// Files whose name contains ".xtd.jpg" are skipped and never shown.
			if (s.contains(".xtd.jpg")) {
				continue;
			}
			Bitmap mBitmap = createBitmap(file);

			View rootView = LayoutInflater.from(this).inflate(
					R.layout.item_room_thumbnail_draw, null);
			ImageView fileImageView = (ImageView) rootView
					.findViewById(R.id.item_room_thumbnail_image);
			fileImageView.setImageBitmap(mBitmap);
			fileImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent();
					// Result extras match those sent after a capture, so the caller handles both
					// paths the same way.
					intent.putExtra("InfoFile", file);
					intent.putExtra("InfoType", 1);
					intent.putExtra("BeCalled", 1);
					setResult(Activity.RESULT_OK, intent);
					SelectPhotoActivity.this.finish();
				}
			});
			fileImageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file, opts);

					opts.inJustDecodeBounds = false;

					// Preview decodes at half size, so a 3264x2448 file shows as 1632x1224.
					opts.inSampleSize = 2;
					Bitmap bitmap = BitmapFactory.decodeFile(file, opts);

					img_full_select.setImageBitmap(bitmap);
					img_full_select.setVisibility(View.VISIBLE);
					img_full_select.startAnimation(AnimationUtils
							.loadAnimation(SelectPhotoActivity.this,
									R.anim.load_photo));
					return true;
				}

			});
			autoNextLineLinearlayout.addView(rootView);
		}
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270. Any other value, a missing tag or an
	 * IOException gives 0, so no rotation is applied.
	 */
	private int readPictureDegree(String path) {
		int degree = 0;
		try {
			android.media.ExifInterface exifInterface = new android.media.ExifInterface(
					path);
			int orientation = exifInterface.getAttributeInt(
					android.media.ExifInterface.TAG_ORIENTATION,
					android.media.ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case android.media.ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case android.media.ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case android.media.ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 识别当前要的
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// If the camera wrote no file, nothing is set and the activity stays open.
			if (fileName != null && new File(fileName).exists()) {
				float degree = readPictureDegree(fileName);
				// 拍摄完成进行压缩，最后添加到图像库

				boolean bHiQuilty = YFConfig.instance().getBoolean(
						"SETTING_PICMODE", true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					if (Util.getRAM_TOTAL(this) <= 512L) {
						bHiQuilty = false;
					}
				}
				int w, h;
				if (bHiQuilty) {
					w = 1600;
					h = 1200;
				} else {
					w = 1024;
					h = 768;
				}
				// Overwrites the file in place; on failure it deletes the file, though the code
				// below still reports the path.
				resizeBitmap(fileName, w, h, degree);
				// 添加文件到现有库
				RoomController.Rooms.NRoom room = controller
						.getRoomByRoomId(roomId);
				// The file is added to a room only when the controller finds it; otherwise the
				// path is still returned without "hasNew".
				if (room != null) {
					// 添加到room对象
					controller.addFile2Room(room, fileName, false);
					hasNew = true;
				}

				Intent intentFill = new Intent();
				intentFill.putExtra("InfoFile", fileName);
				intentFill.putExtra("InfoType", 1);
				intentFill.putExtra("BeCalled", 1);
				if (hasNew) {
					intentFill.putExtra("result", "hasNew");
				}
				setResult(Activity.RESULT_OK, intentFill);
				SelectPhotoActivity.this.finish();
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before onCreate continues, because the camera result can reach a recreated
		// activity that lost its fields.
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}
		setContentView(R.layout.activity_select_photo);
		// 获取输入参数
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		bIsTemp = intent.getBooleanExtra("isTemp", false);
		roomId = intent.getStringExtra("roomId");
		autoNextLineLinearlayout = (AutoNextLineLinearlayout) findViewById(R.id.custome_gridview);

		img_full_select = (ImageView) findViewById(R.id.img_full_select);
		img_full_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				img_full_select.setVisibility(View.GONE);
				img_full_select.setImageBitmap(null);
			}
		});
		// 初始化相应的图库
		initData();
	}

	/**
	 * Grid adapter over a file array, with tiles 200 by 200 and the same tap and long-press
	 * actions as initData.
	 */
	class ImageAdapter extends BaseAdapter {

		File[] files;
		/**
		 * Keyed by position and never cleared, so every decoded thumbnail is held for the
		 * adapter's lifetime.
		 */
		Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

		public ImageAdapter(File[] files) {
			this.files = files;
		}

		private Bitmap createBitmap(int position) {
			if (bitmapCache.get(position) == null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(files[position].getAbsolutePath(),
						opts);

				opts.inJustDecodeBounds = false;

				// Sample size aims at about 200 pixels wide: a width of 3264 gives 16, so 204
				// wide. A result of 0 or less, as for images under 200 wide, falls back to 10.
				int inSampleSize = opts.outWidth / 200;
				if (inSampleSize <= 0) {
					inSampleSize = 10;
				}
				opts.inSampleSize = inSampleSize;

				Bitmap bitmap = BitmapFactory.decodeFile(files[position]
						.getAbsolutePath(), opts);
				bitmapCache.put(position, bitmap);
				return bitmap;
			}
			return bitmapCache.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(SelectPhotoActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// The view is its own tag, so a recycled convertView yields the same ImageView
				// with listeners already attached.
				imageView.setTag(imageView);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.putExtra("InfoFile", files[position]
								.getAbsolutePath());
						intent.putExtra("InfoType", 1);
						intent.putExtra("BeCalled", 1);
						setResult(Activity.RESULT_OK, intent);
						SelectPhotoActivity.this.finish();
					}
				});
				imageView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(files[position]
								.getAbsolutePath(), opts);

						opts.inJustDecodeBounds = false;

						opts.inSampleSize = 2;
						Bitmap bitmap = BitmapFactory.decodeFile(
								files[position].getAbsolutePath(), opts);

						img_full_select.setImageBitmap(bitmap);
						img_full_select.setVisibility(View.VISIBLE);
						img_full_select.startAnimation(AnimationUtils
								.loadAnimation(SelectPhotoActivity.this,
										R.anim.load_photo));
						return true;
					}

				});
			} else {
				imageView = (ImageView) convertView.getTag();
			}

			Bitmap bitmap = createBitmap(position);
			imageView.setImageBitmap(bitmap);
			return imageView;
		}

		@Override
		public int getCount() {
			return files.length;
		}

		@Override
		public Object getItem(int position) {
			return files[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	void showNoData() {

	}

	/**
	 * Reads bounds first, picks a sample size from the longer side against width and the shorter
	 * against height, then crops to width along the long side. For 3264x2448 at 1600x1200,
	 * round(2448/1200)=2 and round(3264/1600)=2, so it decodes 1632x1224. Then scale is 0.75, and
	 * extractThumbnail gives 1600x1200.
	 */
	public void resizeBitmap(String path, int width, int height, float degree) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		double scale = opts.outHeight / (opts.outWidth * 1.0);
		if (degree != 0) {
			if (degree == 90 || degree == 270) {
				double inverseScale = 1.0 / scale;
			}
		}

		// A square image matches neither branch, so inSampleSize keeps its default and decodes at
		// full size.
		if (opts.outHeight > opts.outWidth) {
			int sampleHeight = Math.round(opts.outHeight / (float) width); // round四舍五入
			int sampleWidth = Math.round(opts.outWidth / (float) height);
			if (sampleWidth > sampleHeight) {
				sampleHeight = sampleWidth;
			}
			opts.inSampleSize = sampleHeight;
		} else if (opts.outWidth > opts.outHeight) {
			int sampleHeight = Math.round(opts.outHeight / (float) height); // round四舍五入
			int sampleWidth = Math.round(opts.outWidth / (float) width);
			if (sampleWidth > sampleHeight) {
				sampleHeight = sampleWidth;
			}
			opts.inSampleSize = sampleHeight;
		}

		opts.inJustDecodeBounds = false; // 必须置false，才能加载出bitmap达到压缩图片
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

		if (bitmap == null) {
			// A second attempt at a fixed sample of 5 before giving up.
			opts.inSampleSize = 5;
			bitmap = BitmapFactory.decodeFile(path, opts);
		}

		if (bitmap == null) {
			// An undecodable file is deleted so it is not left behind unprocessed.
			new File(path).delete();
			Toast.makeText(this, getString(R.string.SelectPhotoActivity_0), Toast.LENGTH_LONG).show();
		} else {
			try {
				Bitmap retBmp = null;
				int tmpWidth = bitmap.getWidth();
				int tmpHeight = bitmap.getHeight();
				if (tmpWidth > tmpHeight) {
					if (tmpWidth != width) {
						double p = width * scale;

						retBmp = ThumbnailUtils.extractThumbnail(bitmap, width,
								(int) Math.round(p));
						bitmap.recycle();
						bitmap = null;
					} else {
						retBmp = bitmap.copy(Config.ARGB_8888, true);
						bitmap.recycle();
					}
				} else if (tmpHeight > tmpWidth) {
					if (tmpHeight != width) {
						// For portrait, scale is height over width: 2448x3264 decodes to
						// 1224x1632, p=1600/1.333=1200, so the result is 1200x1600.
						double p = width / scale;

						retBmp = ThumbnailUtils.extractThumbnail(bitmap,
								(int) Math.round(p), width);
						bitmap.recycle();
						bitmap = null;
					} else {
						retBmp = bitmap.copy(Config.ARGB_8888, true);
						bitmap.recycle();
					}

				} else {// 正方形，保持原样
					retBmp = bitmap.copy(Config.ARGB_8888, true);
					bitmap.recycle();
				}

				if (degree != 0) {
					// 根据旋转角度，生成旋转矩阵  
                    Matrix matrix = new Matrix();  
                    matrix.postRotate(degree,(float)retBmp.getWidth()/2,(float)retBmp.getHeight()/2);  
                    // 将原始图片按照旋转矩阵进行旋转，并得到新的图片  
                    Bitmap newBmp=Bitmap.createBitmap(retBmp, 0, 0, retBmp.getWidth(), retBmp.getHeight(), matrix, true);  
                    // createBitmap may return the source itself, so the source is only recycled
                    // when a new bitmap was made.
                    if(newBmp != retBmp){
                    	retBmp.recycle();
                    }
                    retBmp = newBmp;
				}
				savePhoto(retBmp, path);
			} catch (OutOfMemoryError e) {
				new File(path).delete();
				Toast.makeText(this, getString(R.string.SelectPhotoActivity_1), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Writes JPEG at quality 80 over the given path. The bitmap is recycled only when compress
	 * succeeds, and any exception is only printed.
	 */
	public void savePhoto(Bitmap bitmap, String path) {
		File f = new File(path);
		try {
			FileOutputStream out = new FileOutputStream(f);
			Boolean b = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			if (b) {
				bitmap.recycle();
				b = null;
			}

			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
