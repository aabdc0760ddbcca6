// Stand-in for the Baidu push service's PushManager: there is no push server, so binding answers at
// once, and a message handed to pushMessage (by a run or a test) is broadcast to the app's push
// receiver (a FrontiaPushMessageReceiver declared in the manifest for these actions).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class PushManager {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CUSTOM = "custom_content";
	public static final String METHOD_BIND = "bind";
	public static final String METHOD_UNBIND = "unbind";
	/** Bind result when no api key is given. */
	public static final int ERROR_NO_API_KEY = 1;

	/** Binds at once: the receiver's onBind gets ids computed from the device and the api key. */
	public static void startWork(Context context, int loginType, String apiKey) {
		// loginType is ignored here, so apiKey is always taken as an api key, whereas the Baidu
		// client also accepts other login types such as an access token.
		Intent intent = receiveIntent(context, METHOD_BIND);
		if (TextUtils.isEmpty(apiKey)) {
			intent.putExtra(EXTRA_ERROR, ERROR_NO_API_KEY);
		} else {
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The Baidu service gets these ids back from its push server; here they are string
			// hashes, so one device and api key always yield the same ids without any network.
			intent.putExtra(EXTRA_APP_ID, Integer.toHexString(apiKey.hashCode()));
			intent.putExtra(EXTRA_USER_ID, Integer.toHexString((context.getPackageName() + device).hashCode()));
			intent.putExtra(EXTRA_CHANNEL_ID, Integer.toHexString((apiKey + device).hashCode()));
		}
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		context.sendBroadcast(receiveIntent(context, METHOD_UNBIND));
	}

	public static void enableLbs(Context context) {
		// no location is sent anywhere: the push stand-in has no server
		Log.d("PushManager", "lbs enabled for " + context.getPackageName());
	}

	/** Hands a pass-through message to the app's push receiver, as the push server would. */
	public static void pushMessage(Context context, String message, String customContent) {
		Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_CUSTOM, customContent);
		context.sendBroadcast(intent);
	}

	private static Intent receiveIntent(Context context, String method) {
		Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
		intent.putExtra(EXTRA_METHOD, method);
		intent.putExtra(EXTRA_REQUEST_ID, Long.toString(System.currentTimeMillis()));
		return intent;
	}
}
