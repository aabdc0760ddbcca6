/*
 * Opens ModifyPhotoActivity on grey JPEGs registered in one room and drives it with clicks,
 * synthetic drags and keyboard callbacks. Each test checks either what the editor leaves beside a
 * photo (an .xml and a .thumb sharing its base name) or the state of the view and its paint.
 * photo() must run before open(), because open() sends the controller's file list for the room as
 * the "paths" extra.
 */
package com.renlalio.cloudlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A room's photo is annotated in the editor; the marks are kept beside the photo, each under its own photo. */
@RunWith(RobolectricTestRunner.class)

public class ModifyPhotoActivityTest {
	private RoomController controller;
	private RoomController.Rooms.NRoom room;
	/**
	 * Event clock for drag(). Each gesture starts 1000 ms after the previous one, so no two
	 * gestures share a down time.
	 */
	private long time = 10000;
	private ActivityController<ModifyPhotoActivity> screen;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Config and Global.globalContext are set before any activity is built. Room "r1" is added
		// under "c1", the same ids that open() sends.
		YFConfig config = YFConfig.init(RuntimeEnvironment.getApplication());
		config.putString("userName", "u1");
		config.putBoolean("SHOW_HELPDLG_INDIM", false);
		config.putBoolean("SETTING_HIGHQUALITY", true);
		Global.globalContext = RuntimeEnvironment.getApplication();
		controller = new RoomController("c1", false);
		room = controller.addRoom(new RoomController.Rooms.NRoom("r1", "客厅", "", "65"));
	}

	private String photo(String name) throws Exception {
		File dir = new File(FileUtil.getCuurentUserRoomPath() + "/c1/r1");
		dir.mkdirs();
		File f = new File(dir, name);
		// A 640 by 480 grey image is written as a quality-80 JPEG. Registering it with the
		// controller is what lets getAvanaibleFiles list it.
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GRAY);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		controller.addFile2Room(room, f.getAbsolutePath(), false);
		return f.getAbsolutePath();
	}

	private ModifyPhotoActivity open(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPhotoActivity.class);
		intent.putExtra("filePath", path);
		intent.putExtra("cid", "c1");
		intent.putExtra("roomId", "r1");
		intent.putExtra("roomName", "客厅");
		intent.putExtra("roomType", "65");
		intent.putExtra("operType", 3);
		intent.putExtra("paths", (Serializable) controller.getAvanaibleFiles(room, path));
		screen = Robolectric.buildActivity(ModifyPhotoActivity.class, intent).setup();
		ModifyPhotoActivity activity = screen.get();
		ModifyPhotoView view = (ModifyPhotoView) activity.findViewById(R.id.modify_photo_view);
		// Robolectric never renders the window, so the view is drawn once by hand onto a bitmap of
		// its own size before any touch reaches it.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return activity;
	}

	private void drag(ModifyPhotoView view, float x0, float x1, float y) {
		long down = time += 1000;
		// One gesture is DOWN at x0, then five MOVEs 20 ms apart at evenly spaced x, then UP at x1
		// after 120 ms. For 60 to 260 the moves land at 100, 140, 180, 220 and 260.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x1, y, 0));
	}

	@Test
	public void aDimensionTypedOnTheKeyboardIsSavedBesideThePhotoAndShownOnReopen() throws Exception {
		String a = photo("a.jpg");
		ModifyPhotoActivity activity = open(a);
		ModifyPhotoView view = (ModifyPhotoView) activity.findViewById(R.id.modify_photo_view);
		activity.findViewById(R.id.modi_tab_bz).performClick();
		// In mark mode, the 200 px horizontal drag across the middle draws one dimension line that
		// waits for its text.
		drag(view, 60, 260, view.getHeight() / 2f);

		((EditText) activity.findViewById(R.id.yfkeyboard_input)).setText("1200");
		KeyboardView keys = (KeyboardView) activity.findViewById(R.id.yfkeyboard_view);
		// The listener getter is not public, so it is called by reflection. KEYCODE_DONE then
		// confirms the text typed into the input field.
		KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(keys, "getOnKeyboardActionListener");
		listener.onKey(Keyboard.KEYCODE_DONE, null);
		// The test expects Back to save: the marks go to the .xml named after the photo, and a
		// .thumb is written next to it.
		activity.findViewById(R.id.modify_btn_back).performClick();

		String xml = FileUtil.getFromLocal(a.replace(".jpg", ".xml"));
		assertTrue(xml, xml.contains("text=\"1200\"") && xml.contains("type=\"dimension\""));
		assertTrue(new File(a.replace(".jpg", ".thumb")).exists());

		ModifyPhotoView again = (ModifyPhotoView) open(a).findViewById(R.id.modify_photo_view);
		assertEquals(1, again.mPathMap.size());
		assertEquals("1200", again.mPathMap.get(0).label);
		assertEquals(0, again.mPathMap.get(0).isOnlyLabel);
		// On reopen the line is read back from the .xml. Its span is checked as more than 300,
		// although the drag covered 200 screen pixels.
		assertTrue(again.mPathMap.get(0).ptEnd.x - again.mPathMap.get(0).ptStart.x > 300);
	}

	@Test
	public void swipingToTheNextPhotoKeepsTheDoodleUnderItsOwnPhoto() throws Exception {
		String a = photo("a.jpg");
		String b = photo("b.jpg");
		ModifyPhotoActivity activity = open(a);
		ModifyPhotoView view = (ModifyPhotoView) activity.findViewById(R.id.modify_photo_view);
		float y = view.getHeight() / 2f;
		activity.findViewById(R.id.modi_tab_ty).performClick();
		drag(view, 60, 260, y);
		// Cancel leaves doodle mode with the stroke kept. The next drag, right to left, then
		// swipes to photo b.
		activity.findViewById(R.id.ty_tab_cancel).performClick();

		drag(view, 260, 60, y);
		assertEquals(b, view.getLatestFilePath());
		assertTrue(new File(a.replace(".jpg", ".thumb")).exists());
		assertFalse(new File(b.replace(".jpg", ".thumb")).exists());
		assertTrue(FileUtil.getFromLocal(a.replace(".jpg", ".xml")).contains("graffiti"));
		// Only a, which was drawn on, gets an .xml with a graffiti entry and a .thumb; b gets
		// neither.
		assertFalse(new File(b.replace(".jpg", ".xml")).exists());
	}

	@Test
	public void contrastAloneLeavesTheBrightnessAloneAndSaturationJoinsIt() throws Exception {
		ModifyPhotoActivity activity = open(photo("a.jpg"));
		activity.findViewById(R.id.modi_tab_tsq).performClick();
		((SeekBar) activity.findViewById(R.id.edit_tab_tsq_seekbar_dbd)).setProgress(128);

		float[] a = colourMatrix(activity);
		// Contrast progress 128 alone gives a red gain of 1.5, with no offsets and no channel
		// mixing.
		assertEquals(1.5f, a[0], 0.001f);
		assertEquals(0f, a[1], 0.001f);
		assertEquals(0f, a[4], 0.001f);
		assertEquals(0f, a[9], 0.001f);
		assertEquals(0f, a[14], 0.001f);

		((SeekBar) activity.findViewById(R.id.edit_tab_tsq_seekbar_bhd)).setProgress(0);
		a = colourMatrix(activity);
		// Saturation 0 makes every row the luminance weights 0.213, 0.715 and 0.072 times the
		// gain. So a[1]/a[0] is 0.715/0.213, and a[6] equals a[1]. With a gain of 1.5 these would
		// be 0.3195 and 1.0725.
		assertEquals(a[0] * 0.715f / 0.213f, a[1], 0.001f);
		assertEquals(a[1], a[6], 0.001f);
		assertEquals(0f, a[4], 0.001f);
	}

	private static float[] colourMatrix(ModifyPhotoActivity activity) {
		ColorMatrix m = new ColorMatrix();
		((ColorMatrixColorFilter) ((ModifyPhotoView) activity.findViewById(R.id.modify_photo_view)).getBitPaint().getColorFilter()).getColorMatrix(m);
		return m.getArray();
	}

	@Test
	public void backInMarkModeAfterTheScreenWasSavedAwayClosesTheMarkBar() throws Exception {
		ModifyPhotoActivity activity = open(photo("a.jpg"));
		ModifyPhotoView view = (ModifyPhotoView) activity.findViewById(R.id.modify_photo_view);
		activity.findViewById(R.id.modi_tab_ty).performClick();
		drag(view, 60, 260, view.getHeight() / 2f);
		activity.findViewById(R.id.ty_tab_cancel).performClick();
		activity.findViewById(R.id.modi_tab_bz).performClick();
		// State is saved while the mark bar is open. Back must still be consumed, hide the mark
		// bar and bring the mode selector back.
		screen.saveInstanceState(new Bundle());

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, activity.findViewById(R.id.container_tab_bz).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mode_select).getVisibility());
	}
}
