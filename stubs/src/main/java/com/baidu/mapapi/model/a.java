// Stand-in for the Baidu map SDK's coordinate converter (obfuscated name a): a LatLng to map
// coordinates, spherical Mercator in metres.
package com.baidu.mapapi.model;

import com.baidu.platform.comapi.a.b;

public class a {
	private static final double HALF_WORLD = 20037508.34;

	public static b a(LatLng point) {
		double x = point.longitude * HALF_WORLD / 180;
		double y = Math.log(Math.tan((90 + point.latitude) * Math.PI / 360)) / (Math.PI / 180) * HALF_WORLD / 180;
		return new b((int) Math.round(y), (int) Math.round(x));
	}
}
