/*
 * Opens CustomerDetailActivity two ways. One is a temporary customer read back from what
 * TempCustomerActivity.saveTempCustomer stored; the other is a server customer whose request
 * cannot succeed. The first expects the temp block shown and the regular block hidden. The second
 * waits for the regular rows to be filled from a cached <cid>_detail.json in the user's customer
 * directory.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A temporary customer's details come from temp.json, shown without the server's groups; a customer whose
 * request fails is shown from the cached detail.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivityTest {

	/**
	 * Each detail row is an included layout whose value TextView has the same id, cus_row_value,
	 * in every row, so the row id decides which value is read.
	 */
	private static String value(CustomerDetailActivity activity, int row) {
		return ((TextView) activity.findViewById(row).findViewById(R.id.cus_row_value)).getText().toString();
	}

	@Test
	public void tempCustomerDetailsAreShown() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig.init(RuntimeEnvironment.getApplication());
		// The shared helper builds the customer from the cid. The phone expected below is
		// "1380000" followed by that cid, just as CustomerRowTest expects "1380000101" for cid
		// 101.
		Customer c = TaskActivityTest.customer("1702345678", "李四", "新建");
		c.setCsex("女");
		c.setLoupan("翠苑小区");
		c.setCtime("2026-12-20 09:30");
		c.setTemp(true);
		List<Customer> temps = new ArrayList<Customer>();
		temps.add(c);
		TempCustomerActivity.saveTempCustomer(temps);

		Intent start = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class);
		start.putExtra("cid", "1702345678");
		start.putExtra("isTemp", true);
		CustomerDetailActivity activity = Robolectric.buildActivity(CustomerDetailActivity.class, start).setup().get();

		assertEquals(View.GONE, activity.findViewById(R.id.ll_zc).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_temp).getVisibility());
		assertEquals("李四", value(activity, R.id.cd_name_temp));
		assertEquals("女", value(activity, R.id.cd_sex_temp));
		assertEquals("13800001702345678", value(activity, R.id.cd_tel_temp));
		assertEquals("翠苑小区", value(activity, R.id.cd_loupan_temp));
		assertEquals("2026-12-20 09:30", value(activity, R.id.cd_lcsj_temp));
	}

	@Test
	public void aFailedRequestShowsTheCachedBaseInfo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig yf = YFConfig.init(RuntimeEnvironment.getApplication());
		yf.put("userName", "10001");
		// Both customer URLs point at port 1 on the loopback address, where the request is
		// expected to fail and the cached detail to be shown.
		yf.put(Key.KEY_URL_CUSTOMER, "http://127.0.0.1:1/x");
		yf.put("key_url_customer_info", "http://127.0.0.1:1/x");
		// The cache file name is the cid plus _detail.json, and its JSON has the nesting of a
		// reply: root, retcode, custom, baseinfo.
		FileUtil.save2Local("{\"root\":{\"retcode\":0,\"custom\":{\"baseinfo\":{\"cname\":\"张三\",\"csex\":\"男\","
				+ "\"ctel\":\"13800000001\",\"lctime\":\"2026-12-16 09:30\",\"space\":\"客厅\"}}}}",
				FileUtil.getCuurentUserCustomerPath(), "20001_detail.json", false);

		Intent start = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("cid", "20001");
		CustomerDetailActivity activity = Robolectric.buildActivity(CustomerDetailActivity.class, start).setup().get();
		// The phone row is filled some time after setup. The loop idles the main looper and sleeps
		// 50 ms, up to 200 times (about 10 s), until that row has text.
		for (int i = 0; i < 200 && value(activity, R.id.cd_tel).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("13800000001", value(activity, R.id.cd_tel));
		assertEquals("2026-12-16 09:30", value(activity, R.id.cd_jdtime));
		assertEquals("客厅", value(activity, R.id.cd_lcspace));
	}
}
