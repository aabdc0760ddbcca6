/*
 * Decides where the app starts: with a stored userToken it opens HomeActivity at once, otherwise
 * it waits for LoginActivity's result. Both paths finish this activity.
 */
package com.renlalio.cloudappyf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renlalio.cloudappyf.activity.HomeActivity;
import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.common.YFConfig;
import com.renlalio.common.YfUtil;

/**
 * 启动页：未登录时先去登录(等它的结果)，然后进入首页
 */
public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		// A missing token and an empty one both count as logged out, because the lookup defaults
		// to an empty string.
		if (TextUtils.isEmpty(YFConfig.instance().getString("userToken", ""))) {
			// The request code comes from YfUtil.shortForResID on the login string id, and
			// onActivityResult compares against the same call.
			startActivityForResult(new Intent(this, LoginActivity.class), YfUtil.shortForResID(R.string.login));
		} else {
			goHome();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must match. Any other outcome, such as backing
		// out of login, just finishes this activity.
		if (requestCode == YfUtil.shortForResID(R.string.login) && resultCode == R.string.login) {
			goHome();
		} else {
			finish();
		}
	}

	private void goHome() {
		startActivity(new Intent(this, HomeActivity.class));
		// Finishing keeps the launch page out of the back stack, so pressing back on the home
		// screen does not return here.
		finish();
	}
}
