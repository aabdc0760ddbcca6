/*
 * Drives the settings screen against the YFConfig store. Each test starts from a config with the
 * Bluetooth, customer Bluetooth and burst switches on, builds the activity and clicks its views.
 * It then reads the stored booleans, the latest toast, the remaining folders or the started
 * intents. Switch clicks must be written to the config at once, so a newly built screen shows what
 * was stored. Clearing history keeps only the room folders of customers in the saved list, and
 * logging out clears the token, broadcasts a push unbind and starts login for a result.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.cloudlib.CloudUserState;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.view.SwitchButton;
import com.renlalio.common.YFConfig;
import com.renlalio.common.YfUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: its switches, clearing old customers' room data, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingMoreActivityTest {
	/**
	 * The shared config instance, through which every test sets up and checks its settings instead
	 * of going through the activity.
	 */
	private YFConfig config;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// Global.globalContext is static, so it is set again to this test's application.
		Global.globalContext = app;
		YFConfig.init(app);
		config = YFConfig.instance();
		// All three start on, so each click below turns a switch off; CONTINUOUS_LABEL_MODE is
		// left unset and reads false.
		config.putBoolean("BLUE_TOOTH", true);
		config.putBoolean("CUSTOMER_BLUE", true);
		config.putBoolean("SETTING_BURST", true);
	}

	@Test
	public void switchesAreStored() {
		SettingMoreActivity activity = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
		SwitchButton burst = (SwitchButton) activity.findViewById(R.id.setting_switch_burst);
		SwitchButton blue = (SwitchButton) activity.findViewById(R.id.setting_switch_blueteeth);
		SwitchButton label = (SwitchButton) activity.findViewById(R.id.setting_switch_blue_continuous_label_mode);
		assertTrue(burst.isChecked());

		burst.performClick();
		// Because the default passed here is true, the check can only pass if the click stored
		// false.
		assertFalse(config.getBoolean("SETTING_BURST", true));
		// The toast is compared with the SettingMoreActivity_32 resource through getString, so the
		// test does not depend on the wording.
		assertEquals(activity.getString(R.string.SettingMoreActivity_32), ShadowToast.getTextOfLatestToast());

		label.performClick();
		// With the default false, this passes only if the click stored true.
		assertTrue(config.getBoolean("CONTINUOUS_LABEL_MODE", false));
		blue.performClick();
		assertFalse(config.getBoolean("CUSTOMER_BLUE", true));
		// Turning CUSTOMER_BLUE off also disables the label mode switch.
		assertFalse(label.isEnabled());
	}

	@Test
	public void reopenedSettingsShowAndKeepWhatWasSwitchedOff() {
		// Push and high quality both start on, so the clicks below switch them off.
		config.putBoolean("SETTING_PUSH", true);
		config.putBoolean("SETTING_HIGHQUALITY", true);
		SettingMoreActivity activity = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
		activity.findViewById(R.id.setting_switch_push).performClick();
		activity.findViewById(R.id.setting_switch_highquality).performClick();

		// A second screen built from the same config must show the stored off state.
		SettingMoreActivity reopened = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
		assertFalse(((SwitchButton) reopened.findViewById(R.id.setting_switch_push)).isChecked());
		assertFalse(((SwitchButton) reopened.findViewById(R.id.setting_switch_highquality)).isChecked());
		assertFalse(config.getBoolean("SETTING_PUSH", true));
		assertFalse(config.getBoolean("SETTING_HIGHQUALITY", true));
	}

	@Test
	public void clearingHistoryDeletesOnlyTheRoomsOfCustomersNoLongerListed() {
		// Room folders live under the current user's room path, so the user name is set before
		// those paths are built.
		config.put("userName", "10001");
		// Only customer 20001 is in the saved list, while 19999 has a folder but no customer
		// entry.
		TaskActivity.saveLocalCustomer(Arrays.asList(new Customer("20001")));
		File kept = new File(FileUtil.getCuurentUserRoomPath(), "20001");
		File gone = new File(FileUtil.getCuurentUserRoomPath(), "19999");
		// A subfolder under each customer folder makes both non-empty, so the removal must take a
		// whole folder tree.
		assertTrue(new File(kept, "20261201090000").mkdirs() && new File(gone, "20261101090000").mkdirs());
		SettingMoreActivity activity = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();

		activity.findViewById(R.id.setting_clearhisdata).performClick();
		// Clearing first asks for confirmation, and the positive button goes ahead with it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Work posted to the main looper runs only when the looper is idled, so the folders are
		// checked after this.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(kept.exists());
		assertFalse(gone.exists());
		assertEquals(activity.getString(R.string.SettingMoreActivity_16), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutEndsTheSessionStopsPushAndOpensLogin() {
		Application app = RuntimeEnvironment.getApplication();
		// Global holds the user state, the login class and the isTemCLient flag statically, and
		// all three are set before the screen is built.
		Global.state_ = new CloudUserState();
		Global.state_.init(app);
		Global.loginActivity = LoginActivity.class;
		Global.isTemCLient = false;
		config.put("userToken", "tk1");
		SettingMoreActivity activity = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();

		activity.findViewById(R.id.setting_quit).performClick();
		assertEquals("", config.get("userToken", ""));
		// The unbind is expected to be the first broadcast the application sent.
		Intent unbind = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(PushManager.ACTION_RECEIVE, unbind.getAction());
		assertEquals(PushManager.METHOD_UNBIND, unbind.getStringExtra(PushManager.EXTRA_METHOD));
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The request code is derived by YfUtil.shortForResID from the login string's resource id,
		// so the caller can match the result it gets back.
		assertEquals(YfUtil.shortForResID(R.string.login), login.requestCode);
	}
}
