/*
 * Keeps session and push state in the default SharedPreferences. init must run first, because
 * every other method uses the context and prefs it stores. Push binding saves the ids and then
 * sets the bind flag through Utils.setBind, a tapped notification becomes a stored Message, and
 * logout blanks the token.
 */
package com.renlalio.cloudlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.renlalio.cloudlib.bean.Message;
import com.renlalio.cloudlib.db.MessageDB;
import com.renlalio.cloudlib.utils.Util;

/**
 * 登录状态和推送绑定。会话存在配置（YFConfig 用的同一份 SharedPreferences）里：登录时 LoginActivity 写入
 * userToken、userName 等，退出登录清掉 userToken（userName 留着，登录页用它填账号）；推送绑定得到的
 * user id 和 channel id 存在 push_user_id、push_channel_id 下。
 */
public class CloudUserState {
	private Context mContext;
	private SharedPreferences mPrefs;

	public void init(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setPushParam(String userId, String channelId) {
		// commit writes synchronously, so the ids are stored before the bind flag is set.
		mPrefs.edit().putString("push_user_id", userId).putString("push_channel_id", channelId).commit();
		Utils.setBind(mContext, true);
	}

	/**
	 * 用户点了推送通知：把它存进消息列表，有内容时返回 true（随后打开应用）。
	 */
	public boolean addNotification(String title, String description, String customContent) {
		// A notification is dropped only when both title and description are empty; either one
		// alone is enough to store it.
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
			return false;
		}
		Message m = new Message(title, description, Util.getCurrentTime());
		m.setExtraString(customContent);
		new MessageDB(mContext).saveMessage(m);
		return true;
	}

	public void logout() {
		// The token is blanked rather than removed, so an empty check on userToken reads it as
		// logged out. Other session keys are kept.
		mPrefs.edit().putString("userToken", "").commit();
	}
}
