/*
 * Writes order_list.json for user 10001 before the activity is built, because the screen reads
 * that cache when it is created. The second test rewrites the cache between creation and refresh,
 * so the refresh shows the new contents.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The order list shows one group per category (newest code first), supplement orders in their own
 * group after them, drops empty categories, and opens an order's detail with its group as status.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	/**
	 * Builds one order object as JSON. budan 1 marks a supplement order and 0 a regular one.
	 */
	private static String order(String code, int budan) {
		return "{\"code\":\"" + code + "\",\"customer_name\":\"王女士\",\"product_info\":\"衣柜\",\"mat_color\":\"白橡\",\"budan\":" + budan + "}";
	}

	@Test
	public void cachedOrdersAreGroupedByCategoryWithSupplementsApart() {
		Global.globalContext = RuntimeEnvironment.getApplication();
		YFConfig.init(RuntimeEnvironment.getApplication());
		YFConfig.instance().putString("userName", "10001");
		// The categories differ in shape. The first holds an array of three orders, one of them a
		// supplement. The second holds a single object instead of an array. The third holds an
		// empty string and is dropped.
		FileUtil.save2Local("{\"category\":[{\"name\":\"生产中\",\"order\":[" + order("DD1", 0) + "," + order("DD3", 1) + "," + order("DD2", 0)
				+ "]},{\"name\":\"审核未通过\",\"order\":" + order("DD4", 0) + "},{\"name\":\"已发货\",\"order\":\"\"}]}",
				FileUtil.getCuurentUserOrderPath(), "order_list.json", false);

		OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.order_group_listview);
		ExpandableListAdapter groups = list.getExpandableListAdapter();

		assertEquals(3, groups.getGroupCount());
		assertEquals("生产中", groups.getGroup(0));
		// DD3 has moved to the supplement group, leaving two children. DD2 comes before DD1
		// because codes are listed newest first.
		assertEquals(2, groups.getChildrenCount(0));
		TextView code = (TextView) groups.getChildView(0, 0, false, null, list).findViewById(R.id.item_order_code);
		assertEquals("DD2", code.getText().toString());
		TextView rejected = (TextView) groups.getGroupView(1, false, null, list).findViewById(R.id.group_name);
		// The rejected category's header is drawn in red.
		assertEquals(Color.RED, rejected.getCurrentTextColor());
		assertEquals("补单-生产中", groups.getGroup(2));

		// Clicking the supplement child starts the detail with the order's code and its group name
		// as the status.
		groups.getChildView(2, 0, true, null, list).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("DD3", detail.getStringExtra("code"));
		assertEquals("补单-生产中", detail.getStringExtra("status"));
	}

	@Test
	public void refreshAfterNoDataShowsTheListAgain() throws Exception {
		Global.globalContext = RuntimeEnvironment.getApplication();
		YFConfig.init(RuntimeEnvironment.getApplication());
		YFConfig.instance().putString("userName", "10001");
		// Pointing the order URL at port 1 on loopback makes every request fail.
		YFConfig.instance().putString(Key.KEY_URL_ORDER, "http://127.0.0.1:1/x");
		// An empty JSON object has no category, so the screen opens in its no-data state with no
		// adapter set.
		FileUtil.save2Local("{}", FileUtil.getCuurentUserOrderPath(), "order_list.json", false);
		OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.order_group_listview);
		View noData = activity.findViewById(R.id.txt_no_data);
		assertEquals(View.VISIBLE, noData.getVisibility());

		// The refresh fails to reach the server and falls back to the (now non-empty) cache.
		FileUtil.save2Local("{\"category\":{\"name\":\"生产中\",\"order\":" + order("DD1", 0) + "}}",
				FileUtil.getCuurentUserOrderPath(), "order_list.json", false);
		((Header) activity.findViewById(R.id.header)).getRightButton().performClick();
		// Polls up to 200 times, idling the main looper and sleeping 50 ms each time. That gives
		// the background refresh about ten seconds to set an adapter.
		for (int i = 0; i < 200 && list.getExpandableListAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(list.getExpandableListAdapter() != null);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, noData.getVisibility());
	}
}
