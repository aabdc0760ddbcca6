// Stand-in for the Baidu location SDK's LocationClient. There is no positioning service: the
// position is the one the setting KEY_POSITION (default shared preferences) gives, as
// "longitude,latitude[,city]" in bd09ll degrees. start() reports it to the listeners on the main
// thread, once (scan span below 1000 ms) or every scan span until stop(); without the setting, or
// for another coordinate type, no fix is reported.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String KEY_POSITION = "BAIDU_LOCATION";
	private static final String TAG = "LocationClient";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			if (location != null) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	private BDLocation locate() {
		String setting = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_POSITION, "");
		String[] parts = setting.split(",");
		if (parts.length < 2 || (option.coorType != null && !"bd09ll".equals(option.coorType))) {
			Log.w(TAG, "no position for coordinate type " + option.coorType + ": " + setting);
			return null;
		}
		try {
			double longitude = Double.parseDouble(parts[0].trim());
			double latitude = Double.parseDouble(parts[1].trim());
			String city = "all".equals(option.addrType) && parts.length > 2 ? parts[2].trim() : null;
			return new BDLocation(latitude, longitude, option.openGps ? 10f : 100f, city);
		} catch (NumberFormatException e) {
			Log.w(TAG, "bad position setting: " + setting);
			return null;
		}
	}
}
