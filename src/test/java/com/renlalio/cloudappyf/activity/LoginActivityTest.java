/*
 * Checks two login-screen behaviours that need no network: the toast for an empty name, and the
 * history drop-down fed by users saved through LoginDBManger.
 */
package com.renlalio.cloudappyf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.renlalio.cloudappyf.R;
import com.renlalio.cloudappyf.view.ClearEditText;
import com.renlalio.cloudlib.bean.YFUser;
import com.renlalio.cloudlib.db.LoginDBManger;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void emptyNameShowsItsMessage() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((ClearEditText) login.findViewById(R.id.login_username)).setText("");
		// The name is cleared explicitly first, so the toast comes from an empty field rather than
		// a prefilled one.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyDropDownFillsNameAndPassword() {
		YFUser saved = new YFUser();
		saved.setDr_Name("zhang01");
		saved.setDr_PW("pw1");
		// Stored before setup, so the screen starts with one saved user.
		new LoginDBManger(RuntimeEnvironment.getApplication()).add(Arrays.asList(saved));
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		ClearEditText user = (ClearEditText) login.findViewById(R.id.login_username);
		ListView history = (ListView) login.findViewById(R.id.lv_histroy);

		// Typing the start of the saved name is enough to show the history with its single match.
		user.setText("zha");
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(1, history.getAdapter().getCount());
		// Picking row 0 must copy both the name and the saved password into the fields and hide
		// the list again.
		shadowOf(history).performItemClick(0);
		assertEquals("zhang01", user.getText().toString());
		assertEquals("pw1", ((ClearEditText) login.findViewById(R.id.login_password)).getText().toString());
		assertEquals(View.GONE, history.getVisibility());
	}
}
