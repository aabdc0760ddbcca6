/*
 * Opens MapActivity under Robolectric and reads the map's state through reflection on BaiduMap's
 * fields. The customer point arrives as "gps" in longitude,latitude order, while markers and
 * MyLocationData are checked latitude first. The tests cover route plans and their steps,
 * geocoding of an address with no coordinates, and hand-over to an installed navigation app, whose
 * coordinates must be shifted.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.renlalio.cloudlib.R;
import com.renlalio.common.YFConfig;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Route to a customer: destination and my position, route plans with their steps, geocoding, navigation hand-over. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The user name is stored before any map opens. The preference written below is what the
		// location client reports as my position.
		YFConfig.init(app).put("userName", "10001");
		// the position the location stand-in reports: my place in Dongcheng
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(LocationClient.KEY_POSITION, "116.4226,39.9349,北京市").commit();
	}

	private MapActivity open(String gps, String dest) {
		return open(new Intent(app, MapActivity.class).putExtra("gps", gps).putExtra("dest", dest).putExtra("isTemp", false));
	}

	private MapActivity open(Intent start) {
		MapActivity map = Robolectric.buildActivity(MapActivity.class, start).setup().get();
		// One idle runs whatever setup posted to the main thread, so tests can read the finished
		// map and lists straight away.
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	private static BaiduMap baiduMap(MapActivity map) {
		return ((MapView) map.findViewById(R.id.bmapView)).getMap();
	}

	/** The markers on the map, as "latitude,longitude". */
	private static String markers(MapActivity map) {
		StringBuilder sb = new StringBuilder();
		// overlays and position are read by reflection. Each marker adds "lat,lng;", so a single
		// marker at gps "116.4435,39.9219" reads "39.9219,116.4435;".
		for (Object o : (List<?>) ReflectionHelpers.getField(baiduMap(map), "overlays")) {
			LatLng p = ReflectionHelpers.getField(o, "position");
			sb.append(p.latitude).append(',').append(p.longitude).append(';');
		}
		return sb.toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void destinationAndMyPositionAreOnTheMap() {
		MapActivity map = open("116.4435,39.9219", "朝阳区建国路88号");
		assertEquals("39.9219,116.4435;", markers(map));
		// My position comes from the saved preference, which is also given longitude first.
		MyLocationData me = ReflectionHelpers.getField(baiduMap(map), "myLocationData");
		assertEquals(39.9349, me.latitude, 1e-9);
		assertEquals(116.4226, me.longitude, 1e-9);
		assertEquals("目的地：朝阳区建国路88号", text(map.getWindow().getDecorView(), R.id.list_mode_dest_text));
	}

	@Test
	public void aTransitPlanIsListedAndItsStepsFillTheDrawer() {
		MapActivity map = open("116.4435,39.9219", "朝阳区建国路88号");
		// Bus is already checked on open (see the test below). Clicking it and idling must leave
		// exactly one plan listed.
		map.findViewById(R.id.map_rb_bus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout list = (LinearLayout) map.findViewById(R.id.map_mode_list);
		assertEquals(View.VISIBLE, map.findViewById(R.id.scroll_map_mode_list).getVisibility());
		assertEquals(1, list.getChildCount());
		View route = list.getChildAt(0);
		assertEquals("北京市直达线", text(route, R.id.map_routeline_item_text));

		// Picking a plan opens the drawer, with the plan's name in its header and one line per
		// step.
		route.performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_slidedrawer).getVisibility());
		assertEquals("北京市直达线", text(map.findViewById(R.id.ll_map_detail_header), R.id.map_routeline_item_text));
		LinearLayout steps = (LinearLayout) map.findViewById(R.id.map_mode_detail);
		assertEquals(1, steps.getChildCount());
		assertTrue(text(steps.getChildAt(0), R.id.map_routeline_item_detail).startsWith("乘坐北京市直达线,行驶"));
		// For this plan, the header's walking text shows zero metres.
		assertEquals("步行0米", text(map.findViewById(R.id.ll_map_detail_header), R.id.map_routeline_item_walking));
	}

	@Test
	public void anAddressWithoutCoordinatesIsGeocodedAndRouted() {
		// a temporary customer has no coordinates at all
		MapActivity map = open(new Intent(app, MapActivity.class).putExtra("dest", "朝阳区建国路88号").putExtra("isTemp", true));
		assertEquals("39.9219,116.4435;", markers(map));
		// the found destination selects a bus route at once
		LinearLayout list = (LinearLayout) map.findViewById(R.id.map_mode_list);
		assertEquals(1, list.getChildCount());
		assertEquals("北京市直达线", text(list.getChildAt(0), R.id.map_routeline_item_text));
	}

	@Test
	public void aCustomerWithCoordinatesGetsABusRouteAtOnce() {
		MapActivity map = open("116.4435,39.9219", "朝阳区建国路88号");
		// When coordinates are known, bus mode is checked and its one plan is listed without any
		// click.
		assertTrue(((RadioButton) map.findViewById(R.id.map_rb_bus)).isChecked());
		assertEquals(1, ((LinearLayout) map.findViewById(R.id.map_mode_list)).getChildCount());
	}

	@Test
	public void navigationIsHandedToTheInstalledMapApp() {
		// Both packages are registered as installed so the chooser lists them. The assertions
		// expect index 0 to be com.baidu.BaiduMap and index 1 to be com.autonavi.minimap.
		for (String pkg : new String[] {"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		MapActivity map = open("116.4435,39.9219", "朝阳区建国路88号");
		map.findViewById(R.id.btn_navigation).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent amap = shadowOf(map).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", amap.getPackage());
		Uri uri = amap.getData();
		// Baidu's offset taken off: about 0.006 south and west of the Baidu point
		assertEquals(39.9219 - 0.0060, Double.parseDouble(uri.getQueryParameter("lat")), 0.0015);
		assertEquals(116.4435 - 0.0065, Double.parseDouble(uri.getQueryParameter("lon")), 0.0015);

		map.findViewById(R.id.btn_navigation).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent baidu = shadowOf(map).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", baidu.getPackage());
		// com.baidu.BaiduMap gets the point unchanged, latitude first, with the address as its
		// name.
		assertTrue(baidu.getDataString(), baidu.getDataString().contains("destination=latlng:39.9219,116.4435|name:朝阳区建国路88号"));
	}
}
