/*
 * Tests the QR scanner without a real camera. The scan helper opens QrcodeActivity, fires the
 * preview surface's callbacks so the camera starts, and hands the Robolectric camera one NV21
 * frame drawn by frame(). The SINGLE_SCAN flag decides whether the text is returned to the caller
 * or the picture is saved into Global.currentRoom. The last test reaches the scanner through a
 * room's long-press menu.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom;
import com.renlalio.cloudlib.utils.RoomHandler;
import com.renlalio.common.YFConfig;
import com.renlalio.common.qrcodescan.camera.CameraManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A QR code in the camera's preview is decoded: single mode returns its text, continuous mode keeps the picture in the room. */
@RunWith(RobolectricTestRunner.class)
public class QrcodeActivityTest {

	/**
	 * The scanned text. In continuous mode, the saved picture is named after its query part.
	 */
	private static final String TEXT = "http://127.0.0.1:8765/api/key_url_qrcode?room=12&brand=yf";

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Global.globalContext = app;
		YFConfig.init(app).put("userName", "10001");
	}

	@Test
	public void singleScanReturnsTheDecodedText() throws Exception {
		YFConfig.instance().putBoolean("SINGLE_SCAN", true);
		QrcodeActivity scan = scan();

		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		Intent result = shadowOf(scan).getResultIntent();
		assertEquals(TEXT, result.getStringExtra("result"));
		// Single mode also writes the decoded picture to a file and passes that file's path.
		assertTrue(new File(result.getStringExtra("barcode_bitmap_path")).length() > 0);
	}

	@Test
	public void continuousScanSavesThePictureIntoTheCurrentRoom() throws Exception {
		YFConfig.instance().putBoolean("SINGLE_SCAN", false);
		RoomController rooms = new RoomController("20001", false);
		Global.currentRoom = rooms.addRoom(new NRoom("20261201090000", "客厅", "", "65"));
		QrcodeActivity scan = scan();

		// In continuous mode, the screen stays open for the next code.
		assertFalse(scan.isFinishing());
		String saved = new RoomController("20001", false).getRoomByRoomId("20261201090000").resource.get(0).getPath();
		// The file name is the text's query part plus .jpg, and the file must not be empty.
		assertTrue(saved, saved.endsWith("/room=12&brand=yf.jpg") && new File(saved).length() > 0);
	}

	@Test
	public void aRoomsLongPressMenuScansAPictureIntoThatRoom() throws Exception {
		YFConfig.instance().putBoolean("SINGLE_SCAN", true);
		YFConfig.instance().putBoolean("MEASURE_CLARIFICATION", false);
		RoomHandler.getInstance(RuntimeEnvironment.getApplication(), "20001");
		new RoomController("20001", false).addRoom(new NRoom("20261202090000", "主卧", "", "65"));
		Intent list = new Intent(RuntimeEnvironment.getApplication(), RoomListActivity.class).putExtra("cid", "20001").putExtra("state", "");
		RoomListActivity rooms = Robolectric.buildActivity(RoomListActivity.class, list).setup().get();
		((ViewGroup) rooms.findViewById(R.id.roomlist_container)).getChildAt(0).performLongClick();
		// Item 2 of the room's long-press menu starts the scanner for a result, and that intent is
		// replayed into scan().
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent started = shadowOf(rooms).getNextStartedActivityForResult().intent;
		QrcodeActivity scan = scan(started);

		// Handing the scan's result back to the room list is what stores the picture in the
		// long-pressed room.
		shadowOf(rooms).receiveResult(started, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		String saved = new RoomController("20001", false).getRoomByRoomId("20261202090000").resource.get(0).getPath();
		assertTrue(saved, saved.endsWith("/room=12&brand=yf.jpg") && new File(saved).length() > 0);
	}

	private QrcodeActivity scan() throws Exception {
		return scan(new Intent(RuntimeEnvironment.getApplication(), QrcodeActivity.class).putExtra("cid", "20001").putExtra("isTemp", false));
	}

	/** Opens the scan screen, shows the camera a QR code and waits for the decoded result. */
	private QrcodeActivity scan(Intent start) throws Exception {
		QrcodeActivity scan = Robolectric.buildActivity(QrcodeActivity.class, start).setup().get();
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// The fake holder never creates a surface by itself, so each registered callback is told
		// that one was created, which starts the camera.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		// CameraManager keeps its open camera in a private field. The test reads it by reflection
		// so the frame can be pushed through the camera's shadow.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(TEXT, size.width, size.height));
		// Waits up to 100 rounds of 50 ms for the activity to finish or a toast to appear. It
		// asserts nothing, because each test checks the outcome itself.
		for (int i = 0; i < 100 && !scan.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return scan;
	}

	/** An NV21 preview frame showing the QR code of text in its middle. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// NV21 holds width×height luma bytes followed by half as many interleaved chroma bytes.
		// Filling everything with 128 leaves the chroma neutral, and the loop below overwrites the
		// luma.
		byte[] nv21 = new byte[width * height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		// The code takes three quarters of the shorter side. A 640 by 480 preview gives side 360,
		// left 140 and top 60, leaving a border.
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = x >= left && x < left + side && y >= top && y < top + side && qr.get(x - left, y - top);
				// Dark modules get luma 0 and everything else 255, so the code is black on white
				// inside a white margin.
				nv21[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}
}
