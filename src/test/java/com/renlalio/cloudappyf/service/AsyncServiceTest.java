/*
 * Exercises AsyncService against a backend.Main server on a free port in a temporary folder, with
 * a token from TestClient.demoToken and the customer and sync URL keys in YFConfig. The first case
 * starts the sync from SettingMoreActivity, answers the mobile-data question, and waits for
 * Global.isAsync to drop before reading customer 20002's rooms through RoomController. The second
 * case gives the service an expired token and expects it to stop itself and open login.
 */
package com.renlalio.cloudappyf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.SettingMoreActivity;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom;
import com.renlalio.cloudlib.view.ModelDialog;
import com.renlalio.common.YFConfig;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The sync from the settings screen: the customer list, each customer's room data as a zip from the
 * backend, unpacked into the room folder and merged, with progress in the dialog; on mobile data
 * the user is asked first, and a "yes" lets the download go on.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private backend.Main server;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// These statics outlive a single case, so each one is set explicitly; isAsync starts false
		// because the sync's end is detected by it returning to false.
		Global.globalContext = app;
		Global.asyncService = AsyncService.class;
		Global.isTemCLient = false;
		Global.isAsync = false;
		YFConfig yf = YFConfig.init(app);
		Global.putConfig(app, null);
		// Port 0 lets the server pick a free port, which server.port() reports for the URLs below.
		server = backend.Main.start(0, tmp.newFolder("data"));
		String base = "http://127.0.0.1:" + server.port() + "/api/";
		String token = backend.TestClient.demoToken(base);
		yf.put("userName", "10001");
		yf.put("userToken", token);
		yf.put(Key.KEY_URL_CUSTOMER, base + "key_url_customer");
		// The sync URL is a format template whose positional slots %1$s, %2$s and %3$s take n, cid
		// and ver.
		yf.put(Key.KEY_URL_ASYNC, base + "key_url_async?n=%1$s&cid=%2$s&ver=%3$s");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void syncAsksBeforeMobileDataThenDownloadsAndMergesTheRooms() throws Exception {
		SettingMoreActivity settings = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
		settings.findViewById(R.id.setting_asyncdata).performClick();
		Intent start = shadowOf(settings).getNextStartedService();
		// The settings screen starts the service with an intent whose action is the service's
		// class name, and that same intent is handed to the built service.
		assertEquals(AsyncService.class.getName(), start.getAction());
		Robolectric.buildService(AsyncService.class, start).create().startCommand(0, 1);

		final String askMobileData = settings.getString(R.string.SettingMoreActivity_6);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& askMobileData.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// Before the user answers, customer 20002 must still have no rooms, which shows that the
		// download waits for the answer.
		assertTrue(new RoomController("20002", false).getRooms().nRooms == null
				|| new RoomController("20002", false).getRooms().nRooms.isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// isAsync going back to false marks the end of the sync.
		waitFor(() -> !Global.isAsync);
		NRoom room = new RoomController("20002", false).getRooms().nRooms.get(0);
		assertEquals("20261125140000", room.room_id);
		assertEquals("书房", room.room_name);
		assertEquals("1", new RoomController("20002", false).getVersion());
		boolean progressShown = false;
		// The progress counts as shown if any dialog shown during the run is a ModelDialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progressShown |= d instanceof ModelDialog;
		}
		assertTrue(progressShown);
		assertFalse(Global.isAsync);
	}

	@Test
	public void anExpiredSessionSendsTheUserBackToLogin() throws Exception {
		YFConfig.instance().put("userToken", "expired");
		// Started with no intent and with isAsync already true; the only expectation is that the
		// expired token makes the service stop itself and start the login screen.
		Global.isAsync = true;
		AsyncService service = Robolectric.buildService(AsyncService.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		Intent login = shadowOf(service).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Idles before each sleep and once more after the loop, then asserts. A timeout after 200
		// rounds of 50 ms, about 10 seconds, therefore fails right here.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}
}
