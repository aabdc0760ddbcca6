/*
 * Builds one customer with one room and one real JPEG file through TaskActivity.saveLocalCustomer
 * and RoomController. It then starts NetWorkListenerService for that customer and polls the status
 * stored for the room's first resource until it reaches RoomController.PS_FIRST. A sync request
 * sent straight to backend.Main afterwards must name the customer's zip, which shows that the
 * server kept the upload.
 */
package com.renlalio.cloudappyf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.renlalio.cloudappyf.MainApp;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** A customer's queued photo is uploaded in the background; the backend keeps it and offers it in its next sync reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class NetWorkListenerServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private backend.Main server;

	/**
	 * The server is started inside the test itself, because the URLs depend on the port it was
	 * given.
	 */
	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aQueuedPhotoIsUploadedAndMarked() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		server = backend.Main.start(0, tmp.newFolder("data"));
		String base = "http://127.0.0.1:" + server.port() + "/api/";
		YFConfig yf = YFConfig.instance();
		yf.put("userName", "10001");
		yf.put("usernm", "演示设计师");
		yf.put("userToken", backend.TestClient.demoToken(base));
		// These are positional format slots; %2$s is left out, and Java's Formatter ignores
		// arguments that no slot uses.
		String args = "?n=%1$s&cid=%3$s&rid=%4$s&rname=%5$s&rtype=%6$s&ver=%7$s&auth_token=%8$s";
		yf.put(Key.KEY_URL_UPLOAD_IMAGE, base + "key_url_upload_image" + args);
		yf.put(Key.KEY_URL_UPLOAD_CUSTOMER, base + "key_url_upload_customer");
		yf.put(Key.KEY_URL_UPLOAD_ROOM_LABEL, base + "key_url_upload_room_label");
		TaskActivity.saveLocalCustomer(Arrays.asList(new Customer("20001")));
		RoomController rooms = new RoomController("20001", false);
		NRoom room = rooms.addRoom(new NRoom("20261201090000", "客厅", "", "65"));
		// The photo goes under the current user's room path, in the customer's folder and then the
		// room's folder, matching the ids used above.
		File dir = new File(FileUtil.getCuurentUserRoomPath() + "/20001/20261201090000");
		dir.mkdirs();
		File photo = new File(dir, "p0.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 40 by 30 bitmap compressed to JPEG at quality 90 gives the upload a real,
			// non-empty image.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		rooms.addFile2Room(room, photo.getPath(), false);

		Intent start = new Intent().putExtra("cid", "20001").putExtra("cmnet", true);
		Robolectric.buildService(NetWorkListenerService.class, start).create().startCommand(0, 1);
		// Up to 200 rounds of 50 ms, about 10 seconds, idling before each sleep.
		for (int i = 0; i < 200 && !RoomController.PS_FIRST.equals(status()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		assertEquals(RoomController.PS_FIRST, status());
		// With ver=0, the reply for customer 20002's sibling 20001 must report SUCCESS and name
		// 20001_1.zip; the reply text itself becomes the failure message.
		String sync = backend.TestClient.get(base + "key_url_async?n=10001&cid=20001&ver=0");
		assertTrue(sync, sync.contains("SUCCESS") && sync.contains("20001_1.zip"));
	}

	/**
	 * Returns the status of the room's first resource, or null while the room cannot be found.
	 */
	private static String status() {
		// the upload thread rewrites the room list while this polls it: a half-written list reads as no room
		NRoom room = new RoomController("20001", false).getRoomByRoomId("20261201090000");
		return room == null ? null : room.resource.get(0).status;
	}
}
