/*
 * Drives the scan loop between the main thread and a private decode thread. The constructor starts
 * preview and asks CameraManager for a frame, which arrives at decodeHandler as DECODE. The decode
 * thread posts DECODE_FAILED, which requests the next frame, or DECODE_SUCCEEDED, which tells the
 * listener and schedules RESTART after 1.5 seconds. CameraManager.init must have run, and
 * quitSynchronously stops the loop.
 */
package com.renlalio.common.qrcodescan.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renlalio.common.qrcodescan.camera.CameraManager;
import com.renlalio.common.qrcodescan.view.ViewfinderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs the scan: asks the camera for one preview frame at a time, decodes it on its own thread,
 * and on success saves the frame as a picture and tells the listener. It then scans on after a
 * pause, for the screen's continuous mode. The picture goes where the caller's
 * "barcode_bitmap_path" extra says, else into the cache folder.
 */
public class QrcodeHandler extends Handler {
	private static final String TAG = QrcodeHandler.class.getSimpleName();
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final int RESTART = 4;
	private static final long RESTART_DELAY_MS = 1500L;

	public interface DecodeStateListener {
		void onDecodeStarted();

		void onDecodeSucceeded(Result rawResult, String barcodeBitmapPath);
	}

	private final Activity activity;
	private final DecodeStateListener listener;
	private final String bitmapPath;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	/**
	 * Cleared only by quitSynchronously. Once false, every later message on this handler is
	 * dropped.
	 */
	private boolean running = true;

	public QrcodeHandler(Activity activity, DecodeStateListener listener, ViewfinderView viewfinderView) {
		this.activity = activity;
		this.listener = listener;
		String path = activity.getIntent().getStringExtra("barcode_bitmap_path");
		bitmapPath = path != null ? path : new File(activity.getCacheDir(), "qrcode.jpg").getPath();
		decodeThread = new HandlerThread("QrcodeDecode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message msg) {
		// Keeps late messages, such as a result posted just before quitting, from reaching the
		// listener or restarting the loop.
		if (!running) {
			return;
		}
		if (msg.what == DECODE_SUCCEEDED) {
			listener.onDecodeSucceeded((Result) msg.obj, bitmapPath);
			if (running && !activity.isFinishing()) {
				sendEmptyMessageDelayed(RESTART, RESTART_DELAY_MS);
			}
		} else if (msg.what == DECODE_FAILED) {
			// A failed frame is followed at once by a request for the next, so scanning goes on
			// until a code is read.
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		} else if (msg.what == RESTART) {
			restartPreviewAndDecode();
		}
	}

	private void restartPreviewAndDecode() {
		listener.onDecodeStarted();
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
	}

	/** Runs on the decode thread. */
	private void decode(byte[] data, int width, int height) {
		// The whole frame is the crop, with no offset. Only the leading width*height luminance
		// bytes of the NV21 data are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// Saved on the decode thread before the success message is posted, so the file is
			// written by the time the listener gets the path.
			saveSnapshot(source);
			obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} catch (ReaderException e) {
			sendEmptyMessage(DECODE_FAILED);
		} finally {
			reader.reset();
		}
	}

	private void saveSnapshot(PlanarYUVLuminanceSource source) {
		int width = source.getWidth();
		int height = source.getHeight();
		byte[] luminance = source.getMatrix();
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			// Copies the grey value into red, green and blue with full alpha; e.g. luminance 0x80
			// gives 0xff808080.
			pixels[i] = 0xff000000 | (luminance[i] & 0xff) * 0x010101;
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		File file = new File(bitmapPath);
		// Creates the folder if needed. A failed write is only logged, and the listener still
		// receives the path.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "snapshot not saved: " + e.getMessage());
		}
		bitmap.recycle();
	}

	public void quitSynchronously() {
		running = false;
		CameraManager.get().stopPreview();
		// The join waits at most half a second, so a frame being decoded may still post a message
		// afterwards. The running flag makes the handler drop it.
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// leave it to finish on its own
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(RESTART);
	}
}
