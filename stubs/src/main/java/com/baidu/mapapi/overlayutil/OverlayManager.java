// Stand-in for the overlay helpers that come with the Baidu map SDK: a group of overlays added to a
// map together; zoomToSpan centres the map on the middle of their bounds (the map stand-in has no
// zoom to fit).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap baiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		for (OverlayOptions options : getOverlayOptions()) {
			baiduMap.addOverlay(options);
		}
	}

	public void zoomToSpan() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (OverlayOptions options : getOverlayOptions()) {
			if (options instanceof MarkerOptions) {
				points.add(((MarkerOptions) options).getPosition());
			} else if (options instanceof PolylineOptions) {
				points.addAll(((PolylineOptions) options).getPoints());
			}
		}
		if (points.isEmpty()) {
			return;
		}
		double north = -90, south = 90, east = -180, west = 180;
		for (LatLng p : points) {
			north = Math.max(north, p.latitude);
			south = Math.min(south, p.latitude);
			east = Math.max(east, p.longitude);
			west = Math.min(west, p.longitude);
		}
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((north + south) / 2, (east + west) / 2)));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	/** A route's overlays: its line from start to end, and a marker at each end. */
	static List<OverlayOptions> routeOptions(RouteLine<?> line, BitmapDescriptor start, BitmapDescriptor terminal) {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (line == null) {
			return options;
		}
		// The line runs straight from start to end, unlike the SDK's route overlays, which follow
		// the way points of each step.
		options.add(new PolylineOptions().points(Arrays.asList(line.getStarting(), line.getTerminal())));
		options.add(new MarkerOptions().position(line.getStarting()).icon(start));
		options.add(new MarkerOptions().position(line.getTerminal()).icon(terminal));
		return options;
	}
}
