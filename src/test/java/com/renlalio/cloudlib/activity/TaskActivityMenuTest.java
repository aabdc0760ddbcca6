/*
 * Drives TaskActivity's header popup menu under Robolectric. choose clicks the header's "more"
 * view, takes the latest PopupWindow, forces its list to build rows, checks the item title at the
 * given position and clicks it. One test leaves a customer on disk that no temp list mentions and
 * picks item 2. The other loads the shared fixtures from TaskActivityTest, picks item 1, and waits
 * for the temp tab row to disappear.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.fragment.FragmentTemp;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The temp tab's menu: a lost temporary customer (its folder and file are there, temp.json lacks it) is recovered. */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityMenuTest {

	@Test
	public void lostTempCustomerIsRecovered() throws Exception {
		// Storage must read as mounted before the customer file and temp folder are written below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig.init(RuntimeEnvironment.getApplication());
		// Its id differs from the 1702345678 temp customer used by launchWithCustomers.
		Customer lost = TaskActivityTest.customer("1702345679", "孙七", "新建");
		RoomController.createCustomerXML(lost, true);
		// The customer's file and a folder named by its id exist, but saveTempCustomer is never
		// called, so only the disk shows this customer.
		new File(FileUtil.getTempRootPath(), "1702345679").mkdirs();

		TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
		choose(activity, 2, "找回临时客户");
		// Runs the main-thread work queued by the menu click before the temp list is read.
		shadowOf(Looper.getMainLooper()).idle();

		List<Customer> temps = TempCustomerActivity.getTempCustomers();
		assertEquals(1, temps.size());
		assertEquals("孙七", temps.get(0).getCname());
		assertEquals("已找回", temps.get(0).getCstatus());
		assertTrue(temps.get(0).isTemp());
	}

	@Test
	public void clearedTempCustomersLeaveTheTempTab() throws Exception {
		// This class has no @Before, so the shared setup is called by hand; it marks storage
		// mounted, initialises config and sets user "u1".
		new TaskActivityTest().setUp();
		// Points the push URL at local port 1 so that no real server is contacted.
		YFConfig.instance().putString(Key.KEY_URL_PUSH_ME_CUSTOMER, "http://127.0.0.1:1/x");
		TaskActivity activity = TaskActivityTest.launchWithCustomers();
		assertEquals("李四", TaskActivityTest.rowName(FragmentTemp.ft, 1702345678));

		choose(activity, 1, "清理临时客户");
		// Polls at most 100 rounds of idling plus a 50 ms sleep (about 5 s) and stops as soon as
		// the row is gone; the sleep lets work that runs off the main looper finish.
		for (int i = 0; i < 100 && TaskActivityTest.rowName(FragmentTemp.ft, 1702345678) != null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		assertEquals(0, TempCustomerActivity.getTempCustomers().size());
		assertNull(TaskActivityTest.rowName(FragmentTemp.ft, 1702345678));
	}

	// opens the header's menu and clicks the item at position, which must carry title
	private static void choose(TaskActivity activity, int position, String title) {
		activity.findViewById(R.id.wx_head_more).performClick();
		// The menu opened by the click is found as the application's most recent PopupWindow.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.title_list);
		// The ListView has no child views until this call, so getChildAt(position) would otherwise
		// return null.
		shadowOf(items).populateItems();
		// Checks the title first, so a change in menu order fails here instead of clicking the
		// wrong item.
		assertEquals(title, ((com.renlalio.cloudlib.view.ActionItem) items.getAdapter().getItem(position)).mTitle.toString());
		items.performItemClick(items.getChildAt(position), position, position);
	}
}
