/*
 * Launches TaskActivity with customers through TaskActivityTest's helper and finds one row in
 * FragmentScale's list. It then clicks three targets on that row. Each click must start exactly
 * one activity, read with getNextStartedActivity, which takes the started intents off in order.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.fragment.FragmentScale;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.common.YFConfig;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A customer row: its button dials, its number opens the SMS templates, the row opens the rooms. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRowTest {

	@Test
	public void rowActionsStartTheirScreens() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig.init(RuntimeEnvironment.getApplication());
		YFConfig.instance().putString("userName", "u1");
		TaskActivity activity = TaskActivityTest.launchWithCustomers();
		// The row is found by view id 101, the same value the room list later receives as its cid.
		View row = FragmentScale.fc.root_scrollview.findViewById(101);

		// Despite its id, item_customer_sms_btn starts the dialler with the customer's number.
		row.findViewById(R.id.item_customer_sms_btn).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:1380000101", dial.getDataString());

		row.findViewById(R.id.item_customer_tel).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(SMSActivity.class.getName(), sms.getComponent().getClassName());
		List<Customer> to = (List<Customer>) sms.getSerializableExtra("customer_data");
		assertEquals("王一", to.get(0).getCname());

		// A click on the row itself opens the room list with the cid and the customer's state.
		row.performClick();
		Intent rooms = shadowOf(activity).getNextStartedActivity();
		assertEquals(RoomListActivity.class.getName(), rooms.getComponent().getClassName());
		assertEquals("101", rooms.getStringExtra("cid"));
		assertEquals("待量房", rooms.getStringExtra("state"));
	}
}
