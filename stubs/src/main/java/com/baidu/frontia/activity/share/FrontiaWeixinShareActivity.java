// Stand-in for Baidu Frontia's WeChat callback activity: WeChat opens it with its reply to a share
// (extra EXTRA_ERR_CODE); it logs the reply and closes.
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class FrontiaWeixinShareActivity extends Activity {
	public static final String EXTRA_ERR_CODE = "errCode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	/** Returns whether the intent held a WeChat reply. */
	protected boolean handleIntent() {
		Intent intent = getIntent();
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		Log.d("FrontiaWeixinShare", "weixin reply " + intent.getIntExtra(EXTRA_ERR_CODE, 0));
		return true;
	}
}
