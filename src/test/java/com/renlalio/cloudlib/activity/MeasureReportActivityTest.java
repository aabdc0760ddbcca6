/*
 * Drives the measure report screen in Robolectric. It seeds the config, two rooms and one tag
 * file, then opens the screen with customer extras and checks the generated text. It tears the
 * activity down and reopens it to show an edit survives. It then uses the header's popup menu by
 * position to regenerate the text, send it to QQ and share it to WeChat.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.frontia.Frontia;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The measure report is written from the rooms' tags, kept as the user edits it, written anew on request, shared to WeChat and sent to QQ. */
@RunWith(RobolectricTestRunner.class)
public class MeasureReportActivityTest {

	/**
	 * Builds a fresh activity with the same customer extras and runs setup(). Calling it twice
	 * gives two separate instances, which is how the test checks what the screen keeps between
	 * them.
	 */
	private ActivityController<MeasureReportActivity> open() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MeasureReportActivity.class).putExtra("cid", "c1")
				.putExtra("cname", "张先生").putExtra("loupan", "阳光小区").putExtra("addr", "建国路1号").putExtra("mobile", "13800000001");
		return Robolectric.buildActivity(MeasureReportActivity.class, start).setup();
	}

	@Test
	public void theReportListsEachRoomsTagsAndIsKeptUntilRegenerated() {
		// The room and tag files are written under external storage paths, so storage is reported
		// as mounted before anything is saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig config = YFConfig.init(RuntimeEnvironment.getApplication());
		config.put("userName", "u1");
		config.put("usernm", "演示设计师");
		config.put("userBrand", "sp");
		RoomController controller = new RoomController("c1", false);
		controller.addRoom(new RoomController.Rooms.NRoom("r1", "儿童房", "", "67"));
		controller.addRoom(new RoomController.Rooms.NRoom("r2", "阳台", "", "80"));
		// Only r1 gets a tag file under the customer and room folders. r2 has none, so it must not
		// appear in the report.
		FileUtil.save2Local("<query><comment>做上下床</comment><label><group name=\"基本\"><item>儿童床</item></group>"
				+ "<group name=\"风格\"><item>2</item></group><group name=\"材质\"><item>3</item></group></label></query>",
				FileUtil.getCuurentUserRoomPath() + "/c1/r1", "r1tag.xml", false);

		ActivityController<MeasureReportActivity> first = open();
		EditText text = (EditText) first.get().findViewById(R.id.et_content);
		String report = text.getText().toString();
		// The address line carries the loupan extra, not addr.
		assertTrue(report, report.startsWith("设计师：演示设计师\n客户：张先生\n地址：阳光小区\n电话：13800000001\n量房情况：\n"));
		// Each room line is two spaces, the name and " : ", then the comment and each group's item
		// in order, comma-joined. The numeric style and material values come out as words.
		assertTrue(report, report.contains("\n  儿童房 : 做上下床,儿童床,欧式,实木\n"));
		assertFalse(report, report.contains("阳台"));

		text.append("另：阳台做吊柜");
		first.pause().stop().destroy();
		MeasureReportActivity second = open().get();
		text = (EditText) second.findViewById(R.id.et_content);
		assertEquals(report + "另：阳台做吊柜", text.getText().toString());

		((Header) second.findViewById(R.id.header)).getRightButton().performClick();
		// The popup's list is found through the latest popup window, and position 2 regenerates
		// the text, dropping the user's edit.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		shadowOf(menu).performItemClick(2);
		// Idling lets the posted regeneration run before the comparison.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(report, text.getText().toString());

		((Header) second.findViewById(R.id.header)).getRightButton().performClick();
		menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		shadowOf(menu).performItemClick(1);
		Intent qq = shadowOf(second).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, qq.getAction());
		assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
		assertEquals(report, qq.getStringExtra(Intent.EXTRA_TEXT));

		// WeChat takes the share once Frontia is set up (as the home screen does) and the app is installed
		Frontia.init(RuntimeEnvironment.getApplication(), "yfcloud_baidu");
		// Sharing needs Frontia initialised, an app key set and the WeChat package known to the
		// shadow package manager.
		YFConfig.instance().put("WEIXIN_APP_KEY", "yfcloud_weixin");
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		((Header) second.findViewById(R.id.header)).getRightButton().performClick();
		menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		shadowOf(menu).performItemClick(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The QQ intent was already taken from the queue, so this is the share. It carries the
		// report with a newline and "yf" appended.
		assertEquals(report + "\nyf", shadowOf(second).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}
}
