/*
 * Runs the login screen's network and storage work against a backend.Main server started on port
 * 8765 over an empty temp folder for each case. The login helper fills the form, taps login and
 * polls until a toast appears. The cases then read the toast, whether the screen is finishing, the
 * StatService log, the LoginDBManger history, or the guest state in Global and YFConfig.
 */
package com.renlalio.cloudappyf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.renlalio.cloudappyf.R;
import com.renlalio.cloudappyf.view.ClearEditText;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.bean.YFUser;
import com.renlalio.cloudlib.db.LoginDBManger;
import com.renlalio.common.YFConfig;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The login screen's jobs against the backend stand-in (seeded user demo/123456, cid 10001). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	private backend.Main server;

	@Before
	public void startBackend() throws Exception {
		server = backend.Main.start(8765, Files.createTempDirectory("backend").toFile());
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	private LoginActivity login(String user, String pass) throws Exception {
		// Save-password is ticked by default.
		return login(user, pass, true);
	}

	/** Types name and password, sets the save-password box, taps login and waits for the reply's toast. */
	private LoginActivity login(String user, String pass, boolean savePassword) throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((ClearEditText) login.findViewById(R.id.login_username)).setText(user);
		((ClearEditText) login.findViewById(R.id.login_password)).setText(pass);
		((CheckBox) login.findViewById(R.id.login_savePassword)).setChecked(savePassword);
		// Clearing old toasts makes the poll wait for this tap's toast rather than one shown
		// earlier.
		ShadowToast.reset();
		login.findViewById(R.id.login_btn).performClick();
		// Up to 400 rounds of 50 ms, about 20 seconds, idling the main looper so the reply's
		// handler runs. On timeout the caller's asserts fail.
		for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return login;
	}

	@Test
	public void wrongPasswordShowsTheRefusal() throws Exception {
		LoginActivity login = login("demo", "wrong");
		assertEquals("用户名或者密码输入有误", ShadowToast.getTextOfLatestToast());
		// A refused login must leave the screen open.
		assertTrue(!login.isFinishing());
	}

	@Test
	public void loginEventIsRecorded() throws Exception {
		login("demo", "wrong");
		// Even a refused login logs its event first, with the typed name as the label.
		assertEquals("event login label=demo acc=1", ShadowLog.getLogsForTag("StatService").get(0).msg);
	}

	@Test
	public void rememberedPasswordFillsTheNextLoginScreen() throws Exception {
		assertTrue(login("demo", "123456").isFinishing());
		LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
		// The next screen is prefilled with 10001 rather than the typed demo, and logging in with
		// that prefilled name must succeed too.
		assertEquals("10001", ((ClearEditText) next.findViewById(R.id.login_username)).getText().toString());
		assertEquals("123456", ((ClearEditText) next.findViewById(R.id.login_password)).getText().toString());
		assertTrue(login("10001", "123456").isFinishing());
	}

	@Test
	public void loginWithoutSavePasswordClearsTheStoredPassword() throws Exception {
		assertTrue(login("demo", "123456").isFinishing());
		assertTrue(login("demo", "123456", false).isFinishing());
		// After the second login without save-password, demo's stored row keeps an empty password;
		// get(0) expects the row to still be there.
		assertEquals("", new LoginDBManger(RuntimeEnvironment.getApplication()).query("demo").get(0).getDr_PW());
	}

	@Test
	public void historyEntryDeletedFromDropDownIsGone() {
		YFUser a = new YFUser();
		a.setDr_Name("zhang01");
		YFUser b = new YFUser();
		b.setDr_Name("zhang02");
		LoginDBManger manger = new LoginDBManger(RuntimeEnvironment.getApplication());
		manger.add(Arrays.asList(a, b));
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((ClearEditText) login.findViewById(R.id.login_username)).setText("zha");
		ListView history = (ListView) login.findViewById(R.id.lv_histroy);
		// Row 0's delete button is reached through the adapter's view for that row. Deleting must
		// shrink both the list and the stored history to zhang02 alone.
		history.getAdapter().getView(0, null, history).findViewById(R.id.histroy_del).performClick();
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("zhang02", manger.query("zha").get(0).getDr_Name());
		assertEquals(1, manger.query("zha").size());
	}

	@Test
	public void guestLoginSetsGuestStateAndFinishes() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btn_temp_login).performClick();
		assertTrue(Global.isTemCLient);
		// isTemCLient is static and outlives this case, so it is reset right after the check to
		// keep later cases from starting as guests.
		Global.isTemCLient = false;
		assertEquals("游客", YFConfig.instance().getString("userName", ""));
		assertTrue(login.isFinishing());
		// The result code is the raw R.string.login id.
		assertEquals(R.string.login, shadowOf(login).getResultCode());
	}
}
