// Stand-in for the Baidu map SDK's map-coordinate point (obfuscated name b): a() is the northing,
// b() the easting, in whole metres of the Mercator projection.
package com.baidu.platform.comapi.a;

public class b {
	private final int y;
	private final int x;

	public b(int y, int x) {
		this.y = y;
		this.x = x;
	}

	public int a() {
		return y;
	}

	public int b() {
		return x;
	}
}
