// Stand-in for the Baidu map SDK's BitmapDescriptor: the image resource of a marker (the map
// stand-in draws nothing, so it is not decoded).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
