/*
 * Builds the target screen with a title extra and checks that the text shows in its left title
 * view and that clicking it finishes the activity. Then it builds the tribe screen with no extras
 * and checks only that its window is shown.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The target screen shows its title and closes on a tap of it; the tribe screen shows its page. */
@RunWith(RobolectricTestRunner.class)
public class TargetActivityTest {

	@Test
	public void titleIsShownAndATapCloses() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), TargetActivity.class);
		// The title extra must appear unchanged in the title view.
		start.putExtra("title", "本月目标");
		TargetActivity target = Robolectric.buildActivity(TargetActivity.class, start).setup().get();
		TextView title = (TextView) target.findViewById(R.id.titleLeft);
		assertEquals("本月目标", title.getText().toString());
		title.performClick();
		assertTrue(target.isFinishing());

		TribeActivity tribe = Robolectric.buildActivity(TribeActivity.class).setup().get();
		// Only confirms that the tribe screen builds and becomes visible without any intent
		// extras.
		assertTrue(tribe.getWindow().getDecorView().isShown());
	}
}
