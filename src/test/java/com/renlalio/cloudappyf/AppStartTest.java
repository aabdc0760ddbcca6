/*
 * Each test runs against a fresh backend on port 8765 with an empty temporary data folder, started
 * before and stopped after it. The test drives the activities by hand. It reads the intent each
 * screen starts, builds the next activity from it, and pumps the main looper while work on other
 * threads completes.
 */
package com.renlalio.cloudappyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renlalio.cloudappyf.activity.HomeActivity;
import com.renlalio.cloudappyf.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start as a user meets it, and README's start command
 * ({@code mvn test -Dtest=AppStartTest}): starts the backend stand-in, launches LaunchActivity in the
 * MainApp that Robolectric creates from the manifest, logs in at the login screen it leads to, and goes on
 * to the home screen. Each screen's texts are printed and drawn to target/screen-*.png.
 * -Dstart.user and -Dstart.password log in as another user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	private backend.Main server;

	@Before
	public void startBackend() throws Exception {
		server = backend.Main.start(8765, Files.createTempDirectory("backend").toFile());
		// External storage is reported as mounted for code that checks it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	@Test
	public void startLogsInAndShowsHome() throws Exception {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		show(launch);
		// LaunchActivity opens login for a result. The recorded intent is used both to build
		// LoginActivity and to hand its result back.
		ShadowActivity.IntentForResult toLogin = shadowOf(launch).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(System.getProperty("start.user", "demo"));
		((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("start.password", "123456"));
		show(login);
		login.findViewById(R.id.login_btn).performClick();
		// Polls up to 200 times every 50 ms, about ten seconds, running queued main-thread work
		// each time so the login callback can finish the activity.
		for (int i = 0; i < 200 && !login.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Printed before the asserts, so a failed login still shows its message.
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		assertTrue("login did not finish", login.isFinishing());
		// The login screen's result code is expected to equal the R.string.login id.
		assertEquals(R.string.login, shadowOf(login).getResultCode());

		// Hands login's result to LaunchActivity by hand. What it starts next must be
		// HomeActivity.
		shadowOf(launch).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
		Intent toHome = shadowOf(launch).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
		// A fixed two seconds of pumping lets home's posted callbacks settle before it is drawn.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		show(home);
		assertTrue(home.findViewById(R.id.home_btn_lcb).isShown());
	}

	/** Prints what the screen shows and draws it to target/screen-NAME.png. */
	private static void show(Activity activity) throws Exception {
		// Runs pending main-thread work first, so the printout and picture reflect it.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(root, "  ");
		// Lays the window out at a fixed 480 by 800 pixels, so every screenshot has the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen-" + activity.getClass().getSimpleName() + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view, String indent) {
		// Views that are not visible are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty texts print. EditText and Button are TextViews, so field contents and
		// button labels appear too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
