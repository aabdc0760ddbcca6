/*
 * Opens CaptureActivity with a target file inside a room directory and presses its buttons. It
 * then checks three things: the file on disk, what a freshly loaded RoomController lists for the
 * room, and the result the activity sets. Global.currentRoom is set before the camera opens.
 * SETTING_BURST chooses between one shot that ends the activity and a run of shots.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The in-app camera (Robolectric's camera shadow is the device) saves each shot where the caller asked and registers it in the room. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	private Application app;
	private YFConfig yf;
	private String fileName;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		yf = YFConfig.init(app);
		yf.put("userName", "10001");
		// The room is added under customer "20001" and made current. Its directory is created here
		// so the target file has a parent.
		Global.currentRoom = new RoomController("20001", false).addRoom(new NRoom("20261201090000", "主卧房", "主卧房", "65"));
		File dir = new File(FileUtil.getCuurentUserRoomPath() + "/20001/20261201090000");
		dir.mkdirs();
		fileName = new File(dir, "1765000000000.jpg").getPath();
	}

	private CaptureActivity open() {
		Intent start = new Intent(app, CaptureActivity.class).putExtra("fileName", fileName).putExtra("cid", "20001")
				.putExtra("isTemp", false).putExtra("isMeasureClarificaiton", false);
		return Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
	}

	/**
	 * A new controller is built on every call, so the list shows what was stored rather than the
	 * instance used in setUp.
	 */
	private List<NRoom.NFile> registered() {
		return new RoomController("20001", false).getRoomByRoomId("20261201090000").resource;
	}

	@Test
	public void aSingleShotIsSavedToTheGivenFileAndEndsTheCamera() {
		// With burst off, one press must save to fileName, register that path and finish with
		// RESULT_OK and hasTakePicture set to true.
		yf.putBoolean("SETTING_BURST", false);
		CaptureActivity a = open();
		a.findViewById(R.id.capture_btn_capture).performClick();
		assertTrue(new File(fileName).exists());
		assertEquals(fileName, registered().get(0).getPath());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("hasTakePicture", false));
	}

	@Test
	public void aBurstKeepsShootingAndRegistersEveryShot() {
		yf.putBoolean("SETTING_BURST", true);
		CaptureActivity a = open();
		a.findViewById(R.id.capture_btn_capture).performClick();
		a.findViewById(R.id.capture_btn_capture).performClick();
		assertTrue(!a.isFinishing());
		List<NRoom.NFile> files = registered();
		assertEquals(2, files.size());
		assertEquals(fileName, files.get(0).getPath());
		// Only the first shot uses the given file name. The second goes to another path in the
		// room, which must exist.
		assertTrue(new File(files.get(1).getPath()).exists());
		a.findViewById(R.id.capture_img_thumb).performClick();
		// The thumbnail ends the burst with result code 7 and hands back the path of the latest
		// shot.
		assertEquals(7, shadowOf(a).getResultCode());
		assertEquals(files.get(1).getPath(), shadowOf(a).getResultIntent().getStringExtra("filePath"));
	}

	@Test
	public void closingWithoutAShotCancels() {
		// SETTING_BURST is left as it is here. Closing before any shot must cancel and register
		// nothing.
		CaptureActivity a = open();
		a.findViewById(R.id.capture_btn_close).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals(0, registered().size());
	}
}
