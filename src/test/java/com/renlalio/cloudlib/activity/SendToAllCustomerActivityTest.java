/*
 * Saves three customers in two stages, opens the bulk SMS screen, checks one customer of the
 * design group and confirms. The screen must start a single SENDTO intent whose smsto address
 * lists only the checked customer's number. The user name and Global.globalContext are set before
 * any customer is saved or the screen is built.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ExpandableListView;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** SMS to chosen customers of the stage groups: the checked ones become the recipients. */
@RunWith(RobolectricTestRunner.class)
public class SendToAllCustomerActivityTest {

	@Test
	public void checkedCustomersAreTheRecipients() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig.init(RuntimeEnvironment.getApplication());
		YFConfig.instance().putString("userName", "u1");
		Global.globalContext = RuntimeEnvironment.getApplication();
		List<Customer> saved = new ArrayList<Customer>();
		// TaskActivityTest.customer gives each customer the phone 1380000 followed by its id, so
		// customer 103 gets 1380000103.
		saved.add(TaskActivityTest.customer("101", "王一", "待量房"));
		saved.add(TaskActivityTest.customer("102", "王二", "设计中"));
		saved.add(TaskActivityTest.customer("103", "王三", "设计中"));
		TaskActivity.saveLocalCustomer(saved);

		SendToAllCustomerActivity activity = Robolectric.buildActivity(SendToAllCustomerActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.phonelist);
		// Three groups in all, and group 2 holds the two 设计中 customers.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(2));
		list.expandGroup(2);
		// Robolectric does not create list rows by itself, and populateItems makes them so that
		// getChildAt returns a view.
		shadowOf(list).populateItems();
		// rows: 3 groups, the design group's 2 customers after it; tap the second one
		list.performItemClick(list.getChildAt(4), 4, list.getItemIdAtPosition(4));
		activity.findViewById(R.id.sure_tv).performClick();

		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Each recipient is followed by a semicolon, so one checked customer gives one number and
		// a single trailing ;.
		assertEquals("smsto:1380000103;", sms.getDataString());
	}
}
