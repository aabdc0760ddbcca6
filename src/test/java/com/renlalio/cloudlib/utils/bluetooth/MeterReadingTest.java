/*
 * Checks that a meter saved under KEY_SAVE_LINK is reconnected when its scan result arrives while
 * ModifyPhotoActivity is open, with no device dialog. It also checks that readings then fill marks
 * drawn on the photo. The test files a photo under a room, opens the activity on it, connects a
 * simulated GATT, draws two marks by dragging in the marking tab and feeds two notifications.
 * BlueToothFactory keeps its connection in static state, so it is stopped before the test and
 * again in tearDown.
 */
package com.renlalio.cloudlib.utils.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import com.baidu.tts.client.SpeechSynthesizer;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.ModifyPhotoActivity;
import com.renlalio.cloudlib.ModifyPhotoView;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.bluetooth.ildm30.ILDM30BluetoothLeService;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * With the meter last used saved, opening a photo reconnects to it; in continuous marking each
 * reading fills the selected pending mark, is spoken, and the selection moves to the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterReadingTest {
	/**
	 * The saved link below holds this address joined to the device name by a slash.
	 */
	private static final String ADDRESS = "00:11:22:33:44:66";

	@After
	public void tearDown() {
		BlueToothFactory.stopBlueTooth();
	}

	@Test
	public void readingsFillThePendingMarksOfTheOpenPhotoAndAreSpoken() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig yf = YFConfig.init(app);
		BlueToothFactory.stopBlueTooth();
		// The user name fixes the folder the room path resolves to, where the photo is written
		// below.
		yf.putString("userName", "u1");
		yf.putBoolean("SHOW_HELPDLG_INDIM", false);
		yf.putBoolean("SETTING_HIGHQUALITY", true);
		yf.putBoolean("CONTINUOUS_LABEL_MODE", true);
		yf.putBoolean("BLUE_TOOTH", true);
		yf.putBoolean("CUSTOMER_BLUE", true);
		yf.put("KEY_SAVE_LINK", ADDRESS + "/iLDM-30 0042");
		Global.globalContext = app;
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		ILDM30BluetoothLeService service = Robolectric.buildService(ILDM30BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ILDM30BluetoothLeService.class),
				service.onBind(new Intent()));

		RoomController controller = new RoomController("c1", false);
		RoomController.Rooms.NRoom room = controller.addRoom(new RoomController.Rooms.NRoom("r1", "客厅", "", "65"));
		// The photo sits in customer c1's room r1 under the current user's room path, matching the
		// cid and roomId extras.
		File dir = new File(FileUtil.getCuurentUserRoomPath() + "/c1/r1");
		dir.mkdirs();
		File photo = new File(dir, "a.jpg");
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GRAY);
		FileOutputStream out = new FileOutputStream(photo);
		b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		// A 640×480 grey JPEG is written and filed in the room, so getAvanaibleFiles can list it
		// for the paths extra.
		controller.addFile2Room(room, photo.getAbsolutePath(), false);
		Intent intent = new Intent(app, ModifyPhotoActivity.class);
		intent.putExtra("filePath", photo.getAbsolutePath());
		intent.putExtra("cid", "c1");
		intent.putExtra("roomId", "r1");
		intent.putExtra("roomType", "65");
		intent.putExtra("operType", 3);
		intent.putExtra("paths", (Serializable) controller.getAvanaibleFiles(room, photo.getAbsolutePath()));
		ModifyPhotoActivity activity = Robolectric.buildActivity(ModifyPhotoActivity.class, intent).setup().get();
		ModifyPhotoView view = (ModifyPhotoView) activity.findViewById(R.id.modify_photo_view);
		// One draw pass onto an offscreen bitmap the size of the view is made before any touch is
		// sent.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

		BluetoothDevice meter = adapter.getRemoteDevice(ADDRESS);
		shadowOf(meter).setName("iLDM-30 0042");
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter, -50, new byte[0]);
		// Five seconds on the main looper let delayed posts run; no item is clicked, so the GATT
		// fetched next exists only through the saved link.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
		BluetoothGattService gattService = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString(service.getGetDataUUID()),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		gattService.addCharacteristic(data);
		shadowOf(gatt).addDiscoverableService(gattService);
		shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();

		// Switches to the marking tab; each drag then strokes from x 60 to 260, at a third and at
		// two thirds of the height, with start times 10 s apart so the two gestures do not
		// overlap.
		activity.findViewById(R.id.modi_tab_bz).performClick();
		drag(view, 60, 260, view.getHeight() / 3f, 10000);
		drag(view, 60, 260, view.getHeight() * 2 / 3f, 20000);
		// The second mark drawn, index 1, is the selected one.
		assertEquals(1, (int) view.currentSelected);

		// The reading fills mark 1 without the m, sets isOnlyLabel to 0, is spoken, and moves the
		// selection to mark 0.
		read(gatt, data, "1.234m");
		assertEquals("1.234", view.mPathMap.get(1).label);
		assertEquals(0, view.mPathMap.get(1).isOnlyLabel);
		assertEquals("1.234", spoken());
		assertEquals(0, (int) view.currentSelected);
		// The next reading goes to the newly selected mark 0.
		read(gatt, data, "2.5m");
		assertEquals("2.5", view.mPathMap.get(0).label);
		assertEquals("2.5", spoken());
	}

	/**
	 * Sends one gesture sharing downTime: down at x0, five moves 20 ms apart stepping evenly to
	 * x1, then up 120 ms after down; from 60 to 260 the moves land at 100, 140, 180, 220 and 260.
	 */
	private static void drag(ModifyPhotoView view, float x0, float x1, float y, long down) {
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x1, y, 0));
	}

	private static void read(BluetoothGatt gatt, BluetoothGattCharacteristic data, String text) {
		data.setValue(text.getBytes());
		// The GATT callback is called directly, as a notification would be, and the looper is
		// idled so the handling posted to it runs before the caller asserts.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the speech engine said last (it keeps one device engine for the whole process). */
	private static String spoken() throws Exception {
		Field tts = SpeechSynthesizer.class.getDeclaredField("tts");
		// Opened by reflection because the field is private; the shadow of the TextToSpeech it
		// holds records the last text.
		tts.setAccessible(true);
		return shadowOf((TextToSpeech) tts.get(SpeechSynthesizer.getInstance())).getLastSpokenText();
	}
}
