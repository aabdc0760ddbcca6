// Stand-in for Baidu Frontia's entry class: there is no Frontia server, so init accepts any non-empty
// api key, and the social share it gives works only after that.
package com.baidu.frontia;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {
	private static boolean initialised;

	public static boolean init(Context context, String apiKey) {
		initialised = !TextUtils.isEmpty(apiKey);
		return initialised;
	}

	public static FrontiaSocialShare getSocialShare() {
		return new FrontiaSocialShare(initialised);
	}
}
