// Stand-in for the Baidu map SDK's RouteLine: a route's ends, length (metres), time (seconds) and
// steps.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteLine<T extends RouteStep> {
	private final LatLng starting;
	private final LatLng terminal;
	private final int distance;
	private final int duration;
	private final List<T> steps = new ArrayList<T>();

	protected RouteLine(LatLng starting, LatLng terminal, int distance, int duration, T step) {
		this.starting = starting;
		this.terminal = terminal;
		this.distance = distance;
		this.duration = duration;
		steps.add(step);
	}

	/**
	 * Here the start is a plain LatLng; in the SDK getStarting gives a RouteNode, whose
	 * getLocation holds the point.
	 */
	public LatLng getStarting() {
		return starting;
	}

	public LatLng getTerminal() {
		return terminal;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	public List<T> getAllStep() {
		return steps;
	}
}
