// Stand-in for the Baidu map SDK's SDKInitializer: the map stand-ins need no native library and no
// key check, so initialising only keeps the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}
}
