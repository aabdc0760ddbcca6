package com.renlalio.cloudappyf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.cloudlib.db.MessageDB;
import com.renlalio.common.YFConfig;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		YFConfig.instance().putInt("remind_xxtz", 0);
		PushManager.pushMessage(app, "{\"title\":\"量房提醒\",\"description\":\"明天九点量房\",\"custom_content\":{\"type\":\"0\",\"pid\":\"7\"}}", null);
		shadowOf(Looper.getMainLooper()).idle();

		List<Message> stored = new MessageDB(app).getMessageList(0, 10);
		assertEquals(1, stored.size());
		assertEquals("量房提醒", stored.get(0).getTitle());
		assertEquals("明天九点量房", stored.get(0).getContent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals(1, YFConfig.instance().getInt("remind_xxtz", 0));
	}
}
