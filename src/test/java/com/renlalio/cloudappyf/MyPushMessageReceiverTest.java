/*
 * Drives the push receiver through PushManager.pushMessage with a JSON payload and then checks
 * what it left behind: the MessageDB rows, the notifications posted to NotificationManager, and
 * the remind_xxtz count in YFConfig. The second case first lets the home screen turn a backend
 * message into a notification, then pushes, and opens every notification's intent to prove that
 * each one leads to its own message.
 */
package com.renlalio.cloudappyf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.renlalio.cloudappyf.activity.HomeActivity;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.activity.MessageDetailActivity;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.cloudlib.db.MessageDB;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** A push message reaches the app's receiver: it is stored, notified, and counted for the home badge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class MyPushMessageReceiverTest {

	@Test
	public void aMessageIsStoredNotifiedAndCounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// Starting the count at 0 means the last check sees exactly the one increment caused by
		// this push.
		YFConfig.instance().putInt("remind_xxtz", 0);
		PushManager.pushMessage(app, "{\"title\":\"量房提醒\",\"description\":\"明天九点量房\",\"custom_content\":{\"type\":\"0\",\"pid\":\"7\"}}", null);
		// Idling the main looper runs whatever the receiver posted there, so the stored row and
		// the notification exist before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		List<Message> stored = new MessageDB(app).getMessageList(0, 10);
		assertEquals(1, stored.size());
		assertEquals("量房提醒", stored.get(0).getTitle());
		assertEquals("明天九点量房", stored.get(0).getContent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals(1, YFConfig.instance().getInt("remind_xxtz", 0));
	}
	@Test
	public void aPushAfterAHomeNoticeOpensItsOwnMessage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// The two notifications must stay separate: if they were posted under the same id,
		// NotificationManager would keep only the later one and the count would be 1, not 2.
		MyPushMessageReceiver.NOTIFY_ID = 0; // as at the app's start
		Global.isTemCLient = false;
		YFConfig.instance().putString("userName", "10001");
		File dir = Files.createTempDirectory("backend").toFile();
		// Every self-closing message element is stripped from the seed, and one unsent message for
		// user 10001 is added before the closing store tag, so the home screen has exactly one
		// notice to post.
		String seed = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.xml")), StandardCharsets.UTF_8)
				.replaceAll("<message [^>]*/>", "").replace("</store>",
						"<message user=\"10001\" title=\"公告\" description=\"周五培训\" type=\"0\" sent=\"false\"/></store>");
		Files.write(new File(dir, "store.xml").toPath(), seed.getBytes(StandardCharsets.UTF_8));
		backend.Main server = backend.Main.start(8765, dir);
		try {
			Robolectric.setupActivity(HomeActivity.class);
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Polls up to 400 times with 50 ms sleeps, about 20 seconds, and idles the main looper
			// each round so the home screen's replies are handled.
			for (int i = 0; i < 400 && shadowOf(nm).size() == 0; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			PushManager.pushMessage(app, "{\"title\":\"量房提醒\",\"description\":\"明天九点量房\",\"custom_content\":{\"type\":\"0\",\"pid\":\"7\"}}", null);
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(2, shadowOf(nm).size());
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				// Each notification's saved intent is opened as a real MessageDetailActivity, and
				// the content it shows must match that notification's ticker text, so a push
				// pointing at the home notice's message fails.
				Intent open = shadowOf(n.contentIntent).getSavedIntent();
				MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
				assertEquals(n.tickerText, ((TextView) detail.findViewById(R.id.message_content)).getText().toString());
			}
		} finally {
			// Stopping in finally frees port 8765 even when an assertion fails.
			server.stop();
		}
	}
}
