// Stand-in for the Baidu map SDK's WalkingRouteLine and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {
	public static class WalkingStep extends RouteStep {
		WalkingStep(String instructions) {
			super(instructions);
		}
	}

	/**
	 * Only one step here; SDK route lines carry many.
	 */
	WalkingRouteLine(LatLng starting, LatLng terminal, int distance, int duration, WalkingStep step) {
		super(starting, terminal, distance, duration, step);
	}
}
