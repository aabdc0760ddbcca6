/*
 * Fills ScaleRegistrationActivity's appointment form for customer 101, commits it, and parses
 * <customer path>/101.xml with DataContextBuilder. The root must be lcregister with the id, and
 * the time field's text is split into LC1 date, LC2 hour and LC3 minute, with the hour keeping its
 * leading zero. hxf, area and cmt come straight from the form, and lcxz reads 新房 although the test
 * never fills it.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;
import com.renlalio.common.YFConfig;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A measuring appointment is kept in the customer's file before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class ScaleRegistrationActivityTest {

	@Test
	public void appointmentIsWrittenToTheCustomersFile() throws Exception {
		// Storage must be mounted and the user name set before the customer path is resolved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig.init(RuntimeEnvironment.getApplication());
		YFConfig.instance().putString("userName", "u1");
		// The test creates the customer folder itself before the activity writes the file into it.
		new java.io.File(FileUtil.getCuurentUserCustomerPath()).mkdirs();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ScaleRegistrationActivity.class);
		start.putExtra("cid", "101");
		ScaleRegistrationActivity activity = Robolectric.buildActivity(ScaleRegistrationActivity.class, start).setup().get();
		((EditText) activity.findViewById(R.id.et_lcdj_time)).setText("2026-12-20 09:30");
		((EditText) activity.findViewById(R.id.et_room_style)).setText("3");
		((EditText) activity.findViewById(R.id.et_area)).setText("120");
		((EditText) activity.findViewById(R.id.et_destr)).setText("周末上门");
		// The commit button writes the file before any sending, so the test can read it straight
		// away.
		activity.findViewById(R.id.commit_lcdj_btn).performClick();

		IDataContext lc = DataContextBuilder.newXmlDomDC(new FileInputStream(FileUtil.getCuurentUserCustomerPath() + "/101.xml"));
		assertEquals("lcregister", lc.getName());
		assertEquals("101", lc.getValue("id"));
		assertEquals("2026-12-20", lc.getValue("LC1"));
		assertEquals("09", lc.getValue("LC2"));
		assertEquals("30", lc.getValue("LC3"));
		assertEquals("3", lc.getValue("hxf"));
		assertEquals("120", lc.getValue("area"));
		// No field for lcxz is filled, so 新房 is the value the form supplies by itself.
		assertEquals("新房", lc.getValue("lcxz"));
		assertEquals("周末上门", lc.getValue("cmt"));
	}
}
