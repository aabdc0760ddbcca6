/*
 * Holds app-wide preference constants and a static touch tolerance in pixels. `doFetch` derives
 * the tolerance from the screen width only when it is 0, and `doStore` commits an editor on the
 * named preferences file.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 偏好设置类.
 */
public class Preference {
	public static final String PREFERENCES_NAME = "DrawRoom.pre";
	
	 /**
	  * Shared by all callers as static state; it starts at 50, so `doFetch` does not change it
	  * unless something sets it to 0 first.
	  */
	 public static int g_iTouchTolerence = 50;
	 
	 
	 public static void doFetch(Context context) {
		context.getSharedPreferences( PREFERENCES_NAME, Activity.MODE_PRIVATE);
		try {
			if (g_iTouchTolerence == 0) {
				Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				int width = display.getWidth();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				// One twentieth of the display width, so a 1080-pixel-wide screen gives 54.
				g_iTouchTolerence = width / 20;
			}
		} catch (Exception e) {
		}
	 }
	 public static void doStore(Activity activity) {
		 SharedPreferences pre = activity.getSharedPreferences( PREFERENCES_NAME, Activity.MODE_PRIVATE);
		 SharedPreferences.Editor pe = pre.edit();
		 pe.commit();
	 }
}
