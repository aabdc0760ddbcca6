// Stand-in for the Baidu map SDK's TransitRouteLine and its steps, each of a step type.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
	public static class TransitStep extends RouteStep {
		public enum TransitRouteStepType {
			BUSLINE, SUBWAY, WAKLING
		}

		private final TransitRouteStepType stepType;

		TransitStep(String instructions, TransitRouteStepType stepType) {
			super(instructions);
			this.stepType = stepType;
		}

		public TransitRouteStepType getStepType() {
			return stepType;
		}
	}

	/**
	 * Only one step here; SDK transit lines carry many steps.
	 */
	TransitRouteLine(LatLng starting, LatLng terminal, int distance, int duration, TransitStep step) {
		super(starting, terminal, distance, duration, step);
	}
}
