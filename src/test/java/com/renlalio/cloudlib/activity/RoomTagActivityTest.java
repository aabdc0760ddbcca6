/*
 * Checks that RoomTagActivity stores a room's tags in <room path>/<cid>/<rid>/<rid>tag.xml and
 * shows them again. The basic group keeps the checked buttons' labels as a list, while the price
 * and style groups keep 1-based positions as strings. The test fills all three groups and the
 * comment, saves through the header button, reads the file with CloudLibUtil.getTag, and then
 * opens a second activity for the same room to see the same choices checked.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.RoomLabel;
import com.renlalio.cloudlib.utils.CloudLibUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.common.YFConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A room's tags are saved in its tag file, prices, styles and materials by id, and shown again when the page reopens. */
@RunWith(RobolectricTestRunner.class)
public class RoomTagActivityTest {

	private RoomTagActivity open(Application app) {
		// A fixed customer and room, so both opens read and write the same tag file.
		Intent start = new Intent(app, RoomTagActivity.class).putExtra("cid", "20001").putExtra("roomId", "20261201090000")
				.putExtra("roomType", "65").putExtra("roomName", "主卧房");
		return Robolectric.buildActivity(RoomTagActivity.class, start).setup().get();
	}

	@Test
	public void tagsAreKeptInTheRoomsTagFile() {
		// Storage must be mounted and the user name set before the tag path is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		YFConfig.init(app).put("userName", "10001");
		RoomTagActivity a = open(app);
		RadioGroup basic = (RadioGroup) a.findViewById(R.id.tag_container_r);
		// For this room type, the basic group's first button is 双人床.
		assertEquals("双人床", ((RadioButton) basic.getChildAt(0)).getText().toString());
		((RadioButton) basic.getChildAt(1)).setChecked(true);
		((RadioButton) ((RadioGroup) a.findViewById(R.id.tag_container_p)).getChildAt(2)).setChecked(true);
		((RadioButton) ((RadioGroup) a.findViewById(R.id.tag_container_s)).getChildAt(1)).setChecked(true);
		((EditText) a.findViewById(R.id.et_comment)).setText("朝南");
		// The header button saves the tags and sets RESULT_OK.
		a.findViewById(R.id.wx_head_more).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		RoomLabel label = CloudLibUtil.getTag(FileUtil.getCuurentUserRoomPath() + "/20001/20261201090000/20261201090000tag.xml");
		// Checking the basic group's child 1 stores its label, giving [衣柜].
		assertEquals("[衣柜]", label.getTag_r().toString());
		// Price and style are stored as positions plus one: child 2 gives "3" and child 1 gives
		// "2".
		assertEquals("3", label.getTag_p());
		assertEquals("2", label.getTag_s());
		assertEquals("朝南", label.getTag_comment());

		// The second activity rebuilds its checked buttons and comment from the file, not from the
		// first activity.
		RoomTagActivity again = open(app);
		assertTrue(((RadioButton) ((RadioGroup) again.findViewById(R.id.tag_container_p)).getChildAt(2)).isChecked());
		assertTrue(((RadioButton) ((RadioGroup) again.findViewById(R.id.tag_container_r)).getChildAt(1)).isChecked());
		assertEquals("朝南", ((EditText) again.findViewById(R.id.et_comment)).getText().toString());
	}
}
