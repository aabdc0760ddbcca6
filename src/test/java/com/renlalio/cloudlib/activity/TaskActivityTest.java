/*
 * Robolectric tests of TaskActivity's customer tabs, plus fixtures that TaskActivityMenuTest
 * reuses. customer builds a Customer whose phone number is derived from its id. rowName finds a
 * tab's row by using the customer id as the view id. launchWithCustomers saves three stage
 * customers and one temp customer, starts the activity and loads again once the first frame has
 * run. The tests check which tab each row lands in, and that the saved list still shows when a
 * forced refresh cannot reach its URLs.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.fragment.BaseFragment;
import com.renlalio.cloudlib.activity.fragment.FragmentDesign;
import com.renlalio.cloudlib.activity.fragment.FragmentProduce;
import com.renlalio.cloudlib.activity.fragment.FragmentScale;
import com.renlalio.cloudlib.activity.fragment.FragmentTemp;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.common.YFConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The customer list: saved and temporary customers shown in their stage tabs. */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

	@Before
	public void setUp() {
		// TaskActivityMenuTest calls this method directly as well as through @Before.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig.init(RuntimeEnvironment.getApplication());
		YFConfig.instance().putString("userName", "u1");
	}

	static Customer customer(String cid, String name, String status) {
		Customer c = new Customer(cid);
		c.setCname(name);
		// For example, cid "101" gives the phone "1380000101".
		c.setCtel("1380000" + cid);
		c.setCstatus(status);
		return c;
	}

	static String rowName(BaseFragment tab, int id) {
		// Each row's view id is the customer id, so the numeric ids used here must fit in an int.
		// The result is null when the tab holds no such row.
		View row = tab.root_scrollview.findViewById(id);
		return row == null ? null : ((TextView) row.findViewById(R.id.item_customer_name)).getText().toString();
	}

	static TaskActivity launchWithCustomers() throws Exception {
		List<Customer> saved = new ArrayList<Customer>();
		// The test below expects each status in its own tab: 待量房 in FragmentScale, 设计中 in
		// FragmentDesign and 已下单 in FragmentProduce.
		saved.add(customer("101", "王一", "待量房"));
		saved.add(customer("102", "王二", "设计中"));
		saved.add(customer("103", "王三", "已下单"));
		TaskActivity.saveLocalCustomer(saved);
		Customer temp = customer("1702345678", "李四", "新建");
		// The temp customer is flagged and saved through TempCustomerActivity's own list, apart
		// from the saved customers.
		temp.setTemp(true);
		List<Customer> temps = new ArrayList<Customer>();
		temps.add(temp);
		TempCustomerActivity.saveTempCustomer(temps);

		TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
		// Robolectric's clock stands still, so the load that onCreate starts 100 ms later may run before the first
		// frame has laid out the pager (which makes the tabs' views); load again once that frame has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		activity.doLoadData();
		// The sleep gives the load time to finish off the main looper; the idle that follows runs
		// whatever it posted back.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void savedCustomersAreShownInTheirStageTabs() throws Exception {
		TaskActivity activity = launchWithCustomers();

		// Expects four tabs: scale, design, produce and temp.
		assertEquals(4, activity.getIndicator().getTabCount());
		assertEquals("王一", rowName(FragmentScale.fc, 101));
		// Each customer appears in exactly one stage tab, so 102 must be missing from the scale
		// tab.
		assertNull(rowName(FragmentScale.fc, 102));
		assertEquals("王二", rowName(FragmentDesign.fd, 102));
		assertEquals("王三", rowName(FragmentProduce.fp, 103));
		assertEquals("李四", rowName(FragmentTemp.ft, 1702345678));
	}

	@Test
	public void aFailedRefreshShowsTheSavedCustomers() throws Exception {
		List<Customer> saved = new ArrayList<Customer>();
		saved.add(customer("101", "王一", "待量房"));
		TaskActivity.saveLocalCustomer(saved);
		// Both the customer URL and the push URL point at a local port with nothing expected
		// behind it, so the refresh fails.
		YFConfig.instance().putString(Key.KEY_URL_CUSTOMER, "http://127.0.0.1:1/x");
		YFConfig.instance().putString(Key.KEY_URL_PUSH_ME_CUSTOMER, "http://127.0.0.1:1/x");

		// The "force" extra makes the refresh happen at start; the test expects the saved customer
		// to appear anyway.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class).putExtra("force", true);
		Robolectric.buildActivity(TaskActivity.class, start).setup();
		// Each round advances the looper clock by 100 ms and sleeps 50 ms, giving up after 100
		// rounds.
		for (int i = 0; i < 100 && rowName(FragmentScale.fc, 101) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertEquals("王一", rowName(FragmentScale.fc, 101));
	}
}
