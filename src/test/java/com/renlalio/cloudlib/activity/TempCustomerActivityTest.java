/*
 * Fills the temporary customer form and commits it twice. The first time it uses a three-digit
 * mobile number, which must be refused; the second time an eleven-digit one, which must be
 * accepted. The accepted customer is read back from the temp list with a trimmed name, female sex
 * and the temp flag set. Its XML file must exist under the temp root, named by its generated id,
 * and the form must set RESULT_OK.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A temporary customer added on its form is kept in temp.json and in its own customer file. */
@RunWith(RobolectricTestRunner.class)
public class TempCustomerActivityTest {

	@Test
	public void addedCustomerIsKeptInTempJson() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig.init(RuntimeEnvironment.getApplication());
		TempCustomerActivity activity = Robolectric.buildActivity(TempCustomerActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.temp_name)).setText(" 赵六 ");
		((EditText) activity.findViewById(R.id.temp_mobile)).setText("123");
		((EditText) activity.findViewById(R.id.temp_loupan)).setText("翠苑小区");
		// Choosing the female radio must be stored as 女.
		activity.findViewById(R.id.radioFemale).performClick();
		activity.findViewById(R.id.temp_btn_commit).performClick();
		// The three-digit mobile is refused, so nothing has been saved yet.
		assertEquals(0, TempCustomerActivity.getTempCustomers().size());

		((EditText) activity.findViewById(R.id.temp_mobile)).setText("13900002222");
		// The form is sent again with only the mobile changed, and the name still has spaces
		// around it that must be trimmed on save.
		activity.findViewById(R.id.temp_btn_commit).performClick();

		List<Customer> temps = TempCustomerActivity.getTempCustomers();
		assertEquals(1, temps.size());
		Customer c = temps.get(0);
		assertEquals("赵六", c.getCname());
		assertEquals("女", c.getCsex());
		assertEquals("13900002222", c.getCtel());
		assertTrue(c.isTemp());
		// The file name uses the id that the form generated, read back from the saved customer.
		assertTrue(new File(FileUtil.getTempRootPath(), c.getCid() + ".xml").exists());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
