/*
 * Process-wide holder of the scan camera. init must run before get returns anything; openDriver
 * binds the camera to a preview surface; requestPreviewFrame delivers one frame per call to a
 * handler. The framing rectangle is plain shared state that the screen sets and the overlay reads.
 */
package com.renlalio.common.qrcodescan.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera of the scan screen: opens it on the preview surface, hands single preview frames to
 * the decoder and keeps the framing rectangle that the viewfinder draws.
 */
public class CameraManager {
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Rect framingRect;

	/**
	 * Later calls are ignored, so the application context from the first call is kept.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * A square centred across the screen: its side is at most widthRatio of the screen width and
	 * heightRatio of its height; its top is at topRatio of the height.
	 */
	public Rect makeRect(float widthRatio, float heightRatio, float topRatio) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: a 1080 by 1920 screen with ratios 0.6, 0.6, 0.2 gives side min(648, 1152) =
		// 648, left (1080 - 648) / 2 = 216 and top 384.
		int side = (int) Math.min(dm.widthPixels * widthRatio, dm.heightPixels * heightRatio);
		int left = (dm.widthPixels - side) / 2;
		int top = (int) (dm.heightPixels * topRatio);
		return new Rect(left, top, left + side, top + side);
	}

	public void setFramingRect(Rect rect) {
		framingRect = rect;
	}

	public Rect getFramingRect() {
		return framingRect;
	}

	/**
	 * A second call keeps the first camera and surface. Camera.open() returns null when the device
	 * has no back-facing camera.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void stopPreview() {
		if (camera != null) {
			// The pending one-shot callback is cleared first, so no frame is delivered after
			// preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
		}
	}

	/**
	 * Sends the next preview frame to the handler as message "what": obj is the NV21 data, arg1
	 * and arg2 the width and height of the frame.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera == null) {
			return;
		}
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// The size is read when the frame arrives, so it matches the current preview
				// settings.
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
			}
		});
	}
}
