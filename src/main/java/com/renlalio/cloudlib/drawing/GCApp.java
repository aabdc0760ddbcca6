/*
 * Creates the GC once when the application starts and counts screen registrations, passing each
 * one on to the GC; if creation throws, gc_ stays null and getGC returns null.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Application;
import android.util.Log;

/**
 * Application that holds the drawing engine's GC (app data and named tables) and counts the
 * screens that initialized it.
 */
public class GCApp extends Application {
	private GC gc_ = null;
	private int ref_ = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			gc_ = GC.create(this);
		} catch (Exception e) {
			Log.e("GCApp", "cannot create GC", e);
		}
	}

	public GC getGC() {
		return gc_;
	}

	public int addRef() {
		if (gc_ != null)
			gc_.addRef();
		// Returns the count from before this call, so the first caller gets 0.
		return ref_++;
	}

	public int getRefCount() {
		return ref_;
	}
}
