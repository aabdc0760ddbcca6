/*
 * Camera screen on the android.hardware.Camera API. The camera is opened in onResume and released
 * in onPause, and the preview starts only once both the camera and the surface exist, whichever
 * comes last. A shutter tap takes one picture at a time. onPictureTaken writes the JPEG and
 * registers it with the room, then either ends the screen for a single shot or shows a thumbnail
 * and restarts the preview in burst mode. Every exit except the thumbnail tap goes through
 * finishCapture, so the result reports whether anything was taken.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.common.YFConfig;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用内相机。第一张存到调用方给的 fileName，连拍（SETTING_BURST）时后面的存为同一文件夹里的
 * “名字_序号.jpg”；每张都登记到当前房间（Global.currentRoom）。单拍拍完即返回，连拍按关闭或返回键结束。
 * 结果：拍过照为 RESULT_OK，带 hasTakePicture 和 isMeasureClarificaiton；点缩略图为 7，带最后一张的 filePath。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
		Camera.PictureCallback {
	/**
	 * A custom code distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
	 * request to edit the last picture from a finished capture.
	 */
	private static final int RESULT_EDIT_LAST = 7;
	private Camera camera;
	private SurfaceHolder holder;
	private boolean surfaceReady;
	private String fileName;
	private String cid;
	private boolean isTemp;
	private boolean burst;
	private int count;
	private String lastPath;
	private ImageView thumb;
	/**
	 * Set while a takePicture call is pending, so a second shutter tap cannot start another shot
	 * before the first picture arrives.
	 */
	private boolean taking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		Intent intent = getIntent();
		fileName = intent.getStringExtra("fileName");
		cid = intent.getStringExtra("cid");
		isTemp = intent.getBooleanExtra("isTemp", false);
		// Burst is the default when the setting was never saved.
		burst = YFConfig.instance().getBoolean("SETTING_BURST", true);

		SurfaceView surfaceView = new SurfaceView(this);
		((FrameLayout) findViewById(R.id.camera_surface_container)).addView(surfaceView);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		findViewById(R.id.capture_btn_capture).setOnClickListener(this);
		findViewById(R.id.capture_btn_close).setOnClickListener(this);
		thumb = (ImageView) findViewById(R.id.capture_img_thumb);
		thumb.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			t(getString(R.string.CaptureActivity_0));
			finishCapture();
			return;
		}
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			// The pending-picture flag is cleared along with the camera, so the shutter works
			// again after resume.
			taking = false;
		}
	}

	private void startPreview() {
		// Called from both onResume and surfaceCreated, so whichever of the two runs second
		// actually starts the preview.
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			le(getClass().getSimpleName(), e.getLocalizedMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Until the next surfaceCreated, startPreview returns without doing anything.
		surfaceReady = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.capture_btn_capture) {
			if (camera != null && !taking) {
				taking = true;
				camera.takePicture(null, null, this);
			}
		} else if (v.getId() == R.id.capture_btn_close) {
			finishCapture();
		} else if (v.getId() == R.id.capture_img_thumb && lastPath != null) {
			setResult(RESULT_EDIT_LAST, new Intent().putExtra("filePath", lastPath));
			finish();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera c) {
		taking = false;
		// The first picture uses fileName itself and later ones insert _count before the
		// extension, giving room.jpg, room_1.jpg, room_2.jpg. fileName must end in .jpg, because
		// the last four characters are cut off.
		String path = count == 0 ? fileName
				: fileName.substring(0, fileName.length() - ".jpg".length()) + "_" + count + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
		} catch (IOException e) {
			t(getString(R.string.CaptureActivity_1));
			// After a failed write, count and lastPath stay as they were and the room is not
			// updated.
			return;
		}
		if (Global.currentRoom != null) {
			// A controller is built per picture from cid and isTemp, and the file is added only if
			// the current room's id is found through it.
			RoomController controller = new RoomController(cid, isTemp);
			RoomController.Rooms.NRoom room = controller.getRoomByRoomId(Global.currentRoom.room_id);
			if (room != null) {
				controller.addFile2Room(room, path, false);
			}
		}
		count++;
		lastPath = path;
		if (!burst) {
			finishCapture();
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decoding at one eighth of each dimension keeps the thumbnail small; a 4000x3000 shot
		// gives about 500x375.
		opts.inSampleSize = 8;
		thumb.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, opts));
		if (camera != null) {
			// The camera stops its preview after takePicture, so burst mode restarts it for the
			// next shot.
			camera.startPreview();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through finishCapture, so the result still reports any pictures taken.
		finishCapture();
	}

	private void finishCapture() {
		Intent data = new Intent();
		data.putExtra("hasTakePicture", count > 0);
		data.putExtra("isMeasureClarificaiton", getIntent().getBooleanExtra("isMeasureClarificaiton", false));
		// The result is RESULT_OK only when something was saved. The extras are sent either way,
		// and isMeasureClarificaiton is passed back exactly as it came in.
		setResult(count > 0 ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}
}
