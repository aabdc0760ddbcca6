/*
 * Runs RoomListActivity under Robolectric against a real on-disk room index for one customer. Each
 * test seeds rooms and photo files through RoomController, starts the activity with the customer's
 * extras, then acts on its rows, dialogs, popup menu or returned results. It reads the index back
 * with a fresh controller to check what was stored. setUp must run first: it mounts external
 * storage, points Global and YFConfig at the test application, sets the user name, and prepares
 * RoomHandler before any type lookup. Backend tests start a local server, point one config URL at
 * it, and tearDown stops it; work that finishes later is awaited by pumping the main looper.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.drawing.DrawRoom;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom;
import com.renlalio.cloudlib.utils.RoomHandler;
import com.renlalio.cloudlib.view.ActionItem;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A customer's rooms: the list, adding, renaming, deleting, photos, drawing, the "more" menu and uploading. */
@RunWith(RobolectricTestRunner.class)
public class RoomListActivityTest {
	/**
	 * Gives each backend test a fresh data directory for its server, removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Customer id for every non-temporary room here; it is also the folder name under the user's
	 * room path, which makes the expected paths below predictable.
	 */
	private static final String CID = "20001";
	private Application app;
	private YFConfig yf;
	/**
	 * Set only by the tests that start the backend, and null in all the others.
	 */
	private backend.Main server;

	@Before
	public void setUp() {
		// Rooms, photos, zips and tag files are all real files under FileUtil's paths, so storage
		// must read as mounted before anything builds or writes a path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		Global.globalContext = app;
		yf = YFConfig.init(app);
		Global.putConfig(app, null);
		yf.put("userName", "10001");
		// Off by default so the index starts empty; the measure-clarification test turns it on
		// before opening the activity.
		yf.putBoolean("MEASURE_CLARIFICATION", false);
		// Must come before room(), which resolves each type through RoomHandler.map.
		RoomHandler.getInstance(app, CID);
	}

	@After
	public void tearDown() {
		// The null check is needed because most tests never start a server.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Resolves to <room path>/<CID>/<rid>, the folder the tests compare against camera file names,
	 * the drawing save path and moved photos.
	 */
	private String roomDir(String rid) {
		return FileUtil.getCuurentUserRoomPath() + "/" + CID + "/" + rid;
	}

	/** A room of the index with the given photos (files on disk), the first n of them uploaded. */
	private NRoom room(String rid, String name, String type, int photos, int uploaded) throws Exception {
		// false opens the regular customer's index; the temporary-customer tests pass true with a
		// temporary id.
		RoomController c = new RoomController(CID, false);
		// The map lookup supplies the room's style from its type, and addRoom's returned room is
		// the one that photos are attached to.
		NRoom r = c.addRoom(new NRoom(rid, name, RoomHandler.map.get(type), type));
		new File(roomDir(rid)).mkdirs();
		// For example, room(rid, name, "65", 2, 1) writes p0.jpg and p1.jpg and marks only p0 as
		// PS_FIRST, so the row reads "1/2".
		for (int i = 0; i < photos; i++) {
			String p = roomDir(rid) + "/p" + i + ".jpg";
			try (FileOutputStream out = new FileOutputStream(p)) {
				// The content only has to make each file exist with some bytes; nothing reads it
				// back.
				out.write(("photo " + i).getBytes());
			}
			c.addFile2Room(r, p, false);
			if (i < uploaded) {
				c.setPhotoStatus(p, RoomController.PS_FIRST);
			}
		}
		return r;
	}

	/**
	 * setup() runs the activity through create, start and resume, so the rows already exist when
	 * the caller looks. The name and mobile extras later appear in the send-to-PC zip name and in
	 * the contacts entry.
	 */
	private RoomListActivity open() {
		Intent start = new Intent(app, RoomListActivity.class).putExtra("cid", CID).putExtra("cname", "张先生")
				.putExtra("mobile", "13800000001").putExtra("addr", "北京市朝阳区建国路1号").putExtra("state", "待量房");
		return Robolectric.buildActivity(RoomListActivity.class, start).setup().get();
	}

	private NRoom stored(String rid) {
		// A new controller on every call re-reads the index instead of reusing one built before
		// the action under test.
		return new RoomController(CID, false).getRoomByRoomId(rid);
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, about five seconds, and idles the main looper each
	 * round so callbacks posted by background work can run.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The last idle runs even on timeout, and waitFor never throws, so a condition that never
		// came true fails at the caller's own assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the header's "more" popup and clicks the entry whose ActionItem title matches.
	 */
	private void clickMenu(RoomListActivity a, String title) {
		a.findViewById(R.id.wx_head_more).performClick();
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((ActionItem) list.getAdapter().getItem(i)).mTitle)) {
				// The position doubles as the row id because the list only needs some id for the
				// click.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// An unknown title fails the test here rather than silently doing nothing.
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void listsTheNormalRoomsWithTheirUploadedAndTotalPhotos() throws Exception {
		// Two rooms: the first has 1 of 2 photos uploaded, and the second is deleted below.
		room("20261201090000", "主卧房", "65", 2, 1);
		room("20261201090001", "书房", "68", 1, 0);
		RoomController c = new RoomController(CID, false);
		// The deleted room must be left out of the list, which leaves a single row.
		c.deleteRoom(c.getRoomByRoomId("20261201090001"));
		LinearLayout list = (LinearLayout) open().findViewById(R.id.roomlist_container);
		assertEquals(1, list.getChildCount());
		assertEquals("主卧房", ((TextView) list.getChildAt(0).findViewById(R.id.item_roomlist_roomname)).getText().toString());
		// The status is uploaded over total photos: p0 of p0 and p1 gives "1/2".
		assertEquals("1/2", ((TextView) list.getChildAt(0).findViewById(R.id.item_roomlist_photostatus)).getText().toString());
	}

	@Test
	public void aCustomerWithoutRoomsShowsTheEmptyView() {
		RoomListActivity a = open();
		// With no rooms the empty view shows, and the row container is removed from layout as well
		// as left empty.
		assertEquals(View.VISIBLE, a.findViewById(R.id.roomlist_nodata).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.roomlist_container).getVisibility());
	}

	@Test
	public void anAddedRoomOfTheChosenTypeIsSavedAndTheCameraOpens() {
		RoomListActivity a = open();
		// The add button opens a dialog listing room types; choosing position 2 is expected to
		// save a room named 儿童房 with type "67".
		a.findViewById(R.id.roomlist_btn_addroom).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_room_list);
		types.performItemClick(null, 2, 2);
		// The index was empty, so the new room is the first entry.
		NRoom added = new RoomController(CID, false).getRooms().nRooms.get(0);
		assertEquals("儿童房", added.room_name);
		assertEquals("67", added.room_type);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
		// The camera is opened right away and writes its file inside the new room's folder.
		assertTrue(camera.getStringExtra("fileName").startsWith(roomDir(added.room_id) + "/"));
	}

	@Test
	public void aRoomIsRenamedAndGivenAnotherType() throws Exception {
		room("20261201090000", "主卧房", "65", 0, 0);
		RoomListActivity a = open();
		View row = ((LinearLayout) a.findViewById(R.id.roomlist_container)).getChildAt(0);
		// A long press opens an item dialog: item 1 edits the room and item 0 deletes it.
		row.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		Spinner type = (Spinner) edit.findViewById(R.id.dialog_room_type);
		// The type spinner starts on the room's current type.
		assertEquals("主卧房", type.getSelectedItem().toString());
		// Idling before and after the change lets the spinner's selection callback run, and that
		// callback replaces the name with the new type's default, 书房.
		shadowOf(Looper.getMainLooper()).idle();
		type.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		EditText name = (EditText) edit.findViewById(R.id.dialog_room_name);
		assertEquals("书房", name.getText().toString());
		name.setText("北书房");
		// In this dialog the negative button saves.
		edit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		NRoom r = stored("20261201090000");
		assertEquals("北书房", r.room_name);
		assertEquals("68", r.room_type);
		// The style follows the chosen type's label, while the name keeps what was typed.
		assertEquals("书房", r.room_style);
		// The row fetched before the edit shows the new name, so the existing row view is updated
		// rather than replaced.
		assertEquals("北书房", ((TextView) row.findViewById(R.id.item_roomlist_roomname)).getText().toString());
	}

	@Test
	public void anEmptyNameIsRefusedAndTheDialogStays() throws Exception {
		room("20261201090000", "主卧房", "65", 0, 0);
		RoomListActivity a = open();
		((LinearLayout) a.findViewById(R.id.roomlist_container)).getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.dialog_room_name)).setText(" ");
		// The name set just above is a single space; it counts as empty, so the text is trimmed
		// before the check.
		edit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The refused save leaves the dialog open and the stored name unchanged.
		assertTrue(edit.isShowing());
		assertEquals("主卧房", stored("20261201090000").room_name);
	}

	@Test
	public void aRoomWithoutUploadsIsDeletedLocally() throws Exception {
		room("20261201090000", "主卧房", "65", 1, 0);
		RoomListActivity a = open();
		((LinearLayout) a.findViewById(R.id.roomlist_container)).getChildAt(0).performLongClick();
		// Item 0 deletes. With no uploaded photo the deletion happens locally at once: the room is
		// marked "1", its photo PS_UNUPLOAD_DELETE, and the list falls back to the empty view.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		NRoom r = stored("20261201090000");
		assertEquals("1", r.room_status);
		assertEquals(RoomController.PS_UNUPLOAD_DELETE, r.resource.get(0).status);
		assertEquals(View.VISIBLE, a.findViewById(R.id.roomlist_nodata).getVisibility());
	}

	@Test
	public void aRoomWithUploadedPhotosIsDeletedOnlyAfterTheBackendAgrees() throws Exception {
		// Port 0 lets the server take a free port, which port() then reports.
		server = backend.Main.start(0, tmp.newFolder("data"));
		String base = "http://127.0.0.1:" + server.port() + "/api/";
		// The token of the backend's demo account becomes the user's token, so the delete request
		// is accepted.
		String token = backend.TestClient.demoToken(base);
		yf.put("userToken", token);
		// Sends the delete request to the local server instead of the configured one.
		yf.put(Key.KEY_URL_REQDELETEROOM, base + "key_url_reqdeleteroom");
		// One of the two photos is uploaded, so this deletion has to go through the backend.
		room("20261201090000", "主卧房", "65", 2, 1);
		RoomListActivity a = open();
		((LinearLayout) a.findViewById(R.id.roomlist_container)).getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Right after the click the room is still "0": the local mark waits for the server's
		// answer.
		assertEquals("0", stored("20261201090000").room_status);
		waitFor(() -> "1".equals(stored("20261201090000").room_status));
		NRoom r = stored("20261201090000");
		assertEquals("1", r.room_status);
		// The uploaded photo becomes PS_UPLOAD_DELETE, not the local-only PS_UNUPLOAD_DELETE.
		assertEquals(RoomController.PS_UPLOAD_DELETE, r.resource.get(0).status);
	}

	@Test
	public void aRowOpensTheRoomsPhotosAndItsDrawing() throws Exception {
		room("20261201090000", "主卧房", "65", 0, 0);
		RoomListActivity a = open();
		View row = ((LinearLayout) a.findViewById(R.id.roomlist_container)).getChildAt(0);
		// A plain click on the row opens the room's photos, passing the id and the type as
		// strings.
		row.performClick();
		Intent photos = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoListActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("20261201090000", photos.getStringExtra("roomId"));
		assertEquals("65", photos.getStringExtra("roomType"));
		// The row's create_scheme button opens DrawRoom with the type as an int, the room folder
		// as save path and "<rid>.xtd" as the file name.
		row.findViewById(R.id.create_scheme).performClick();
		Intent drawing = shadowOf(a).getNextStartedActivity();
		assertEquals(DrawRoom.class.getName(), drawing.getComponent().getClassName());
		assertEquals(65, drawing.getIntExtra("RoomType", 0));
		assertEquals(roomDir("20261201090000"), drawing.getStringExtra("SavePath"));
		assertEquals("20261201090000.xtd", drawing.getStringExtra("OpenFile"));

		// a drawing saved there counts in the row, once however often it is saved
		DrawRoom d = Robolectric.buildActivity(DrawRoom.class, drawing).setup().get();
		// Draws a rectangular room and exits twice, so the drawing is saved twice.
		d.findViewById(R.id.btn_rect_room).performClick();
		d.findViewById(R.id.btn_exit).performClick();
		d.findViewById(R.id.btn_exit).performClick();
		// Hands DrawRoom's result intent back to the list as the result of the request that
		// started it.
		shadowOf(a).receiveResult(drawing, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		// The row is looked up again after the result is handled.
		row = ((LinearLayout) a.findViewById(R.id.roomlist_container)).getChildAt(0);
		// The saved drawing counts as one resource that is not uploaded, so the row reads "0/1",
		// and its path is the room folder plus the file name.
		assertEquals("0/1", ((TextView) row.findViewById(R.id.item_roomlist_photostatus)).getText().toString());
		assertEquals(roomDir("20261201090000") + "/20261201090000.xtd", stored("20261201090000").resource.get(0).getPath());
	}

	@Test
	public void theMeasureClarificationRoomTakesItsPhotosInTheAppCamera() throws Exception {
		// Set before opening, so the activity creates this room itself; the index is otherwise
		// empty, which makes it the first room, of type "80".
		yf.putBoolean("MEASURE_CLARIFICATION", true);
		RoomListActivity a = open();
		NRoom clar = new RoomController(CID, false).getRooms().nRooms.get(0);
		assertEquals("80", clar.room_type);
		View row = ((LinearLayout) a.findViewById(R.id.roomlist_container)).getChildAt(0);
		// The capture button on the row goes to the in-app camera with the measure-clarification
		// extra set.
		row.findViewById(R.id.item_roomlist_capture).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertTrue(camera.getBooleanExtra("isMeasureClarificaiton", false));
		// Runs the real CaptureActivity with that intent, takes one picture and closes; its result
		// code and intent go back to the list.
		CaptureActivity cap = Robolectric.buildActivity(CaptureActivity.class, camera).setup().get();
		cap.findViewById(R.id.capture_btn_capture).performClick();
		cap.findViewById(R.id.capture_btn_close).performClick();
		shadowOf(a).receiveResult(camera, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		// The shot is registered at exactly the fileName the list chose, and the row then shows
		// "0/1".
		assertEquals(camera.getStringExtra("fileName"), stored(clar.room_id).resource.get(0).getPath());
		row = ((LinearLayout) a.findViewById(R.id.roomlist_container)).getChildAt(0);
		assertEquals("0/1", ((TextView) row.findViewById(R.id.item_roomlist_photostatus)).getText().toString());
	}

	@Test
	public void aSystemCameraPhotoIsRegisteredAndABurstTakesTheNext() throws Exception {
		// With this setting false, the capture button uses the system camera's
		// ACTION_IMAGE_CAPTURE.
		yf.putBoolean("SETTING_USERCAM", false);
		// Starting the system camera calls into the media store, so MediaScanner is registered
		// under its authority.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		room("20261201090000", "主卧房", "65", 0, 0);
		RoomListActivity a = open();
		((LinearLayout) a.findViewById(R.id.roomlist_container)).getChildAt(0).findViewById(R.id.item_roomlist_capture).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test writes a real 400x300 JPEG to the output path, as the camera would.
		String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data, so the activity must take the photo's path from what it put
		// in EXTRA_OUTPUT.
		shadowOf(a).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		NRoom r = stored("20261201090000");
		assertEquals(path, r.resource.get(0).getPath());
		// A fresh photo starts as PS_UNUPLOAD.
		assertEquals(RoomController.PS_UNUPLOAD, r.resource.get(0).status);
		// After a successful shot the next capture starts on its own.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next.getAction());
	}

	/** The device's media store as far as the system camera's start needs it: a scanned file keeps its file: Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void dataIsBackedUpAndRecoveredFromTheMoreMenu() throws Exception {
		NRoom r = room("20261201090000", "主卧房", "65", 1, 0);
		RoomListActivity a = open();
		// The backup asks for confirmation and then writes <CID>.zip into the customer's folder in
		// the background; its end is shown by an alert titled 备份成功.
		clickMenu(a, "数据备份");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File zip = new File(FileUtil.getCuurentUserRoomPath() + "/" + CID, CID + ".zip");
		waitFor(() -> "备份成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertTrue(zip.length() > 0);

		RoomController c = new RoomController(CID, false);
		// Deletes the room and its photo file, so the recovery has both to bring back.
		c.deleteRoom(c.getRoomByRoomId(r.room_id));
		new File(r.resource.get(0).getPath()).delete();
		clickMenu(a, "数据恢复");
		// After confirming, recovery runs in the background; it is complete once the room reads
		// "0" again and the photo file is back on disk.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "0".equals(stored(r.room_id).room_status));
		assertEquals("0", stored(r.room_id).room_status);
		assertTrue(new File(r.resource.get(0).getPath()).exists());
	}

	@Test
	public void theCustomersDataIsZippedAndSentToThePcThroughQq() throws Exception {
		room("20261201090000", "主卧房", "65", 1, 0);
		// Reports an active, connected Wi-Fi network before the menu entry is used.
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		// Installs a package under this name so the activity finds the app it sends through.
		android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(app.getPackageManager()).installPackage(qq);
		RoomListActivity a = open();
		clickMenu(a, "发送到电脑");
		Intent[] sent = new Intent[1];
		// The send starts from background work, so the test polls for it; the one-element array
		// lets the lambda hand out the intent it caught.
		waitFor(() -> (sent[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent[0].getAction());
		Uri zip = (Uri) sent[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		// The zip is named "<cname>-<mobile>.zip" from open()'s extras and sits in the customer's
		// folder.
		assertEquals(FileUtil.getCuurentUserRoomPath() + "/" + CID + "/张先生-13800000001.zip", zip.getPath());
		assertTrue(new File(zip.getPath()).length() > 0);
	}

	@Test
	public void uploadingHandsTheCustomerToTheNetworkService() throws Exception {
		// Any Service class gives the upload a target to start; the test only reads the start
		// intent.
		Global.networkListenerService = android.app.Service.class;
		// Three photos, one uploaded, so two are pending and the status reads "已上传：0/2".
		room("20261201090000", "主卧房", "65", 3, 1);
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		RoomListActivity a = open();
		a.findViewById(R.id.roomlist_btn_upload).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(CID, service.getStringExtra("cid"));
		// On Wi-Fi the cmnet extra is false.
		assertFalse(service.getBooleanExtra("cmnet", true));
		assertEquals("已上传：0/2", ((TextView) a.findViewById(R.id.roomlist_txt_upstatus)).getText().toString());

		// A broadcast on RoomListActivity.TAG with successCount 2 reports every pending photo as
		// done, and the status line is hidden.
		a.sendBroadcast(new Intent(RoomListActivity.TAG).putExtra("successCount", 2).putExtra("rid", "20261201090000"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.roomlist_txt_upstatus).getVisibility());
	}

	@Test
	public void aTemporaryCustomerIsMergedIntoTheChosenCustomer() throws Exception {
		// A temporary customer, stored in the temporary list, with one kitchen room and one photo
		// under the temporary root.
		Customer temp = new Customer();
		temp.setCid("1765000000001");
		temp.setCname("临时客户");
		temp.setTemp(true);
		TempCustomerActivity.saveTempCustomer(new ArrayList<Customer>(Arrays.asList(temp)));
		Customer real = new Customer();
		real.setCid(CID);
		real.setCname("张先生");
		real.setCstatus("已量房");
		// The regular local list holds only CID, so it is the first and only choice in the merge
		// dialog.
		TaskActivity.saveLocalCustomer(new ArrayList<Customer>(Arrays.asList(real)));
		// true opens the temporary customer's index under the temporary root.
		RoomController tc = new RoomController("1765000000001", true);
		NRoom r = tc.addRoom(new NRoom("20261201100000", "厨房", "厨房", "71"));
		File photo = new File(FileUtil.getTempRootPath() + "/1765000000001/20261201100000/p.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(1);
		}
		tc.addFile2Room(r, photo.getPath(), false);

		// The isTemp extra makes the upload button start a merge instead of an upload.
		Intent start = new Intent(app, RoomListActivity.class).putExtra("cid", "1765000000001").putExtra("cname", "临时客户")
				.putExtra("isTemp", true).putExtra("state", "待量房");
		RoomListActivity a = Robolectric.buildActivity(RoomListActivity.class, start).setup().get();
		// The upload opens a customer list; choosing row 0 and confirming with the negative button
		// merges into CID.
		a.findViewById(R.id.roomlist_btn_upload).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_room_list)).performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		String moved = roomDir("20261201100000") + "/p.jpg";
		// Waits until the room appears under CID and the temporary list is empty, since the merge
		// ends in the background.
		waitFor(() -> stored("20261201100000") != null && !TempCustomerActivity.getTempCustomers().iterator().hasNext());
		assertEquals(moved, stored("20261201100000").resource.get(0).getPath());
		assertTrue(new File(moved).exists());
		// The photo is moved, not copied: it exists in the real customer's room folder and no
		// longer at its temporary path.
		assertFalse(photo.exists());
		assertEquals(0, TempCustomerActivity.getTempCustomers().size());
		String roomList = FileUtil.getFromLocal(FileUtil.getCuurentUserRoomPath() + "/" + CID + "/" + CID + ".roomlist.xml");
		// The customer's room list file now names CID as its customer.
		assertTrue(roomList, roomList.contains("customer_id=\"" + CID + "\""));
	}

	@Test
	public void theCustomerIsAddedToThePhonesContacts() throws Exception {
		RoomListActivity a = open();
		// Adding to contacts ends with the toast 已添加到通讯录, and the batch sent to the contacts
		// provider carries the customer's mobile and name.
		clickMenu(a, "添加到通讯录");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已添加到通讯录", ShadowToast.getTextOfLatestToast());
		String ops = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).toString();
		assertTrue(ops, ops.contains("13800000001") && ops.contains("张先生"));
	}

	@Test
	public void aSubmittedTemporaryCustomerBecomesTheBackendsNewCustomer() throws Exception {
		// This test submits the temporary customer to the local backend instead of merging on the
		// device.
		server = backend.Main.start(0, tmp.newFolder("data"));
		String base = "http://127.0.0.1:" + server.port() + "/api/";
		String token = backend.TestClient.demoToken(base);
		yf.put("userToken", token);
		// The %1$s in the template is a format slot in the URL's auth_token parameter.
		yf.put(Key.KEY_URL_ADDTEMP_YF, base + "key_url_addtemp_yf?auth_token=%1$s");
		// In this mode the upload button submits at once; no customer dialog is clicked below.
		yf.putInt("TEMPCLIENT_MERGEMODE", 2);
		Customer temp = new Customer();
		temp.setCid("1765000000001");
		temp.setCname("临时客户");
		temp.setCtel("13900000009");
		temp.setCsex("男");
		temp.setCaddr("北京市");
		temp.setLoupan("新苑");
		temp.setGps("");
		temp.setCtime("2026-12-14");
		temp.setLctime0("");
		temp.setCstatus("待量房");
		temp.setTemp(true);
		TempCustomerActivity.saveTempCustomer(new ArrayList<Customer>(Arrays.asList(temp)));
		new RoomController("1765000000001", true).addRoom(new NRoom("20261201100000", "厨房", "厨房", "71"));
		// The room folder exists but holds no photos.
		new File(FileUtil.getTempRootPath() + "/1765000000001/20261201100000").mkdirs();

		Intent start = new Intent(app, RoomListActivity.class).putExtra("cid", "1765000000001").putExtra("cname", "临时客户")
				.putExtra("isTemp", true).putExtra("state", "待量房");
		RoomListActivity a = Robolectric.buildActivity(RoomListActivity.class, start).setup().get();
		a.findViewById(R.id.roomlist_btn_upload).performClick();
		// Submission ends in the background by storing the backend's customer in the local list.
		waitFor(() -> TaskActivity.getLocalCustomers().size() > 0);
		Customer published = TaskActivity.getLocalCustomers().get(0);
		assertEquals("20006", published.getCid());
		assertEquals("临时客户", published.getCname());
		assertEquals(0, TempCustomerActivity.getTempCustomers().size());
		// The published customer carries the backend's new id, and the room index moves to that id
		// with the room id unchanged.
		assertEquals("20261201100000", new RoomController("20006", false).getRooms().nRooms.get(0).room_id);
	}
}
