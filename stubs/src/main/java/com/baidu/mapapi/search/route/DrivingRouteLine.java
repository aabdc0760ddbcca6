// Stand-in for the Baidu map SDK's DrivingRouteLine and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	public static class DrivingStep extends RouteStep {
		DrivingStep(String instructions) {
			super(instructions);
		}
	}

	/**
	 * Only one step here; SDK route lines carry many.
	 */
	DrivingRouteLine(LatLng starting, LatLng terminal, int distance, int duration, DrivingStep step) {
		super(starting, terminal, distance, duration, step);
	}
}
