/*
 * Finishes the given activity once five minutes pass with no onActivity call. Each call cancels
 * the pending finish and schedules a new one, and shutdown cancels it for good.
 */
package com.renlalio.common.qrcodescan.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * Closes the scan screen when nothing was scanned for five minutes, so the camera does not stay on.
 */
public class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	/**
	 * Bound to the constructing thread's looper, which must exist; finish runs there.
	 */
	private final Handler handler = new Handler();
	private final Runnable finisher = new Runnable() {
		@Override
		public void run() {
			activity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}
