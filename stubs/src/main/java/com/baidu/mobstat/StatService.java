// Stand-in for Baidu Mobstat's StatService (the statistics SDK): it sends nothing anywhere, it only
// records the events and page visits the app reports, in memory and in the log.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StatService {
	private static final String TAG = "StatService";
	private static final List<String> records = new ArrayList<String>();

	public static void onEvent(Context context, String eventId, String label, int acc) {
		record("event " + eventId + " label=" + label + " acc=" + acc);
	}

	public static void onEventStart(Context context, String eventId, String label) {
		record("eventStart " + eventId + " label=" + label);
	}

	public static void onResume(Context context) {
		record("resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		record("pause " + context.getClass().getName());
	}

	private static synchronized void record(String line) {
		records.add(line);
		Log.d(TAG, line);
	}
}
