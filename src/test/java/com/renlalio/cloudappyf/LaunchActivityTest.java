/*
 * Starts the launch screen without setting up any session and checks that the first activity it
 * starts for a result is the login screen.
 */
package com.renlalio.cloudappyf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.common.YfUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@Test
	public void withoutSessionGoesToLoginForItsResult() {
		LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
		ShadowActivity.IntentForResult next = shadowOf(launch).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
		// The request code has to equal YfUtil.shortForResID of the login string id, so the launch
		// screen and this check must derive it the same way.
		assertEquals(YfUtil.shortForResID(R.string.login), next.requestCode);
	}
}
