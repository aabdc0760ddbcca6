/*
 * Runs the meter flow through Robolectric shadows: the data service is bound, a scan result is fed
 * to the LE callback and picked from the device dialog, then a GATT connection, one notification
 * and a disconnect are simulated. The main looper is idled after each step so posted work runs.
 * The test then checks the spoken text, the KEY_SAVE_DEVICE entry and the messages sent to the
 * screen's handler. The second test checks that with Bluetooth unsupported the automatic scan
 * shows one toast and that stopping it leaves nothing more to fire.
 */
package com.renlalio.cloudlib.utils.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.bluetooth.ildm30.ILDM30BluetoothLeService;
import com.renlalio.common.YFConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A laser meter found by the scan is picked from the list and connected; the connection is spoken,
 * each reading it notifies reaches the screen's handler, and a disconnect is spoken and reported.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueToothFactoryTest {
	/**
	 * The meter's address; KEY_SAVE_DEVICE is expected to hold it joined to the device name by a
	 * slash.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";

	@Test
	public void pickedMeterConnectsAndItsReadingsReachTheScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		YFConfig yf = YFConfig.init(app);
		yf.putBoolean("BLUE_TOOTH", true);
		yf.putBoolean("CUSTOMER_BLUE", true);
		// The shadow package manager reports no BLE feature unless it is declared here.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		ILDM30BluetoothLeService service = Robolectric.buildService(ILDM30BluetoothLeService.class).create().get();
		// Binding to this component now returns this service's binder, so the factory works with
		// the same instance whose data UUID is used below.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ILDM30BluetoothLeService.class),
				service.onBind(new Intent()));
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied, since a Message is recycled once handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};

		BlueToothFactory.scanBlueTooth(home, handler, false);
		BluetoothDevice meter = adapter.getRemoteDevice(ADDRESS);
		shadowOf(meter).setName("iLDM-30 0042");
		// Calls the single registered LE scan callback directly, as if the meter had advertised.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter, -50, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_device_list);
		assertEquals(1, list.getAdapter().getCount());
		// Picking row 0 of the dialog's list starts the connection; the click opened exactly one
		// GATT, fetched below.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
		BluetoothGattService gattService = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString(service.getGetDataUUID()),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		gattService.addCharacteristic(data);
		// The service holds a notifying characteristic with the service's own data UUID and is
		// made discoverable, so service discovery after connecting finds it.
		shadowOf(gatt).addDiscoverableService(gattService);
		shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BlueToothFactory.isBluetoothConnected());
		assertEquals(app.getString(R.string.BlueToothControl_5), spoken());
		assertEquals(ADDRESS + "/iLDM-30 0042", yf.get("KEY_SAVE_DEVICE", ""));

		// The raw notification is the text 1.234m; the handler must receive BLUETEETH_DATA_SEND
		// with obj 1.234, the trailing m gone.
		data.setValue("1.234m".getBytes());
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BlueToothControl.BLUETEETH_DATA_SEND, got.get(0).what);
		assertEquals("1.234", got.get(0).obj);

		// A disconnect must be spoken, post BLUETEETH_CONNECT_OFF as the second message and clear
		// the saved device to an empty string.
		shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.BlueToothControl_3), spoken());
		assertEquals(BlueToothControl.BLUETEETH_CONNECT_OFF, got.get(1).what);
		assertEquals("", yf.get("KEY_SAVE_DEVICE", ""));
	}

	@Test
	public void withNoAdapterTheAutoScanRetriesOnTheHandlerUntilStopped() throws Exception {
		// With Bluetooth unsupported, BluetoothAdapter.getDefaultAdapter returns null under
		// Robolectric.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		BlueToothScan scan = new BlueToothScan(home, new Handler(Looper.getMainLooper()));
		// should the scan block this thread, an adapter turns up after 5 s so that it returns
		final CountDownLatch returned = new CountDownLatch(1);
		new Thread(() -> {
			try {
				if (!returned.await(5, TimeUnit.SECONDS))
					ShadowBluetoothAdapter.setIsBluetoothSupported(true);
			} catch (InterruptedException e) {
			}
		}).start();
		scan.scanLeDevice(true);
		// Released once the scan returns, so the watchdog stops waiting and leaves the adapter
		// unsupported.
		returned.countDown();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(home.getString(R.string.BlueToothScan_0), ShadowToast.getTextOfLatestToast());
		scan.stopScanLeDevice();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three more seconds on the main looper bring no second toast, so nothing from the scan
		// stays queued once it is stopped.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** What the speech engine said last (it keeps one device engine for the whole process). */
	private static String spoken() throws Exception {
		Field tts = SpeechSynthesizer.class.getDeclaredField("tts");
		// The field is private, so it is opened by reflection and read from the singleton; the
		// shadow of that TextToSpeech records the last text.
		tts.setAccessible(true);
		return shadowOf((TextToSpeech) tts.get(SpeechSynthesizer.getInstance())).getLastSpokenText();
	}
}
