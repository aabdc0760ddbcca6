/*
 * Drives HomeActivity under Robolectric while a backend.Main server on port 8765 serves a seed
 * copied into a fresh temp folder, with the session keys already in YFConfig. The badge cases only
 * preset counts in YFConfig before setup. The other cases start home and poll with waitFor, idling
 * the main looper, until the backend's reply is handled, then inspect started intents, dialogs,
 * toasts and notifications. Calling backend again with a changed release entry drives the update
 * paths.
 */
package com.renlalio.cloudappyf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalio.cloudappyf.R;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.activity.MessageActivity;
import com.renlalio.cloudlib.activity.OrderActivity;
import com.renlalio.cloudlib.activity.SendToAllCustomerActivity;
import com.renlalio.cloudlib.activity.SettingMoreActivity;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.ViewFocusActivity;
import com.renlalio.cloudlib.activity.WebAppActivity;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.cloudlib.db.MessageDB;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.AutoupdateChecker;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen of user demo (cid 10001, brand yf) as login leaves the session, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Replaced by backend and stopped after every case, so each case gets its own copy of the
	 * seed.
	 */
	private backend.Main server;

	@Before
	public void session() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Global.isTemCLient = false;
		YFConfig config = YFConfig.instance();
		config.putString("userName", "10001");
		config.putString("usernm", "演示设计师");
		config.putString("userBrand", "yf");
		backend(null);
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** (Re)starts the backend on the seed, with the url_app release's attributes replaced when release is given. */
	private void backend(String release) throws Exception {
		// The old server is stopped first because the new one binds the same port 8765.
		if (server != null) {
			server.stop();
		}
		File dir = Files.createTempDirectory("backend").toFile();
		String seed = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.xml")), StandardCharsets.UTF_8);
		if (release != null) {
			// Only the exact text version="1" name="1.0" is replaced; if the seed lacks it, the
			// server keeps the unchanged release.
			seed = seed.replace("version=\"1\" name=\"1.0\"", release);
		}
		Files.write(new File(dir, "store.xml").toPath(), seed.getBytes(StandardCharsets.UTF_8));
		server = backend.Main.start(8765, dir);
	}

	/**
	 * Polls up to 400 times with 50 ms sleeps, about 20 seconds, idling the main looper after each
	 * sleep. On timeout it returns quietly and leaves the caller's assertions to fail.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts home and waits until its gallery has loaded all of the backend's recommendations. */
	private HomeActivity homeWithGallery() throws Exception {
		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// Loading counts as finished once yfdate_focus_image_cache holds the same date string that
		// Util.getCurrentDate returns.
		waitFor(() -> Util.getCurrentDate().equals(YFConfig.instance().getString("yfdate_focus_image_cache", "")));
		return home;
	}

	@Test
	public void galleryIsFilledFromTheBackend() throws Exception {
		HomeActivity home = homeWithGallery();
		assertEquals(3, home.gallery.getImageSize());
		assertEquals(3, home.ovalLayout.getChildCount());
	}

	@Test
	public void tapOnImageOpensItsDetail() throws Exception {
		HomeActivity home = homeWithGallery();
		// Position 1 is the second image, and its detail screen must receive CloudId 3002.
		home.gallery.performItemClick(null, 1, 1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ViewFocusActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3002", next.getStringExtra("CloudId"));
	}

	@Test
	public void longPressSavesImageToFavourites() throws Exception {
		HomeActivity home = homeWithGallery();
		home.gallery.getOnItemLongClickListener().onItemLongClick(home.gallery, null, 1, 1);
		// The long press opens a dialog whose negative button is the one expected to save. Idling
		// afterwards runs the posted work, so the toast and the file exist before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(FileUtil.getFavorImagePath(), Util.getCurrentDate() + "_1.png").length() > 0);
	}

	@Test
	public void unreadBadgesShowThePushedCounts() {
		YFConfig config = YFConfig.instance();
		// With BACK_DOOR false and the counts written before setup, remind_ddgl shows on bv_qfdx,
		// remind_khgl on bv_lcb, and remind_xxtz on bv_wdzp. A count of 0 hides bv_wdzp instead of
		// showing 0.
		config.putBoolean("BACK_DOOR", false);
		config.putInt("remind_ddgl", 2);
		config.putInt("remind_khgl", 3);
		config.putInt("remind_xxtz", 0);
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		assertEquals(View.VISIBLE, home.bv_qfdx.getVisibility());
		assertEquals("2", home.bv_qfdx.getText().toString());
		assertEquals("3", home.bv_lcb.getText().toString());
		assertEquals(View.GONE, home.bv_wdzp.getVisibility());
	}

	@Test
	public void messageBadgeOpensTheMessageListWhichClearsIt() {
		YFConfig config = YFConfig.instance();
		config.putBoolean("BACK_DOOR", false);
		config.putInt("remind_xxtz", 1);
		new MessageDB(RuntimeEnvironment.getApplication()).saveMessage(new Message("通知", "周五培训", "2026-12-11 09:00:00"));
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		assertEquals(View.VISIBLE, home.bv_wdzp.getVisibility());
		assertEquals("1", home.bv_wdzp.getText().toString());

		home.bv_wdzp.performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
		assertEquals(1, ((ListView) messages.findViewById(com.renlalio.cloudlib.R.id.message_list)).getAdapter().getCount());
		// Opening the list resets remind_xxtz to 0; the -1 default tells an absent key apart from
		// a cleared count.
		assertEquals(0, config.getInt("remind_xxtz", -1));

		// The pause and resume cycle brings home back to the foreground, and there the cleared
		// count must hide the badge.
		controller.pause().resume();
		assertEquals(View.GONE, home.bv_wdzp.getVisibility());
	}

	@Test
	public void backDoorNoticesBecomeNotificationsAndBadges() throws Exception {
		// BACK_DOOR is left untouched here, so the backend's notices drive both the notifications
		// and the counts. The wait ends once remind_ddgl is above 0.
		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		waitFor(() -> YFConfig.instance().getInt("remind_ddgl", 0) > 0);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The screens are collected in a set, so two notifications opening the same screen count
		// once. The set must be exactly OrderActivity and TaskActivity.
		Set<String> opens = new HashSet<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			opens.add(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		assertEquals(new HashSet<String>(Arrays.asList(OrderActivity.class.getName(), TaskActivity.class.getName())), opens);
		assertEquals("1", home.bv_qfdx.getText().toString());
		assertEquals("1", home.bv_lcb.getText().toString());
	}

	@Test
	public void backDoorSuggestedUpdateOpensTheBrowser() throws Exception {
		backend("version=\"2\" name=\"1.1\"");
		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent next = shadowOf(home).getNextStartedActivity();
		// A newer release (version 2 against 1) that is not forced opens the browser on a URL
		// ending in ver=1.1; peek left the intent queued so get still returns it.
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertTrue(next.getDataString().endsWith("ver=1.1"));
	}

	@Test
	public void backDoorForcedUpdateOpensTheForcePage() throws Exception {
		backend("version=\"2\" name=\"1.1\" force=\"true\"");
		final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent next = shadowOf(home).getNextStartedActivity();
		// Adding force="true" switches the target to ViewFocusActivity, with to=force and the same
		// ver=1.1 URL in the url extra.
		assertEquals(ViewFocusActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("force", next.getStringExtra("to"));
		assertTrue(next.getStringExtra("url").endsWith("ver=1.1"));
	}

	@Test
	public void eachMenuButtonOpensItsScreen() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// buttons and screens are parallel arrays: the button at index i must open the screen at
		// index i, so reordering one needs the same change in the other. For example, index 4,
		// home_btn_yjfk, expects ViewFocusActivity.
		int[] buttons = {R.id.home_btn_qfdx, R.id.home_btn_lcb, R.id.home_btn_wdzp, R.id.home_btn_jfzx, R.id.home_btn_yjfk, R.id.home_btn_sz};
		Class<?>[] screens = {SendToAllCustomerActivity.class, TaskActivity.class, WebAppActivity.class, WebAppActivity.class,
				ViewFocusActivity.class, SettingMoreActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each round sees only the
			// intent from its own click.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void updateCheckAtStartOffersTheNewerVersion() throws Exception {
		backend("version=\"2\" name=\"1.1\"");
		Robolectric.setupActivity(HomeActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer's text is read from the dialog's custom view as a TextView and must carry the
		// release name 1.1.
		assertEquals("发现新版本 1.1，是否下载？", ((TextView) shadowOf(offer).getView()).getText().toString());
	}

	@Test
	public void updateCheckSaysWhenUpToDate() throws Exception {
		// The checker is built on a started home screen and run by hand with toasts enabled. The
		// seed's release is unchanged here, so no newer version is found.
		AutoupdateChecker checker = new AutoupdateChecker(Robolectric.setupActivity(HomeActivity.class));
		checker.setShowToast(true);
		// Clearing toasts first keeps an earlier toast from ending the wait before the checker's
		// reply arrives.
		ShadowToast.reset();
		checker.start(RuntimeEnvironment.getApplication().getString(R.string.url_app), false);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
