// Stand-in for the Baidu map SDK's Marker overlay: a position with an icon.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.map.e;

public final class Marker extends Overlay {
	final LatLng position;
	final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.o = e.marker;
		this.position = position;
		this.icon = icon;
	}

	@Override
	Bundle a(Bundle bundle) {
		super.a(bundle);
		bundle.putDouble("latitude", position.latitude);
		bundle.putDouble("longitude", position.longitude);
		bundle.putInt("icon", icon == null ? 0 : icon.resourceId);
		return bundle;
	}
}
