// Stand-in for Baidu Frontia's FrontiaPushMessageReceiver: the base of the app's push receiver. It
// turns the broadcasts of the PushManager stand-in into the callbacks the app overrides.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

import java.util.List;

/**
 * Only message, bind and unbind broadcasts reach the callbacks here, and any non-bind reply counts
 * as an unbind; onSetTags, onDelTags, onListTags and onNotificationClicked are never called,
 * unlike Frontia's receiver, which delivers each of them.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushManager.EXTRA_MESSAGE),
					intent.getStringExtra(PushManager.EXTRA_CUSTOM));
		} else if (PushManager.ACTION_RECEIVE.equals(action)) {
			int error = intent.getIntExtra(PushManager.EXTRA_ERROR, 0);
			String requestId = intent.getStringExtra(PushManager.EXTRA_REQUEST_ID);
			if (PushManager.METHOD_BIND.equals(intent.getStringExtra(PushManager.EXTRA_METHOD))) {
				onBind(context, error, intent.getStringExtra(PushManager.EXTRA_APP_ID),
						intent.getStringExtra(PushManager.EXTRA_USER_ID),
						intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID), requestId);
			} else {
				onUnbind(context, error, requestId);
			}
		}
	}
}
