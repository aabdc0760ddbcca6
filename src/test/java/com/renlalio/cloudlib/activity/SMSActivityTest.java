/*
 * Checks the template SMS that SMSActivity builds for the first customer in its "customer_data"
 * list. Each button starts ACTION_SENDTO to smsto:<ctel> with the text in "sms_body", greeting by
 * the name plus a title from the sex (男 gives 先生) and signing with the YFConfig designer name and
 * brand. The appointment day and hour come from ctime, while the later follow-up date is counted
 * from the current time.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** A template SMS to one customer opens the SMS app with the customer's number and the filled template. */
@RunWith(RobolectricTestRunner.class)
public class SMSActivityTest {

	@Test
	public void everyTemplateCallsTheCustomerByTitleAtEachPress() {
		SMSActivity activity = open();
		// The other template runs first, so the second one shows that an earlier press leaves no
		// trace.
		activity.findViewById(R.id.btn_after_ruler).performClick();
		String after = shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body");
		assertTrue(after, after.startsWith("张三先生您好，量房已完成"));

		// Two presses must give the same body, so the title is not appended again on the next
		// press.
		for (int press = 0; press < 2; press++) {
			activity.findViewById(R.id.btn_before_ruler).performClick();
			Intent sms = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			assertEquals("smsto:13800001111", sms.getDataString());
			// The day and the hour are taken from ctime without leading zeros, and the minutes are
			// dropped.
			assertEquals("张三先生您好，我是SP家居设计师李工，已与您约好20日9点上门量房，请您留出时间，谢谢！", sms.getStringExtra("sms_body"));
		}
	}

	@Test
	public void afterMeasureVisitNamesTheDayFourDaysOnAcrossTheMonthsEnd() {
		SMSActivity activity = open();
		// CALLS_REAL_METHODS keeps the rest of Calendar real, and only getInstance returns a fixed
		// time on the 29th of December. The mock is closed when the try block ends.
		try (MockedStatic<Calendar> now = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
			now.when(Calendar::getInstance).thenAnswer(call -> new GregorianCalendar(2026, Calendar.DECEMBER, 29, 10, 0));
			activity.findViewById(R.id.btn_after_ruler).performClick();
		}

		// The body was built during the click, so reading it after the mock is closed still shows
		// the mocked day: the 29th plus four days is the 2nd, giving 2日.
		String body = shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body");
		assertTrue(body, body.contains("方案预计2日出图，2日前约您看方案"));
	}

	private static SMSActivity open() {
		// Both templates read the designer name and brand from YFConfig, so it is set up before
		// the activity starts.
		YFConfig.init(RuntimeEnvironment.getApplication());
		YFConfig.instance().putString("usernm", "李工");
		YFConfig.instance().putString("userBrand", "SP");
		Customer c = new Customer("1702345678901");
		c.setCname("张三");
		c.setCsex("男");
		c.setCtel("13800001111");
		c.setCtime("2026-12-20 09:30");
		ArrayList<Customer> list = new ArrayList<Customer>();
		list.add(c);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SMSActivity.class);
		start.putExtra("customer_data", list);
		return Robolectric.buildActivity(SMSActivity.class, start).setup().get();
	}
}
