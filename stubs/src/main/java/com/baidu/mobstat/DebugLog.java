// Stand-in for Baidu Mobstat's DebugLog: MoUtil's log lines go to Android's log.
package com.baidu.mobstat;

import android.util.Log;

class DebugLog {
	private static final String TAG = "Mobstat";

	static void info(String msg) {
		Log.i(TAG, msg);
	}

	static void warn(String msg, Throwable e) {
		Log.w(TAG, msg, e);
	}

	static void error(String msg) {
		Log.e(TAG, msg);
	}

	static void error(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}
}
