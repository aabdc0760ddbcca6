/*
 * Scans for Bluetooth LE devices and keeps only those whose names pass the DrawUtil name checks.
 * It runs in one of two modes. In manual mode it shows a dialog list for 10 s and reports the
 * device the user picks. In auto-connect mode it scans in 5 s rounds, then either reports the
 * saved link device, rescans if nothing was found, or falls back to the dialog. The scan callback,
 * the timer runnables and the dialog share the device list, mScanning and autoConnect through one
 * Handler. The context must be an Activity, because it is cast for the enable request and for
 * UI-thread posting.
 */
package com.renlalio.cloudlib.utils.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;

public class BlueToothScan {
	private static boolean iSsupportBLE = true;
	public static final int REQUEST_ENABLE_BT = 1;
	private static boolean isSDKVersion_4_3;
	private static boolean isCejuVersion;
	private static boolean hasBlueToothFunction;
	private boolean autoConnect = false;

	private ProgressBar blue_progress;
	private OnDeviceSelectCallback onDeviceSelectCallback;
	private BluetoothAdapter mBluetoothAdapter;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private boolean mScanning = false;
	private Context context = null;
	private Handler handler = null;
	private final long SCAN_PERIOD = 10000;
	private final int AUTO_SCAN_PERIOD = 5000;

	/**
	 * Returns true only when all four checks pass: the BLE feature is present,
	 * Global.getSDKVersionToPass is true, and the BLUE_TOOTH and CUSTOMER_BLUE config flags are
	 * set. When b is true, the first failing check shows its own toast. The static flags are
	 * written as a side effect.
	 */
	public static boolean isBluetoothAvailable(Context context, boolean b) {
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			iSsupportBLE = false;
			if (b) {
				Toast.makeText(context,
						context.getString(R.string.BlueToothScan_1),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			isSDKVersion_4_3 = Global.getSDKVersionToPass();
			hasBlueToothFunction = YFConfig.instance().getBoolean(
					"BLUE_TOOTH", false);
			isCejuVersion = YFConfig.instance().getBoolean("CUSTOMER_BLUE",
					false);

			if (!isSDKVersion_4_3) {
				if (b) {
					Toast.makeText(context,
							context.getString(R.string.BlueToothScan_2),
							Toast.LENGTH_SHORT).show();
				}
			} else if (!hasBlueToothFunction) {
				if (b) {
					Toast.makeText(context,
							context.getString(R.string.BlueToothScan_3),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (isCejuVersion) {
					return true;
				} else if (b) {
					Toast.makeText(context,
							context.getString(R.string.BlueToothScan_4),
							Toast.LENGTH_SHORT).show();
				}
			}

		}
		return false;
	}

	/**
	 * The list adapter's inflater is taken from this context, so a later setContext does not
	 * change the inflater.
	 */
	public BlueToothScan(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		mLeDeviceListAdapter = new LeDeviceListAdapter(context);
	}

	public Context getContext() {
		return context;
	}

	public Handler getHandler() {
		return handler;
	}

	@SuppressLint("NewApi")
	public void scanLeDevice(final boolean autoConnect) {
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(context, context.getString(R.string.BlueToothScan_0),
					Toast.LENGTH_SHORT).show();
			// In auto-connect mode a missing adapter schedules a retry on the handler after
			// 2000 ms; stopScanLeDevice cancels it, and the next start schedules it again.
			if (autoConnect) {
				handler.removeCallbacks(adapterRetry);
				handler.postDelayed(adapterRetry, 2000);
			}
			return;
		}

		// With the adapter off, this only asks the user to enable it via REQUEST_ENABLE_BT and
		// returns without scanning, so scanning needs another call afterwards.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			((Activity) context).startActivityForResult(enableBtIntent,
					BlueToothScan.REQUEST_ENABLE_BT);
			return;
		}
		mScanning = true;
		// Clearing before each round drops results from the previous scan.
		mLeDeviceListAdapter.clear();

		// Auto mode hands over to autoScanThread after 5000 ms; manual mode stops after 10000 ms
		// and shows the list dialog right away.
		if (autoConnect) {
			handler.postDelayed(autoScanThread, AUTO_SCAN_PERIOD);
		} else {
			handler.postDelayed(scanThread, SCAN_PERIOD);
			blueListDialog();
		}
		// Set before the scan starts so the callback already sees the current mode.
		this.autoConnect = autoConnect;
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public interface OnDeviceSelectCallback {
		void onDeviceSelect(BlueTeethDevice device);
	}

	public void setOnDeviceSelectCallback(
			OnDeviceSelectCallback onDeviceSelectCallback) {
		this.onDeviceSelectCallback = onDeviceSelectCallback;
	}

	@SuppressLint("NewApi")
	public void stopScanLeDevice() {
		handler.removeCallbacks(adapterRetry);
		if (mScanning) {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			handler.removeCallbacks(autoScanThread);
			handler.removeCallbacks(scanThread);
		}
	}

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int arg1, byte[] arg2) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String deviceName = device.getName();
					if (DrawUtil.stringIsiLDM(deviceName)
							|| DrawUtil.stringIsMileseeyD8(deviceName)) {
						BlueTeethDevice btd = new BlueTeethDevice();
						btd.setConnect(false);
						btd.setDeviceAddress(device.getAddress());
						btd.setDeviceName(device.getName());
						// addDevice skips an entry equal to one already held, so whether repeated
						// advertisements collapse to one row depends on BlueTeethDevice equality.
						mLeDeviceListAdapter.addDevice(btd);
						// No dialog is bound in auto mode, so there is nothing to refresh.
						if (!autoConnect)
							mLeDeviceListAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	};

	private class LeDeviceListAdapter extends BaseAdapter {
		private ArrayList<BlueTeethDevice> mLeDevices;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter(Context context) {
			super();
			mLeDevices = new ArrayList<BlueTeethDevice>();
			mInflator = LayoutInflater.from(context);
		}

		public void addDevice(BlueTeethDevice device) {
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
			}
		}

		public void clear() {
			mLeDevices.clear();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			YFConfig config = YFConfig.instance();
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_device, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceAddress = (TextView) view
						.findViewById(R.id.device_address);
				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.device_name);
				viewHolder.connected = (TextView) view
						.findViewById(R.id.isConnect);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			BlueTeethDevice device = mLeDevices.get(i);
			final String deviceName = device.getDeviceName();
			// With a null or empty name, the text views keep whatever a recycled row last showed.
			if (deviceName != null && deviceName.length() > 0) {
				viewHolder.deviceName.setText(deviceName);
				viewHolder.deviceAddress.setText(device.getDeviceAddress());
			}
			// Saved values are matched by the part before the last '/', e.g.
			// "AA:BB:CC:DD:EE:FF/iLDM" gives "AA:BB:CC:DD:EE:FF".
			String addressDevice = config.get("KEY_SAVE_DEVICE", "");
			String addressLink = config.get("KEY_SAVE_LINK", "");
			// The connected label wins when the saved device matches and BlueToothFactory reports
			// a connection. Otherwise the link label shows if the saved link matches. INVISIBLE
			// keeps the row's layout space.
			if (!addressDevice.equals("") && addressDevice.contains("/") &&
					addressDevice.substring(0, addressDevice.lastIndexOf("/"))
							.equals(device.getDeviceAddress()) &&
					BlueToothFactory.isBluetoothConnected()) {
				viewHolder.connected.setVisibility(View.VISIBLE);
				viewHolder.connected.setText(
						context.getString(R.string.BlueToothScan_5));
			} else {
				viewHolder.connected.setVisibility(View.INVISIBLE);

				if (!addressLink.equals("") && addressLink.contains("/") &&
						addressLink.substring(0, addressLink.lastIndexOf("/")).
								equals(device.getDeviceAddress())) {
					viewHolder.connected.setVisibility(View.VISIBLE);
					viewHolder.connected.setText(
							context.getString(R.string.BlueToothScan_6));
				}
			}
			return view;
		}

		private class ViewHolder {
			private TextView deviceName, deviceAddress, connected;
		}
	}

	/**
	 * A new dialog is built on each call, bound to the shared adapter, so scan results keep
	 * appearing in it.
	 */
	private void blueListDialog() {
		final Dialog blue_dg = new Dialog(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.blue_device_list, null);

		ListView mListView = (ListView) dialogView
				.findViewById(R.id.dialog_device_list);

		blue_progress = (ProgressBar) dialogView
				.findViewById(R.id.scan_progress);
		blue_progress.setVisibility(View.VISIBLE);

		// The saved device is stored as "address/name"
		YFConfig config = YFConfig.instance();
		String addressDevice = config.get("KEY_SAVE_DEVICE", "");
		// The saved device is added after scanLeDevice cleared the list, so it appears first and
		// is flagged as connected. It needs both ':' and '/' to be accepted.
		if (addressDevice.contains(":") && addressDevice.contains("/")) {
			BlueTeethDevice device = new BlueTeethDevice();
			device.setDeviceName(addressDevice.substring(addressDevice
					.lastIndexOf("/") + 1));
			device.setDeviceAddress(addressDevice.substring(0,
					addressDevice.lastIndexOf("/")));
			device.setConnect(true);
			mLeDeviceListAdapter.addDevice(device);
		}

		mListView.setAdapter(mLeDeviceListAdapter);

		blue_dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		blue_dg.setContentView(dialogView);
		blue_dg.setCancelable(true);

		// If show throws, the method returns before the click and dismiss listeners are attached;
		// the scan then ends only by its timer.
		try {
			blue_dg.show();
		} catch (Exception e) {
			return;
		}
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A stale position outside the list just closes the dialog.
				if (mLeDeviceListAdapter == null || mLeDeviceListAdapter.getCount() <= arg2) {
					blue_dg.dismiss();
					return;
				}
				BlueTeethDevice device = (BlueTeethDevice) mLeDeviceListAdapter
						.getItem(arg2);
				if (blue_dg != null && blue_dg.isShowing()) {
					blue_dg.dismiss();
				}
				// onDeviceSelectCallback must be set by now. The dialog is dismissed first, so the
				// dismiss listener has already stopped the scan.
				onDeviceSelectCallback.onDeviceSelect(device);
			}
		});
		blue_dg.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// Any way of closing the dialog, whether by selection, back or touching outside,
				// ends an active scan.
				if (mScanning) {
					stopScanLeDevice();
				}
			}
		});
	}

	/**
	 * Re-enters scanLeDevice in auto mode; it keeps rescheduling itself every 2000 ms while no
	 * adapter exists.
	 */
	private Runnable adapterRetry = new Runnable() {
		@Override
		public void run() {
			scanLeDevice(true);
		}
	};

	private Runnable scanThread = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			// The dialog stays open with its results; only the progress bar and the scan stop.
			if (blue_progress != null) {
				blue_progress.setVisibility(View.INVISIBLE);
			}
			stopScanLeDevice();
		}
	};
	private Runnable autoScanThread = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			// The scan is stopped before the results are inspected, so the list no longer changes
			// during the loop.
			stopScanLeDevice();
			YFConfig config = YFConfig.instance();
			String addressLink = config.get("KEY_SAVE_LINK", "");

			// Without a '/', the whole stored string is compared as the address.
			if (addressLink != null && !"".equals(addressLink)
					&& addressLink.contains("/")) {
				addressLink = addressLink.substring(0,
						addressLink.lastIndexOf("/"));
			}
			// An empty result restarts the round, so auto mode repeats 5 s scans until some device
			// is found.
			if (mLeDeviceListAdapter.getCount() == 0) {
				scanLeDevice(true);
			} else {
				if (addressLink != null && !addressLink.equals("")) {
					for (int i = 0; i < mLeDeviceListAdapter.getCount(); i++) {
						BlueTeethDevice item = (BlueTeethDevice) mLeDeviceListAdapter
								.getItem(i);
						// The first device whose address equals the saved link is reported
						// directly, with no dialog shown.
						if (item.getDeviceAddress().equals(addressLink)) {
							onDeviceSelectCallback.onDeviceSelect(item);
							return;
						}
					}
				}
				// No saved match, so the user chooses. The progress bar is hidden because scanning
				// has already stopped.
				blueListDialog();
				if (blue_progress != null)
					blue_progress.setVisibility(View.INVISIBLE);
			}
		}
	};
}
