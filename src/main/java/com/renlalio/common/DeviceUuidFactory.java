/*
 * Gives the device a stable UUID. The first construction stores it in private shared preferences
 * and every later one reads it back, so it stays the same even if ANDROID_ID changes, until the
 * app's data is cleared.
 */
package com.renlalio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备的唯一标识：由ANDROID_ID生成，没有ANDROID_ID时随机生成；第一次生成后保存，以后不变
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The same ANDROID_ID always yields the same name-based UUID. A missing one yields a
			// random UUID.
			UUID newId = androidId == null ? UUID.randomUUID() : UUID.nameUUIDFromBytes(androidId.getBytes());
			id = newId.toString();
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
