/*
 * Puts real photo files on disk for one room and drives PhotoListActivity against a local backend.
 * Photos are JPEGs registered through RoomController with a chosen status. Checks read the status
 * back through a new controller, so they see what was stored rather than the screen's own objects.
 * The delete test covers both the long-press path and the select-then-delete path.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A room's photo list: photos are deleted (uploaded ones through the backend) and audio notes recorded. */
@RunWith(RobolectricTestRunner.class)
public class PhotoListActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private backend.Main server;
	private RoomController controller;
	private RoomController.Rooms.NRoom room;

	@Before
	public void setUp() throws Exception {
		// The server runs on a free port with its data in a temporary folder for each test. The
		// token is fetched from it before the config is filled.
		server = backend.Main.start(0, tmp.newFolder("data"));
		String base = "http://127.0.0.1:" + server.port() + "/api/";
		String token = backend.TestClient.demoToken(base);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig config = YFConfig.init(RuntimeEnvironment.getApplication());
		config.put("userName", "10001");
		config.put("userToken", token);
		config.putBoolean("SETTING_USERCAM", false);
		// as Global.initConfig copies them, on the stand-in's port
		config.put(Key.KEY_URL_DELETERESRC, base + "key_url_deleteresrc");
		config.put(Key.KEY_URL_DELETERESRC_PAR, RuntimeEnvironment.getApplication().getString(R.string.key_url_deleteresrc_par));
		// Customer 20001 and room r1 must match the extras in open() and the folder photo() writes
		// to.
		controller = new RoomController("20001", false);
		room = controller.addRoom(new RoomController.Rooms.NRoom("r1", "客厅", "", "65"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String photo(String name, String status) throws Exception {
		File dir = new File(FileUtil.getCuurentUserRoomPath() + "/20001/r1");
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		// A 64 by 48 bitmap compressed to JPEG at quality 80 gives a small, valid image for the
		// thumbnail to load.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		controller.addFile2Room(room, f.getAbsolutePath(), false);
		// The status set here decides which delete path the photo takes later.
		controller.setPhotoStatus(f.getAbsolutePath(), status);
		return f.getAbsolutePath();
	}

	private PhotoListActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class);
		intent.putExtra("cid", "20001");
		intent.putExtra("roomId", "r1");
		intent.putExtra("roomName", "客厅");
		intent.putExtra("roomType", "65");
		return Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
	}

	private String status(String path) {
		// A new controller reads the saved room, so this returns the stored status. It returns
		// null when the path is no longer in the room.
		for (RoomController.Rooms.NRoom.NFile f : new RoomController("20001", false).getRoomByRoomId("r1").resource) {
			if (f.getPath().equals(path)) {
				return f.status;
			}
		}
		return null;
	}

	@Test
	public void aLocalPhotoIsDeletedAtOnceAndAnUploadedOneAfterTheBackendAgrees() throws Exception {
		String a = photo("a.jpg", RoomController.PS_FIRST);
		String b = photo("b.jpg", RoomController.PS_UNUPLOAD);
		String c = photo("c.jpg", RoomController.PS_FIRST);
		PhotoListActivity activity = open();
		ViewGroup photos = (ViewGroup) activity.findViewById(R.id.photolist_container);
		// Thumbnails follow the order the photos were added, so child 1 is b.
		assertEquals(3, photos.getChildCount());

		// b was never uploaded, so a long press and a confirm remove it at once and mark it
		// PS_UNUPLOAD_DELETE.
		photos.getChildAt(1).findViewById(R.id.item_room_thumbnail_image).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, photos.getChildCount());
		assertEquals(RoomController.PS_UNUPLOAD_DELETE, status(b));

		((Header) activity.findViewById(R.id.header)).getRightButton().performClick();
		// With b gone, child 0 is a. It is selected, then deleted through the delete button and
		// the custom dialog's ok button.
		photos.getChildAt(0).findViewById(R.id.item_room_thumbnail_image).performClick();
		activity.findViewById(R.id.photolist_btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		// The backend call finishes off the main thread. The loop idles every 10 ms for up to ten
		// seconds, until a child disappears.
		long end = System.nanoTime() + 10000000000L;
		while (photos.getChildCount() == 2 && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, photos.getChildCount());
		assertEquals(c, ((PhotoListActivity.Ext) photos.getChildAt(0).findViewById(R.id.item_room_thumbnail_image).getTag()).getPath());
		// a is marked PS_UPLOAD_DELETE once the backend has agreed, and c keeps PS_FIRST.
		assertEquals(RoomController.PS_UPLOAD_DELETE, status(a));
		assertEquals(RoomController.PS_FIRST, status(c));
	}

	@Test
	public void anAudioNoteIsKeptOnlyWhenLongerThanFiveSeconds() throws Exception {
		PhotoListActivity activity = open();
		ViewGroup records = (ViewGroup) activity.findViewById(R.id.recordlist_container);

		activity.findViewById(R.id.photolist_btn_record).performClick();
		// Sleeping 5.1 s of real time puts the first recording just over the five-second minimum.
		Thread.sleep(5100);
		ShadowDialog.getLatestDialog().findViewById(R.id.record_stop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, records.getChildCount());
		assertEquals("录音已保存", ShadowToast.getTextOfLatestToast());
		// Each saved note is a row tagged with the path of its .amr file.
		assertTrue(((String) records.getChildAt(0).getTag()).endsWith(".amr"));

		activity.findViewById(R.id.photolist_btn_record).performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		// Stopped at once, the second recording is too short: no row is added and its dialog
		// closes.
		second.findViewById(R.id.record_stop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, records.getChildCount());
		assertEquals("录音时间太短，未保存", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isShowing());
	}
}
