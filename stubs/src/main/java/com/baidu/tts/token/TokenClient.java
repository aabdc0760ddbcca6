// Stand-in for the Baidu speech SDK's TokenClient, the client of its token (licence) server. There
// is no such server, so every request is refused: no token is ever given.
package com.baidu.tts.token;

import android.content.Context;
import android.util.Log;

public class TokenClient {
	private static TokenClient instance;
	private String token;

	public static synchronized TokenClient getInstance(Context context) {
		if (instance == null) {
			instance = new TokenClient();
		}
		return instance;
	}

	public void requestToken(String sn, String appId) {
		token = null;
		Log.w("TokenClient", "token refused for app " + appId);
	}

	public String getToken() {
		return token;
	}
}
