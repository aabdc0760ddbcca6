// Stand-in for the Baidu map SDK's RoutePlanSearch. There is no route server: a search answers its
// listener on the main thread with one straight-line route between the two points, its length the
// great-circle distance and its time that length at the speed of the way of travel. A missing end
// (or, for transit, a missing city) answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
	/** Speeds in metres a second. */
	private static final double WALKING_SPEED = 1.2, TRANSIT_SPEED = 5, DRIVING_SPEED = 10;
	private static final double EARTH_RADIUS = 6378137;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		if (found(result, option.from, option.to)) {
			// Unlike the SDK, which measures along roads, d is the straight line and the time is d
			// over the mode's speed: 1200 m walked gives 1000 s.
			int d = distance(option.from.location, option.to.location);
			result.lines.add(new WalkingRouteLine(option.from.location, option.to.location, d,
					(int) (d / WALKING_SPEED), new WalkingRouteLine.WalkingStep("步行" + d + "米到达终点")));
		}
		return post(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(result);
			}
		});
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		if (TextUtils.isEmpty(option.city)) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else if (found(result, option.from, option.to)) {
			int d = distance(option.from.location, option.to.location);
			// Every transit answer is one BUSLINE step, whereas SDK transit routes mix bus, subway
			// and walking steps.
			result.lines.add(new TransitRouteLine(option.from.location, option.to.location, d,
					(int) (d / TRANSIT_SPEED), new TransitRouteLine.TransitStep("乘坐" + option.city + "直达线,行驶" + d
							+ "米到达终点", TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE)));
		}
		return post(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(result);
			}
		});
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		if (found(result, option.from, option.to)) {
			int d = distance(option.from.location, option.to.location);
			result.lines.add(new DrivingRouteLine(option.from.location, option.to.location, d,
					(int) (d / DRIVING_SPEED), new DrivingRouteLine.DrivingStep("驾车行驶" + d + "米到达终点")));
		}
		return post(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(result);
			}
		});
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}

	private boolean found(SearchResult result, PlanNode from, PlanNode to) {
		if (from == null || to == null || from.location == null || to.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return false;
		}
		return true;
	}

	private boolean post(Runnable answer) {
		if (destroyed || listener == null) {
			return false;
		}
		return handler.post(answer);
	}

	/** Great-circle distance in whole metres. */
	private static int distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
	}
}
