/*
 * Bound through LocalBinder. The client calls initialize and then connect(address). The GATT
 * callback broadcasts connect and disconnect and starts service discovery on each connect. After
 * discovery it broadcasts SERVICES_DISCOVERED, and it turns each changed characteristic value into
 * an ACTION_DATA_AVAILABLE broadcast via parseData. The service never enables notifications by
 * itself: setCharacteristicNotification has to be called on the characteristic named by
 * getGetDataUUID after discovery, or no readings arrive. Unbinding closes the GATT client.
 * Subclasses change only getGetDataUUID; parseData is protected and can also be overridden.
 */
package com.renlalio.cloudlib.utils.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GATT client of a Bluetooth laser meter. It connects to one device, tells BlueToothControl about
 * the connection through the com.yf.bluetooth.le.* broadcasts and sends each reading that the
 * meter notifies as EXTRA_DATA text. This generic one reads meters that send their readings as
 * text on the serial characteristic FFE1; the meter-specific services subclass it.
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	public final static String ACTION_GATT_CONNECTED = "com.yf.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.yf.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.yf.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.yf.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.yf.bluetooth.le.EXTRA_DATA";

	/**
	 * The whole text must be a number optionally followed by spaces and letters: "1.234 m" gives
	 * group 1 "1.234" and "-0.5ft" gives "-0.5", while "1,234m" does not match.
	 */
	private final static Pattern READING = Pattern.compile("(-?[0-9]+(\\.[0-9]+)?)\\s*[a-zA-Z]*");
	/**
	 * The standard Client Characteristic Configuration descriptor (0x2902), which the remote
	 * device reads to decide whether to send notifications.
	 */
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Releases the GATT client on unbind; a later connect opens a new one.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		return super.onUnbind(intent);
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null) {
			mBluetoothAdapter = manager.getAdapter();
		}
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// The previous client is closed first, so at most one GATT connection is held.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false makes a direct connection attempt; the outcome arrives in
		// mGattCallback, not in the return value.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	/** The characteristic that notifies the readings. */
	public String getGetDataUUID() {
		return "0000ffe1-0000-1000-8000-00805f9b34fb";
	}

	/**
	 * Turns one notification into the text of the reading: a number loses the unit that follows
	 * it ("1.234m" gives "1.234"); other texts ("Over Range", error messages) stay as they are.
	 */
	protected String parseData(byte[] data) {
		// trim drops the surrounding spaces and CR/LF that a meter may send around the reading.
		String text = new String(data, Charset.forName("US-ASCII")).trim();
		Matcher m = READING.matcher(text);
		return m.matches() ? m.group(1) : text;
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}
		// This only enables local delivery; writing the descriptor below is what makes the meter
		// start sending. If the characteristic has no such descriptor, only the local flag
		// changes.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			// null before connect and after unbind.
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	private void broadcastUpdate(String action, String data) {
		Intent intent = new Intent(action);
		if (data != null) {
			intent.putExtra(EXTRA_DATA, data);
		}
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED, null);
				// Discovery runs on every connect; its result comes back in onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A disconnect is only broadcast; the client stays open until the next connect or
				// unbind.
				broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
			} else {
				Log.w(TAG, "onServicesDiscovered: " + status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			// Null or empty notifications are dropped without a broadcast.
			if (data != null && data.length > 0) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, parseData(data));
			}
		}
	};
}
