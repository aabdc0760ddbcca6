/*
 * Shows a live camera preview, decodes QR codes from it, and then does one of two things: it
 * returns the first decoded text to the caller, or, in continuous mode, it saves each scanned
 * image into the current room and keeps scanning. onResume opens the camera once the preview
 * surface exists. initCamera then builds a QrcodeHandler whose callbacks redraw the viewfinder and
 * pass results to handleDecode. onPause tears down the handler and closes the camera, so the next
 * resume rebuilds both.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.Result;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.CloudLibUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.common.YFConfig;
import com.renlalio.common.qrcodescan.camera.CameraManager;
import com.renlalio.common.qrcodescan.camera.EffectConfigurationManager;
import com.renlalio.common.qrcodescan.decoding.InactivityTimer;
import com.renlalio.common.qrcodescan.decoding.QrcodeHandler;
import com.renlalio.common.qrcodescan.view.ViewfinderView;

import java.io.File;
import java.io.IOException;

public class QrcodeActivity extends Activity {
	/**
	 * Set once the preview surface exists, so onResume can open the camera at once instead of
	 * waiting for surfaceCreated; surfaceDestroyed clears it.
	 */
	private boolean hasSurface;
	private ViewfinderView viewfinderView;
	/**
	 * Null whenever the camera is closed: onPause nulls it, and initCamera creates a new one only
	 * when it is null.
	 */
	private QrcodeHandler handler;
	private String barcodeBitmapPath;
	private InactivityTimer inactivityTimer;
	private EffectConfigurationManager effectConfigurationManager;
	
	private String cid;
	/**
	 * Used only in continuous mode, to add each saved image to the current room.
	 */
	private RoomController controller;
	private boolean isTemp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		// CameraManager must be initialized before setQrposition, which calls CameraManager.get().
		CameraManager.init(getApplication());
		setQrposition();
		effectConfigurationManager = new EffectConfigurationManager.Builder()
				.Build(this);
		barcodeBitmapPath = getIntent().getStringExtra("barcode_bitmap_path");
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		Button btnRtn = (Button) findViewById(R.id.button_back);
		btnRtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		
		cid = getIntent().getStringExtra("cid");
		// Defaults to true here when the caller passes no isTemp extra.
		isTemp = getIntent().getBooleanExtra("isTemp", true);
		
		controller = new RoomController(cid, isTemp);
	}

	@Override
	protected void onDestroy() {
		effectConfigurationManager.onActivityDestory();
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Decoding stops before the camera driver closes, and nulling the handler lets initCamera
		// build a fresh one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera reopens at once; otherwise opening waits
		// for surfaceCreated, and the flag there keeps it from opening twice.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {

				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					if (!hasSurface) {
						hasSurface = true;
						initCamera(holder);
					}
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					hasSurface = false;
				}
			});
			// Push buffers are the surface type older Android versions require for a camera
			// preview; newer versions set it themselves.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		effectConfigurationManager.onActivityResume();
	}

	/**
	 * Resets the inactivity timer and plays the beep and vibration. It then reads SINGLE_SCAN
	 * (default true) on every decode, so the mode can change between scans.
	 */
	public void handleDecode(Result result, String barcodeBitmapPath) {
		inactivityTimer.onActivity();
		String rawResult = result.getText();
		effectConfigurationManager.playBeepSoundAndVibrate();
		boolean singleScan = YFConfig.instance().getBoolean("SINGLE_SCAN", true);
		if(singleScan){
			singleShot(rawResult, barcodeBitmapPath);
		}else {
			continuousShot(rawResult, barcodeBitmapPath);
		}
	}
	
	/**
	 * The activity stays open, so scanning continues after each save. An empty result only shows a
	 * toast, and a null file from handleBarcodePhoto adds nothing to the room.
	 */
	private void continuousShot(String rawResult, String barcodeBitmapPath) {
		if (rawResult.equals("")) {
			Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
		}else{
			File image = CloudLibUtil.handleBarcodePhoto(rawResult, barcodeBitmapPath);
			if(image != null){
				Toast.makeText(this, "save success", Toast.LENGTH_SHORT).show();
				controller.addFile2Room(Global.currentRoom, image.getAbsolutePath(), false);
			}else{
				Toast.makeText(this, "save failed", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The activity finishes even when the text is empty. In that case no result was set, so the
	 * caller receives RESULT_CANCELED.
	 */
	private void singleShot(String rawResult, String barcodeBitmapPath) {
		if (rawResult.equals("")) {
			Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", rawResult);
			bundle.putString("barcode_bitmap_path", barcodeBitmapPath);
			resultIntent.putExtras(bundle);
			QrcodeActivity.this.setResult(RESULT_OK, resultIntent);
		}
		QrcodeActivity.this.finish();
	}

	/**
	 * If opening the camera throws, this returns without creating a handler, and no decoding
	 * happens until a later resume opens the camera.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new QrcodeHandler(this,
					new QrcodeHandler.DecodeStateListener() {
						@Override
						public void onDecodeStarted() {
							viewfinderView.drawViewfinder();
						}

						@Override
						public void onDecodeSucceeded(Result rawResult,
								String barcodeBitmapPath) {
							handleDecode(rawResult, barcodeBitmapPath);
						}
					}, viewfinderView);
		}
	}

	/**
	 * The framing rectangle is fixed once in onCreate from the orientation at that moment;
	 * landscape passes 0.85 as makeRect's first argument, portrait 0.7.
	 */
	private void setQrposition() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			CameraManager.get().setFramingRect(
					CameraManager.get().makeRect(0.85f, 0.7f, 0.2f));
		} else {
			CameraManager.get().setFramingRect(
					CameraManager.get().makeRect(0.7f, 0.7f, 0.2f));
		}
	}

}
