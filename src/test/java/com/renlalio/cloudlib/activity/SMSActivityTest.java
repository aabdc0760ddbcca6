package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** A template SMS to one customer opens the SMS app with the customer's number and the filled template. */
@RunWith(RobolectricTestRunner.class)
public class SMSActivityTest {

	@Test
	public void appointmentTemplateCarriesTheTempCustomersTime() {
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
		SMSActivity activity = Robolectric.buildActivity(SMSActivity.class, start).setup().get();

		activity.findViewById(R.id.btn_before_ruler).performClick();

		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800001111", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("张三先生您好，我是SP家居设计师李工"));
		assertTrue(body, body.contains("20日9点"));
	}
}
