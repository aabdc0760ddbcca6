/*
 * Sets up one customer room with three real JPEG photos on mounted external storage, then opens
 * the photo picker for that customer and room and taps a thumbnail. The photo named after the
 * room's drawing file must be left out of the grid, and a capture tile must come first. The tapped
 * file's absolute path must come back to the caller as a result before the picker finishes.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The drawing screen picks one of the room's photos. */
@RunWith(RobolectricTestRunner.class)
public class SelectPhotoActivityTest {

	@Test
	public void aTappedPhotoIsReturnedToTheDrawing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The user name is stored before RoomController or FileUtil builds any room path.
		YFConfig.init(RuntimeEnvironment.getApplication()).put("userName", "u1");
		RoomController controller = new RoomController("c1", false);
		RoomController.Rooms.NRoom room = controller.addRoom(new RoomController.Rooms.NRoom("r1", "客厅", "", "65"));
		File dir = new File(FileUtil.getCuurentUserRoomPath() + "/c1/r1");
		dir.mkdirs();
		// r1.xtd.jpg is named after the drawing file r1.xtd that the drawing screen opens, and the
		// grid count below expects it to be skipped.
		String[] names = { "a.jpg", "r1.xtd.jpg", "b.jpg" };
		for (String name : names) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			// A decodable 64 x 48 JPEG is written for each name, so the picker has a real image to
			// show as a thumbnail.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			controller.addFile2Room(room, new File(dir, name).getAbsolutePath(), false);
		}

		Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class).putExtra("cid", "c1").putExtra("roomId", "r1");
		SelectPhotoActivity activity = Robolectric.buildActivity(SelectPhotoActivity.class, start).setup().get();
		ViewGroup grid = (ViewGroup) activity.findViewById(R.id.custome_gridview);
		// the capture tile, then the photos without the drawing's own picture
		assertEquals(3, grid.getChildCount());
		// Child 2 is b.jpg, because child 0 is the capture tile, child 1 is a.jpg and r1.xtd.jpg
		// is not shown.
		grid.getChildAt(2).findViewById(R.id.item_room_thumbnail_image).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(new File(dir, "b.jpg").getAbsolutePath(), result.getStringExtra("InfoFile"));
		// InfoType and BeCalled are both 1 for a picked photo, and DrawRoomTest expects a marker
		// of type 1 from this same result.
		assertEquals(1, result.getIntExtra("InfoType", 0));
		assertEquals(1, result.getIntExtra("BeCalled", 0));
	}
}
