// Stand-in for the Baidu map SDK's Polyline overlay: a line through points.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.map.e;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
	final List<LatLng> points;

	Polyline(List<LatLng> points) {
		this.o = e.polyline;
		this.points = new ArrayList<LatLng>(points);
	}

	@Override
	Bundle a(Bundle bundle) {
		super.a(bundle);
		double[] lats = new double[points.size()];
		double[] lngs = new double[points.size()];
		for (int i = 0; i < lats.length; i++) {
			lats[i] = points.get(i).latitude;
			lngs[i] = points.get(i).longitude;
		}
		bundle.putDoubleArray("latitudes", lats);
		bundle.putDoubleArray("longitudes", lngs);
		return bundle;
	}
}
