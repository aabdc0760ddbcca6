// Stand-in for the Baidu speech SDK's AppEnvironment. Nothing in the project sets up the SDK's
// environment (the speech stand-in needs none), so it holds no context and no app resource, and
// offline auth reports APP_RESOURCE_IS_NULL: the licence check stays in force.
package com.baidu.tts.global.app;

import android.content.Context;

public class AppEnvironment {
	private static final AppEnvironment instance = new AppEnvironment();
	private Context context;
	private AppResource appResource;

	public static AppEnvironment getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public AppResource getAppResource() {
		return appResource;
	}
}
