/*
 * Shows a map screen that plans a route from the device's current position to one destination. The
 * destination comes either from a "gps" extra or from the "dest" address, which is geocoded within
 * the city reported by a location fix. openLocation starts the location client, and its listener
 * fills startPN and city, then either geocodes the address or checks the transit radio button;
 * checking any button in group starts a walking, transit or driving search through mSearch. Search
 * callbacks fill a list of candidate routes, and tapping one clears the map, draws that route and
 * fills the sliding drawer with its steps. isMapMode, hasRoute and routeType are shared by these
 * handlers to decide which container and drawer are visible and what the back key does, and a
 * header button can hand the trip to an installed external map app.
 */
package com.renlalio.cloudlib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine.WalkingStep;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.BounceScrollView;
import com.renlalio.cloudlib.view.YfSlidingDrawer;
import com.renlalio.common.YFConfig;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * onCreate must wire the views before the listeners and data, because initListener and initData
 * use the mBaiduMap, group and slidingDrawer fields that initComponent sets.
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class MapActivity extends BaseActivity implements OnClickListener {

	private YfSlidingDrawer slidingDrawer;
	private LinearLayout detailContent;
	private ImageButton switchBtn,navigation;
	private RelativeLayout mapContainer;
	RadioGroup group;
	private Button map_mode_loc_btn;
	private LinearLayout listContent;
	private ImageView slideIndicator;

	private TextView list_mode_dest_text;
	private BounceScrollView listContainer;
	// Empty until a radio button starts a search, then one of TRANSIT, DRIVING or WALKING;
	// onBackPressed tests it for emptiness and baiduNavigation passes it on as the travel mode.
	private String routeType = "";

	// 路线类型
	private final String TRANSIT = "transit";
	private final String DRIVING = "driving";
	private final String WALKING = "walking";

	public String TAG = MapActivity.class.getSimpleName();
	// The start values are replaced on each location fix, while the end values come from the "gps"
	// extra or from geocoding; every route search needs both startPN and endPN.
	private LatLng startLatLng, endLatLng;
	private PlanNode startPN, endPN;
	
	// Destination address from the "dest" extra: it is the geocoding query, the text in the list
	// header and the destination name in the Baidu navigation link.
	String dest;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	// Set only when a chosen route has been drawn; while true, map taps toggle the detail drawer
	// and switchMapMode leaves the drawer visible.
	private boolean hasRoute = false;// 是否查询到路径
	// 定位相关
	LocationClient mLocClient;
	// While true, route selection and the map/list switch are refused; the map-loaded callback
	// clears it.
	private boolean isLoding;// 是否在加载状态

	MyLocationData locData;
	public MyLocationListenner myListener = new MyLocationListenner();

	// Only the first fix recentres the camera, so later fixes do not pull the map away from where
	// the user has panned.
	boolean isFirstLoc = true;// 是否首次定位

	private boolean isMapMode = true;

	// City name from the latest fix; the transit search and every geocode query need it.
	private String city;

	RoutePlanSearch mSearch = null; // 搜索模块
	GeoCoder gCoder;

	OverlayManager routeOverlay = null;

	// 是否使用默认起终点图标
	boolean useDefaultIcon = false;

	// The three overlay subclasses differ only in the route type they draw; each returns the start
	// and end icons when useDefaultIcon is set and null otherwise, leaving the marker choice to
	// the base overlay.
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	// 是否是暂时目的地
	boolean bIsTemp = false;
	
	// A found point becomes endLatLng and endPN and gets a marker; checking the transit button
	// then starts a transit search before the screen switches to the route list. When no point is
	// found a toast is shown instead.
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (null == result || SearchResult.ERRORNO.NO_ERROR != result.error) {
				l(TAG, result.error.toString());
			}
			LatLng location = result.getLocation();
			if (location != null) {
				endLatLng = location;
				endPN = PlanNode.withLocation(location);
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.baidu_map_icon_gcoding);

				OverlayOptions option = new MarkerOptions().position(location).icon(bitmap);

				mBaiduMap.addOverlay(option);
				// Checking the bus button fires the group's listener, which runs the transit
				// search; if that button is already checked its state does not change and no new
				// search starts.
				selectRadioButton(R.id.map_rb_bus);
				map_mode_loc_btn.setVisibility(View.VISIBLE);
				switchListMode();
			} else
				t(getString(R.string.MapActivity_8));
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

			if (null == result || SearchResult.ERRORNO.NO_ERROR != result.error) {
				// 详情见ReverseGeoCodeResult
				l(TAG, result.error.toString());
			}

		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		isSlideFinish = false;
		// openLocation runs last, after initData has set endPN or created gCoder, both of which
		// the location listener reads to decide how to find the destination.
		initComponent();
		initListener();
		initData();

		openLocation();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		String gps = getIntent().getStringExtra("gps");
		dest = getIntent().getStringExtra("dest");
		bIsTemp = getIntent().getBooleanExtra("isTemp", false);

		// Unparsable numbers end up here, leaving endPN null and no geocoder.
		try {
			// The "gps" extra is "longitude,latitude" in that order, e.g. "121.59,31.20" gives
			// longitude 121.59 and latitude 31.20. Without it or its comma the destination is resolved
			// later by geocoding "dest" once the location callback supplies a city.
			if (gps != null && gps.contains(",")) {
				// Only the first two comma-separated pieces are read, so "121.59,31.20,5" uses
				// 121.59 and 31.20 and ignores the rest.
				String[] splits = gps.split(",");

				double longitude = Double.parseDouble(splits[0]);
				double latitude = Double.parseDouble(splits[1]);

				l(TAG, getString(R.string.MapActivity_4)+longitude+getString(R.string.MapActivity_5)+latitude);

				endLatLng = new LatLng(latitude, longitude);
				endPN = PlanNode.withLocation(endLatLng);

				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.baidu_map_icon_gcoding);

				OverlayOptions option = new MarkerOptions().position(endLatLng).icon(bitmap);

				// The destination marker is drawn right away; it stays until a route is chosen,
				// when clearing the map removes it.
				mBaiduMap.addOverlay(option);
			} else {

				l(TAG,getString(R.string.MapActivity_6));

				// The geocoder is created but not queried here; the query waits for the location
				// listener, which supplies the city it needs.
				gCoder = GeoCoder.newInstance();

				gCoder.setOnGetGeoCodeResultListener(listener);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs whether or not parsing succeeded, so the list header shows the destination text in
		// every case.
		list_mode_dest_text.setText(getString(R.string.MapActivity_7)+dest);

	}

	// Converts a Baidu point for the Amap link: it removes a fixed offset (0.0065 from longitude,
	// 0.006 from latitude), turns the remainder into a radius and an angle, nudges each by a small
	// sine or cosine term and converts back. For longitude 121.6 and latitude 31.2, x starts at
	// 121.5935 and y at 31.194 before those corrections.
	private LatLng bdToGaode(LatLng latLng) {

		double x = latLng.longitude - 0.0065;
		double y = latLng.latitude - 0.006;

		// 52.35987755982988 = PI * 3000 / 180
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);

		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);

		double gg_lng = z * Math.cos(theta);

		double gg_lat = z * Math.sin(theta);

		// LatLng takes latitude first, so the value derived from y comes first.
		return new LatLng(gg_lat, gg_lng);
	}

	/**
	 * 检测是否已经安装
	 */
	private boolean isInstall(String packageName) {
		// Installation is asked of the package manager (another app's data directory can't be seen).
		try {
			// A lookup with flags 0 succeeds only if the package is installed;
			// NameNotFoundException means it is not.
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void initComponent() {
		// initHeader
		findViewById(R.id.map_header_backbtn).setOnClickListener(this);
		
		
		navigation = (ImageButton) findViewById(R.id.btn_navigation);
		// The chooser is rebuilt on every tap, so its list reflects map apps installed while this
		// screen is open.
		navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						MapActivity.this);
				dialogBuilder.setTitle(getString(R.string.MapActivity_0));

				final String[] mapItems = getAllMap();

				// 无可用地图软件
				if (mapItems.length == 0) {
					// With no map app installed, a message replaces the list and the dialog shows
					// only its title and that text.
					dialogBuilder.setMessage(getString(R.string.MapActivity_1));
				} else {

					dialogBuilder.setItems(mapItems,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

									// The chosen label is compared with the MapActivity_2 and
									// MapActivity_3 text to pick startNavigation(0) or
									// startNavigation(1); a label equal to neither does nothing.
									if (mapItems[which]
											.equals(getString(R.string.MapActivity_2))) {
										startNavigation(0);
									} else if (mapItems[which]
											.equals(getString(R.string.MapActivity_3))) {
										startNavigation(1);
									}

								}
							});

				}
				AlertDialog operationDialog = dialogBuilder.create();
				operationDialog.show();

			}
		});
		
		switchBtn = (ImageButton) findViewById(R.id.map_header_switch);
		switchBtn.setOnClickListener(this);

		// initContent
		mapContainer = (RelativeLayout) findViewById(R.id.relative_map_slide);

		listContent = (LinearLayout) findViewById(R.id.map_mode_list);
		list_mode_dest_text = (TextView) findViewById(R.id.list_mode_dest_text);
		listContainer = (BounceScrollView) findViewById(R.id.scroll_map_mode_list);
		detailContent = (LinearLayout) findViewById(R.id.map_mode_detail);
		slidingDrawer = (YfSlidingDrawer) findViewById(R.id.map_slidedrawer);
		slideIndicator = (ImageView) findViewById(R.id.slide_layout_indicator);

		map_mode_loc_btn = (Button) findViewById(R.id.map_mode_loc_btn);
		// The locate button stays hidden until a destination is known and the route list is first
		// shown.
		map_mode_loc_btn.setVisibility(View.GONE);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Enables the my-location layer that the location listener feeds through
		// setMyLocationData; onDestroy turns it off again.
		mBaiduMap.setMyLocationEnabled(true);
		group = (RadioGroup) findViewById(R.id.map_rg_route);

	}

	private void initListener() {

		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		// Each route callback dismisses the waiting dialog first, shows a toast on any error,
		// stops on an ambiguous address, and on success passes the lines to the matching show
		// method.
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				dismissWatingDialog();

				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					t(getString(R.string.MapActivity_9));
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					// 起终点或途经点地址有岐义
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					l(TAG, getString(R.string.MapActivity_10));
					showWalkingRouteLine(result.getRouteLines());
				}
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {
				dismissWatingDialog();
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					t(getString(R.string.MapActivity_11));
					// Unlike walking and driving, a transit error also replaces the list with the
					// no-route placeholder.
					showTransiRouteLine(null);
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					// 起终点或途经点地址有岐义
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Routes that contain a step without a type are dropped before display.
					List<TransitRouteLine> routeLines = handleTransitRouteResult(result);

					showTransiRouteLine(routeLines);
				}
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				dismissWatingDialog();
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					t(getString(R.string.MapActivity_12));
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					// 起终点或途经点地址有岐义
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {

					List<DrivingRouteLine> drivingRouteLines = result
							.getRouteLines();
					showDrivingRouteLine(drivingRouteLines);
				}
			}
		});

		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				isLoding = false;
				l(TAG, getString(R.string.MapActivity_13));
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Taps on the map toggle the detail drawer only while a route is drawn; otherwise
				// they do nothing.
				if (hasRoute) {
					if (slidingDrawer.getVisibility() != View.VISIBLE)
						slidingDrawer.setVisibility(View.VISIBLE);
					else {
						slidingDrawer.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// Returning true reports every POI tap as handled, and nothing else happens on it.
				return true;
			}
		});

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// Reset before any search, so the drawer stays hidden until a route from the new
				// result is picked.
				hasRoute=false;
				String userName = YFConfig.instance().get("userName",
						"testuser?");
				// While the map is loading, no search runs even though the tapped button is
				// already checked.
				if (isLoding) {
					t(getString(R.string.MapActivity_14));
					return;
				}

				// The waiting dialog opens before the endpoints are checked; each early return
				// dismisses it again, so it stays up only while a search is pending.
				showWatingDialog();
				if (i == R.id.map_rb_walk) {
					routeType = WALKING;

					StatService.onEvent(MapActivity.this, "walk", userName +getString(R.string.MapActivity_15), 1);
					if (startPN == null || endPN == null) {
						t(getString(R.string.MapActivity_16));
						dismissWatingDialog();
						return;
					}
					mSearch.walkingSearch((new WalkingRoutePlanOption()).from(
							startPN).to(endPN));

				} else if (i == R.id.map_rb_bus) {

					routeType = TRANSIT;

					StatService.onEvent(MapActivity.this, "bus", userName +getString(R.string.MapActivity_17), 1);
					// Transit also needs city because the plan option is scoped to one city; until
					// a fix reports a city name this toast appears.
					if (startPN == null || endPN == null||city==null) {
						t(getString(R.string.MapActivity_18));
						dismissWatingDialog();
						return;
					}
					mSearch.transitSearch((new TransitRoutePlanOption())
							.from(startPN).city(city).to(endPN));

				} else if (i == R.id.map_rb_car) {

					routeType = DRIVING;

					StatService.onEvent(MapActivity.this, "driver", userName +getString(R.string.MapActivity_19), 1);
					if (startPN == null || endPN == null) {
						t(getString(R.string.MapActivity_20));
						dismissWatingDialog();
						return;
					}
					mSearch.drivingSearch((new DrivingRoutePlanOption())
							.from(startPN).to(endPN));

				}

			}
		});

		// Opening and closing the drawer swaps the indicator image: down while open, up while
		// closed.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				slideIndicator.setImageResource(R.drawable.component_radar_viewmore_down_arrow);
			}
		});

		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				slideIndicator.setImageResource(R.drawable.component_radar_viewmore_up_arrow);
			}
		});

		map_mode_loc_btn.setOnClickListener(this);
	}

	// Builds a transit route's title from its steps. A step counts only if its instruction
	// contains the MapActivity_26 text; its name runs from two characters past the MapActivity_27
	// text up to the first comma. Names after the first are joined with the MapActivity_28 text
	// between them, and a route with no steps gives an empty title.
	private String getTransiRoute(TransitRouteLine transitRouteLine) {

		StringBuffer busRoute = new StringBuffer();
		List<TransitStep> allStep = transitRouteLine.getAllStep();
		if (allStep.size() <= 0)
			return busRoute.toString();

		for (TransitStep step : allStep) {
			l(TAG, step.getInstructions()+ ","+ step.getStepType());

			String lineName = step.getInstructions();

			if (!lineName.contains(getString(R.string.MapActivity_26)))
				continue;

			lineName = lineName.substring(lineName.indexOf(getString(R.string.MapActivity_27)) + 2,
					lineName.indexOf(","));
			if (busRoute.length() != 0) {

				busRoute.append(getString(R.string.MapActivity_28));
			}
			busRoute.append(lineName);

		}

		return busRoute.toString();
	}

	// Collects every route with at least one step whose type is null and removes all of them; a
	// route with several such steps is collected more than once, which removeAll handles because
	// it removes every equal element. For three routes where only the second has such a step, two
	// are returned.
	private List<TransitRouteLine> handleTransitRouteResult(
			TransitRouteResult result) {
		l(TAG, getString(R.string.MapActivity_41));

		List<TransitRouteLine> lines = result.getRouteLines();
		l(TAG, getString(R.string.MapActivity_42)+lines.size());

		List<TransitRouteLine> walkingRoute = new ArrayList<TransitRouteLine>();
		for (TransitRouteLine transitRouteLine : lines) {
			List<TransitStep> allStep = transitRouteLine.getAllStep();
			if (allStep.size() <= 0)
				continue;

			for (TransitStep step : allStep) {
				if (step.getStepType() == null) {
					walkingRoute.add(transitRouteLine);
				}

			}

		}

		if (walkingRoute.size() > 0)
			lines.removeAll(walkingRoute);

		l(TAG, getString(R.string.MapActivity_43)+lines.size());
		return lines;

	}

	// setChecked through the group fires onCheckedChanged only when the checked state actually
	// changes.
	private void selectRadioButton(int id) {
		RadioButton button = (RadioButton) group.findViewById(id);
		button.setChecked(true);
	}

	// All three show methods follow this pattern: clear the list and switch to list mode, then
	// either add one placeholder item (hiding the drawer and clearing hasRoute) when there are no
	// lines, or inflate one item per line. Each item's Bundle carries the title, time and distance
	// that setHeaderInfo shows when the item is tapped.
	private void showDrivingRouteLine(List<DrivingRouteLine> drivingRouteLines) {

		listContent.removeAllViews();
		switchListMode();

		LayoutInflater inflater = LayoutInflater.from(this);
		if (drivingRouteLines == null || drivingRouteLines.size() == 0) {
			View item = inflater.inflate(R.layout.item_map_routeline, null);
			TextView tv = (TextView) item.findViewById(R.id.map_routeline_item_text);
			LinearLayout ll = (LinearLayout) item.findViewById(R.id.time_distance_notice);
			tv.setText(getString(R.string.MapActivity_22));
			ll.setVisibility(View.GONE);

			listContent.addView(item);
			slidingDrawer.setVisibility(View.GONE);
			hasRoute=false;
			return;
		}

		for (final DrivingRouteLine tr : drivingRouteLines) {

			View item = inflater.inflate(R.layout.item_map_routeline, null);

			TextView tv = (TextView) item.findViewById(R.id.map_routeline_item_text);
			TextView time = (TextView) item.findViewById(R.id.map_routeline_item_time);
			TextView distance = (TextView) item.findViewById(R.id.map_routeline_item_distance);

			final String timeStr = Util.formatSecond(tr.getDuration());
			final String disStr = Util.formatMeters(tr.getDistance());

			final Bundle b = new Bundle();
			b.putString("time", timeStr);
			b.putString("dis", disStr);
			// Numbering starts at 1, so the second route in the list shows the MapActivity_23 text
			// followed by 2.
			b.putString("title", getString(R.string.MapActivity_23)+ (1 + drivingRouteLines.indexOf(tr)));


			time.setText(timeStr);
			distance.setText(disStr);
			tv.setText(b.getString("title"));

			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					// switchMapMode runs before hasRoute is set, so it may hide the drawer if no
					// route was shown before; the detail method makes it visible again after the
					// route is drawn.
					switchMapMode();
					// clear() removes every overlay, including the destination marker, before the
					// chosen route is drawn.
					mBaiduMap.clear();
					hasRoute=true;

					DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
							mBaiduMap);

					mBaiduMap.setOnMarkerClickListener(overlay);
					// If drawing fails the method returns before the detail drawer is filled,
					// leaving the map cleared with hasRoute set.
					try {
						overlay.setData(tr);
						overlay.addToMap();
						overlay.zoomToSpan();
					} catch (Exception e) {

						return;
					}
					doDrivingDetailRouteLine(tr, b);
				}
			});

			listContent.addView(item);

		}
	}

	private void showTransiRouteLine(List<TransitRouteLine> transiRouteLines) {

		listContent.removeAllViews();
		switchListMode();
		LayoutInflater inflater = LayoutInflater.from(this);

		if (transiRouteLines == null || transiRouteLines.size() == 0) {
			View item = inflater.inflate(R.layout.item_map_routeline, null);
			TextView tv = (TextView) item.findViewById(R.id.map_routeline_item_text);
			LinearLayout ll = (LinearLayout) item.findViewById(R.id.time_distance_notice);
			tv.setText(getString(R.string.MapActivity_21));
			ll.setVisibility(View.GONE);

			listContent.addView(item);
			slidingDrawer.setVisibility(View.GONE);
			hasRoute=false;
			return;
		}

		for (final TransitRouteLine tr : transiRouteLines) {

			View item = inflater.inflate(R.layout.item_map_routeline, null);

			TextView tv = (TextView) item.findViewById(R.id.map_routeline_item_text);
			TextView time = (TextView) item.findViewById(R.id.map_routeline_item_time);
			TextView distance = (TextView) item.findViewById(R.id.map_routeline_item_distance);

			final String timeStr = Util.formatSecond(tr.getDuration());
			final String disStr = Util.formatMeters(tr.getDistance());

			// Transit items use the parsed line names as their title instead of a numbered label.
			final String tvStr = getTransiRoute(tr);

			final Bundle b = new Bundle();
			b.putString("time", timeStr);
			b.putString("dis", disStr);
			b.putString("title", tvStr);

			time.setText(timeStr);
			distance.setText(disStr);
			tv.setText(tvStr);

			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					switchMapMode();
					mBaiduMap.clear();
					hasRoute=true;

					TransitRouteOverlay overlay = new MyTransitRouteOverlay(
							mBaiduMap);

					mBaiduMap.setOnMarkerClickListener(overlay);
					try {

						overlay.setData(tr);
						overlay.addToMap();
						overlay.zoomToSpan();
					} catch (Exception e) {

						return;
					}
					doTransiDetailRouteLine(tr, b);
				}
			});

			listContent.addView(item);

		}
	}

	// Same flow as the driving list, with walking overlays and the MapActivity_25 numbering text.
	private void showWalkingRouteLine(List<WalkingRouteLine> walkingRouteLines) {
		listContent.removeAllViews();
		switchListMode();

		LayoutInflater inflater = LayoutInflater.from(this);

		if (walkingRouteLines == null || walkingRouteLines.size() == 0) {
			View item = inflater.inflate(R.layout.item_map_routeline, null);
			TextView tv = (TextView) item.findViewById(R.id.map_routeline_item_text);
			LinearLayout ll = (LinearLayout) item.findViewById(R.id.time_distance_notice);
			tv.setText(getString(R.string.MapActivity_24));
			ll.setVisibility(View.GONE);

			listContent.addView(item);
			slidingDrawer.setVisibility(View.GONE);
			hasRoute=false;
			return;
		}

		for (final WalkingRouteLine tr : walkingRouteLines) {

			View item = inflater.inflate(R.layout.item_map_routeline, null);

			TextView tv = (TextView) item.findViewById(R.id.map_routeline_item_text);
			TextView time = (TextView) item.findViewById(R.id.map_routeline_item_time);
			TextView distance = (TextView) item.findViewById(R.id.map_routeline_item_distance);

			final String timeStr = Util.formatSecond(tr.getDuration());
			final String disStr = Util.formatMeters(tr.getDistance());

			final Bundle b = new Bundle();
			b.putString("time", timeStr);
			b.putString("dis", disStr);
			b.putString("title", getString(R.string.MapActivity_25)+ (1 + walkingRouteLines.indexOf(tr)));

			time.setText(timeStr);
			distance.setText(disStr);
			tv.setText(b.getString("title"));

			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					switchMapMode();
					mBaiduMap.clear();
					hasRoute=true;

					WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(
							mBaiduMap);
					mBaiduMap.setOnMarkerClickListener(overlay);
					try {

						overlay.setData(tr);
						overlay.addToMap();
						overlay.zoomToSpan();
					} catch (Exception e) {

						return;
					}
					doWalkingDetailRouteLine(tr, b);
				}
			});

			listContent.addView(item);

		}
	}

	// Shows the drawer, fills its header from the bundle, puts the route distance in the summary
	// view, then adds one row with the car icon for each driving step.
	private void doDrivingDetailRouteLine(DrivingRouteLine line,
			Bundle bundle) {
		detailContent.removeAllViews();

		slidingDrawer.setVisibility(View.VISIBLE);

		LayoutInflater inflater = LayoutInflater.from(this);

		setHeaderInfo(bundle);
		TextView tv = (TextView) findViewById(R.id.map_routeline_item_walking);
		tv.setText(Util.formatMeters(line.getDistance()));

		List<DrivingStep> drivingSteps = line.getAllStep();

		for (DrivingStep step : drivingSteps) {

			View item = inflater.inflate(R.layout.item_map_route_detail, null);

			TextView textView = (TextView) item.findViewById(R.id.map_routeline_item_detail);
			textView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.common_topbar_route_car_normal, 0, 0, 0);
			textView.setText(step.getInstructions());

			detailContent.addView(item);

		}

	}

	// Rebuilds the drawer for one transit route: one row per step, with a gray text and foot icon
	// for walking and a bus icon for bus and subway lines, then a summary of the total walking
	// distance. A route with no steps returns after the header is filled, leaving the summary view
	// untouched.
	private void doTransiDetailRouteLine(
			TransitRouteLine transitRouteLine, Bundle bundle) {
		detailContent.removeAllViews();

		slidingDrawer.setVisibility(View.VISIBLE);

		LayoutInflater inflater = LayoutInflater.from(this);

		setHeaderInfo(bundle);
		// Sum of the walking figures read from the instructions; it is shown after the loop
		// between the MapActivity_35 and MapActivity_36 text.
		int walkingDisIntegert = 0;

		List<TransitStep> allStep = transitRouteLine.getAllStep();
		if (allStep.size() <= 0)
			return;

		for (TransitStep step : allStep) {
			String lineName = step.getInstructions();
			if (lineName.contains(getString(R.string.MapActivity_29))) {
				if (lineName.contains(getString(R.string.MapActivity_30))) {
					// When the instruction also has the MapActivity_30 text, the number that
					// starts two characters past the MapActivity_31 text and ends at the
					// MapActivity_32 text is read as a decimal and multiplied by 1000, so "0.5"
					// adds 500; otherwise it is read as a whole number and added as it stands, so
					// "350" adds 350.
					walkingDisIntegert += (int) (1000 * Double.parseDouble(lineName.substring(
							lineName.indexOf(getString(R.string.MapActivity_31)) + 2,
							lineName.indexOf(getString(R.string.MapActivity_32)))));
				} else {
					walkingDisIntegert += Integer.parseInt(lineName.substring(
							lineName.indexOf(getString(R.string.MapActivity_33)) + 2,
							lineName.indexOf(getString(R.string.MapActivity_34))));
				}

			}

			View item = inflater.inflate(R.layout.item_map_route_detail, null);

			TextView textView = (TextView) item
					.findViewById(R.id.map_routeline_item_detail);

			// A step of any other type still adds a row, left as it was inflated.
			if (step.getStepType() == TransitStep.TransitRouteStepType.WAKLING) {
				textView.setTextColor(Color.GRAY);
				textView.setText(step.getInstructions());
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.common_topbar_route_foot_normal, 0, 0, 0);
			} else if (step.getStepType() == TransitStep.TransitRouteStepType.BUSLINE) {
				textView.setText(step.getInstructions());
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.common_topbar_route_bus_normal, 0, 0, 0);

			} else if (step.getStepType() == TransitStep.TransitRouteStepType.SUBWAY) {
				textView.setText(step.getInstructions());
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.common_topbar_route_bus_normal, 0, 0, 0);
			}

			detailContent.addView(item);

		}
		TextView tv = (TextView) findViewById(R.id.map_routeline_item_walking);

		String walkingDis = getString(R.string.MapActivity_35)+ walkingDisIntegert
				+ getString(R.string.MapActivity_36);
		tv.setText(walkingDis);
	}

	// Same as the driving detail, but with the foot icon; an empty step list shows a toast after
	// the header and distance have been filled.
	private void doWalkingDetailRouteLine(WalkingRouteLine walkingRouteLine,
			Bundle bundle) {
		detailContent.removeAllViews();

		slidingDrawer.setVisibility(View.VISIBLE);

		LayoutInflater inflater = LayoutInflater.from(this);

		setHeaderInfo(bundle);
		TextView tv = (TextView) findViewById(R.id.map_routeline_item_walking);
		tv.setText(Util.formatMeters(walkingRouteLine.getDistance()));

		List<WalkingStep> walkingSteps = walkingRouteLine.getAllStep();

		if (walkingSteps.size() <= 0) {

			t(getString(R.string.MapActivity_37));
			return;
		}
		for (WalkingStep step : walkingSteps) {

			View item = inflater.inflate(R.layout.item_map_route_detail, null);

			TextView textView = (TextView) item
					.findViewById(R.id.map_routeline_item_detail);
			textView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.common_topbar_route_foot_normal, 0, 0, 0);
			textView.setText(step.getInstructions());

			detailContent.addView(item);

		}

	}

	// Puts the first walking route of a result straight onto the map with its header and step
	// rows, without going through the route list; it shows the drawer and sets hasRoute before
	// checking that any route exists.
	private void doWalkingRouteLine(WalkingRouteResult result) {

		detailContent.removeAllViews();
		listContent.removeAllViews();


		slidingDrawer.setVisibility(View.VISIBLE);

		hasRoute = true;

		LayoutInflater inflater = LayoutInflater.from(this);

		l(TAG, getString(R.string.MapActivity_38)+ result.getRouteLines().size());
		List<WalkingRouteLine> walkingRouteLines = result.getRouteLines();
		if (walkingRouteLines.size() < 1)
			return;

		switchMapMode();
		WalkingRouteLine tr = walkingRouteLines.get(0);

		mBaiduMap.clear();

		WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);

		mBaiduMap.setOnMarkerClickListener(overlay);

		overlay.setData(tr);
		overlay.addToMap();
		overlay.zoomToSpan();

		Bundle b = new Bundle();
		b.putString("time", Util.formatSecond(tr.getDuration()));
		b.putString("dis", Util.formatMeters(tr.getDistance()));
		b.putString("title", getString(R.string.MapActivity_39));
		setHeaderInfo(b);
		TextView tv = (TextView) findViewById(R.id.map_routeline_item_walking);
		tv.setText(Util.formatMeters(tr.getDistance()));
		List<WalkingStep> walkingSteps = tr.getAllStep();
		if (walkingSteps.size() <= 0) {

			t(getString(R.string.MapActivity_40));
			return;
		}
		for (WalkingStep step : walkingSteps) {

			View item = inflater.inflate(R.layout.item_map_route_detail, null);

			TextView textView = (TextView) item
					.findViewById(R.id.map_routeline_item_detail);
			textView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.common_topbar_route_foot_normal, 0, 0, 0);
			textView.setText(step.getInstructions());

			detailContent.addView(item);

		}

	}

	// Receives location fixes; each one updates the start point, and a fix that carries a city can
	// also start finding the destination or the transit search.
	public class MyLocationListenner implements BDLocationListener {

		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			if (location != null && mMapView != null) {
				locData = (new MyLocationData.Builder())
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);

				System.out.println("\u5b9a\u4f4d:\u7ecf\u5ea6->"+locData.longitude+",\u7eac\u5ea6:"+locData.latitude);

				// Each fix replaces the start node, so later searches use the newest position.
				startLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());

				startPN = PlanNode.withLocation(startLatLng);

				if (isFirstLoc) {
					isFirstLoc = false;
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}

				/**
				 * 此处避免定位没有返回city导致获取不到各种地图的参数
				 */
				city = location.getCity();

				// Destination handling runs only once a city is known and the destination can be
				// reached either through the geocoder or an existing endPN; otherwise the fix only
				// updates the start point.
				if (city != null && startPN != null && (gCoder != null || endPN != null)) {

					// A temporary destination is geocoded on every location update whenever a
					// geocoder exists.
					if (bIsTemp && gCoder != null) {
						if (TextUtils.isEmpty(dest) || TextUtils.isEmpty(city)) {
							t(getString(R.string.MapActivity_44));
							return;
						}
						gCoder.geocode(new GeoCodeOption().city(
								city).address(dest));
					} else {
						if (endPN == null) {

							if (TextUtils.isEmpty(dest) || TextUtils.isEmpty(city)) {
								t(getString(R.string.MapActivity_45));
								return;
							}
							gCoder.geocode(new GeoCodeOption().city(
									city).address(dest));
						} else {
							// With the end point already known, checking the bus button starts the
							// transit search straight away.
							selectRadioButton(R.id.map_rb_bus);
							map_mode_loc_btn.setVisibility(View.VISIBLE);
							switchListMode();
						}

					}

				}

			}
		}
	}

	@Override
	protected void onPause() {
		// The MapView is told about pause and resume so it can follow the activity's lifecycle.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// A null mMapView makes any location callback that arrives after destruction return at its
		// first check.
		mMapView = null;
		mSearch.destroy();

		if (gCoder != null)
			gCoder.destroy();

		super.onDestroy();
	}

	// Fills the drawer header from the bundle's "title", "time" and "dis" keys, as prepared by the
	// route item handlers.
	private void setHeaderInfo(Bundle bundle) {

		RelativeLayout ll = (RelativeLayout) findViewById(R.id.ll_map_detail_header);
		TextView tv = (TextView) ll.findViewById(R.id.map_routeline_item_text);

		TextView time = (TextView) ll.findViewById(R.id.map_routeline_item_time);
		TextView distance = (TextView) ll.findViewById(R.id.map_routeline_item_distance);

		tv.setText(bundle.getString("title"));
		time.setText(bundle.getString("time"));
		distance.setText(bundle.getString("dis"));
	}

	/**
	 * 开启定位引擎
	 */
	private void openLocation() {
		mLocClient = new LocationClient(this);
		// The listener is registered before start so the first fix reaches it.
		mLocClient.registerLocationListener(myListener);
		// 定位设置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(0);

		// Address information is requested so a fix can carry the city name that the listener
		// reads.
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 切换地图和列表
	 */

	private void toggleMap() {
		if (isMapMode) {
			switchListMode();
		} else {
			switchMapMode();
		}
	}

	// Shows the map container, hides the drawer when no route is drawn and closes it if it is
	// open, so the map is never covered by an expanded step list on entry.
	private void switchMapMode() {
		isMapMode = true;
		mapContainer.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.GONE);
		switchBtn.setImageResource(R.drawable.topbar_view_list);
		if(!hasRoute){
			slidingDrawer.setVisibility(View.GONE);
		}
		
		if(slidingDrawer.isOpened()){
			
			slidingDrawer.close();
		}
		
		
	}

	// Shows the route list in place of the map and changes the header icon to offer the map view.
	private void switchListMode() {
		isMapMode = false;
		mapContainer.setVisibility(View.GONE);
		listContainer.setVisibility(View.VISIBLE);
		switchBtn.setImageResource(R.drawable.topbar_view_map);
	}

	@Override
	public void onBackPressed() {
		// Back from the map view before any route type has been chosen goes to the list instead of
		// leaving. Otherwise, if TaskActivity.instance is null, TaskActivity is started with
		// CLEAR_TOP; if it is set, the default back behaviour applies.
		if (isMapMode&&"".equals(routeType)) {
			switchListMode();
			return;
		}else{
			
			if(TaskActivity.instance==null){
				/**
				 * 回到TaskActivity，并结束栈中位于它之上的所有Activity
				 * */
				l(TAG, "CLEAR_TOP push the activity top and removeall the activity above it" );
                Intent intent = new Intent(this,TaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
			}
			super.onBackPressed();
		}
		
		
		
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.map_header_backbtn) {

			onBackPressed();

		} else  if (id == R.id.map_header_switch) {

			// The map/list toggle is ignored while the map is loading.
			if (!isLoding)
				toggleMap();

		} else if (id == R.id.map_mode_loc_btn) {

			// Recentres on the last fix; the button becomes visible only from the location
			// listener or geocode callback, after locData has been set.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(
					new LatLng(locData.latitude, locData.longitude));
			mBaiduMap.animateMapStatus(u);

		}
	}
	
	// Lists only the installed map apps; the labels returned are matched by text
	// in the navigation dialog.
	private String[] getAllMap() {

		// Baidu is listed before Amap; an empty array tells the dialog to show its no-app message.
		ArrayList<String> list = new ArrayList<String>();
		if (isInstall("com.baidu.BaiduMap")) {
			list.add(getString(R.string.MapActivity_52));
		}

		if (isInstall("com.autonavi.minimap")) {
			list.add(getString(R.string.MapActivity_53));
		}

		return list.toArray(new String[0]);

	}
	
	/**
	 * 开始导航
	 */
	private void startNavigation(int which){
		
		// 0 opens the Baidu app, 1 the Amap app and 2 a web map; any other value does nothing.
		switch (which) {
		case 0:
			baiduNavigation(startLatLng, endLatLng);
			break;    
		case 1:
			gaodeNavigation(startLatLng, endLatLng);
			break;
		case 2:
			googleNavigation(startLatLng, endLatLng);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 百度地图导航
	 */
	private void baiduNavigation(LatLng start,LatLng end){
		// Driving is the mode until a radio button sets routeType, which then replaces it.
		String mode = "driving";
		if (start == null || end == null) {
			t(getString(R.string.MapActivity_16));
			return;
		}
		try {
		
			if(!"".equals(routeType)){mode=routeType;}
			Intent i1 = Intent.getIntent("intent://map/direction?" +
					"origin=latlng:"+start.latitude+","+start.longitude+",|name:"+getString(R.string.MapActivity_49)+"&" +          //起点信息
					"destination=latlng:"+end.latitude+","+end.longitude+"|name:"+dest+"&" +     //终点信息
					"mode="+mode+
					"&src=yf#Intent;" +
					"scheme=bdapp;" +
					"package=com.baidu.BaiduMap;end"); 


		     startActivity(i1); //启动调用
		} catch (URISyntaxException e) {
		//不合法的intent
			Toast.makeText(MapActivity.this, getString(R.string.MapActivity_50), Toast.LENGTH_SHORT).show();
		} catch(ActivityNotFoundException ex){
			
		//没有安装百度地图客户端
			Toast.makeText(MapActivity.this, getString(R.string.MapActivity_51), Toast.LENGTH_SHORT).show();
		
		}
	}
	
	/**
	 * 高德地图导航
	 */
	private void gaodeNavigation(LatLng start,LatLng end){
		// Only end is checked because the Amap link carries only the destination.
		if (end == null) {
			t(getString(R.string.MapActivity_16));
			return;
		}
		try {
		
		    // The destination is converted from Baidu coordinates before it goes into the link.
		    end=bdToGaode(end);
			Intent i1 = Intent.getIntent("androidamap://navi?sourceApplication="+"lcb"+"&poiname="+"samplepoi"+"&lat="+end.latitude+"&lon="+end.longitude+"&dev=0&style=2"); 
			i1.addCategory(Intent.CATEGORY_DEFAULT);
			// Setting the package limits the intent to the Amap app; without it installed
			// startActivity throws ActivityNotFoundException and the toast below is shown.
			i1.setPackage("com.autonavi.minimap");

		     startActivity(i1); //启动调用
		} catch (URISyntaxException e) {
		//不合法的intent
			Toast.makeText(MapActivity.this, getString(R.string.MapActivity_46), Toast.LENGTH_SHORT).show();
		} catch(ActivityNotFoundException ex){
			
		//没有安装高德地图客户端
			Toast.makeText(MapActivity.this, getString(R.string.MapActivity_47), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * google地图导航
	 */
	private void googleNavigation(LatLng start,LatLng end){
		try {
			
			// Opens a web map URL with ACTION_VIEW; when no app can handle it, the
			// ActivityNotFoundException is caught and a toast is shown.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		    intent.setData(Uri.parse("https://maps.google.com/maps?q="+"31.207149,121.593086"+"&z=17" + "&hl=en"));
		    startActivity(intent);
		} catch(ActivityNotFoundException ex){
			
		//没有可以打开该地址的应用
			Toast.makeText(MapActivity.this, getString(R.string.MapActivity_48), Toast.LENGTH_SHORT).show();
		}
	}

}
