// Stand-in for the Baidu map SDK's Overlay base class, with the members the tree's Dot uses: the
// overlay kind o, the listener told of each change, and the Bundle a renderer would get (the map
// stand-in draws nothing).
package com.baidu.mapapi.map;

import android.graphics.Color;
import android.os.Bundle;

import com.baidu.platform.comapi.map.e;

public abstract class Overlay {
	/** Told of each change to an overlay. */
	interface Listener {
		void b(Overlay overlay);
	}

	e o;
	Listener listener;

	Bundle a(Bundle bundle) {
		bundle.putString("type", o.name());
		return bundle;
	}

	static void a(int color, Bundle bundle) {
		Bundle argb = new Bundle();
		argb.putFloat("red", Color.red(color) / 255f);
		argb.putFloat("green", Color.green(color) / 255f);
		argb.putFloat("blue", Color.blue(color) / 255f);
		argb.putFloat("alpha", Color.alpha(color) / 255f);
		bundle.putBundle("color", argb);
	}
}
