/*
 * Under Robolectric, checks that FileUtil resolves per-user folders from the "userName" held in
 * YFConfig at the moment of each call, while the temp folder is the same for every user. It also
 * checks that a move which cannot place the file at its target leaves the source file and its
 * contents in place.
 */
package com.renlalio.cloudlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.renlalio.common.YFConfig;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Customers, rooms and orders are kept per logged-in user; temp customers are shared. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Test
	public void eachUserSeesOnlyHisOwnFiles() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig config = YFConfig.init(RuntimeEnvironment.getApplication());
		config.putString("userName", "u1");
		// The user name becomes a folder in the path, so each user's rooms sit under their own
		// folder.
		assertTrue(FileUtil.getCuurentUserRoomPath().endsWith("/yfcloud/u1/room"));
		FileUtil.save2Local("[{\"cid\":\"1\"}]", FileUtil.getCuurentUserCustomerPath(), "allcustomer.json", false);
		FileUtil.save2Local("[]", FileUtil.getTempRootPath(), "temp.json", false);

		config.putString("userName", "u2");
		// For u2, the file u1 saved reads back as null, while the shared temp file is still
		// visible.
		assertNull(FileUtil.getFromLocal(FileUtil.getCuurentUserCustomerPath(), "allcustomer.json"));
		assertEquals("[]", FileUtil.getFromLocal(FileUtil.getTempRootPath(), "temp.json"));

		config.putString("userName", "u1");
		// Switching back to u1 finds the customer file untouched.
		assertEquals("[{\"cid\":\"1\"}]", FileUtil.getFromLocal(FileUtil.getCuurentUserCustomerPath(), "allcustomer.json"));
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aMoveWhoseCopyFailsKeepsTheSource() throws Exception {
		File src = tmp.newFile("r1.xtd");
		FileUtil.save2Local("<room/>", src.getPath(), false);
		// the target already holds a folder of that name, so neither the rename nor the copy can take the file
		File dstDir = tmp.newFolder("c1");
		// Creating a directory named r1.xtd inside the target is what blocks both the rename and
		// the copy.
		new File(dstDir, "r1.xtd/old").mkdirs();

		FileUtil.move(src.getPath(), dstDir.getPath());

		assertEquals("<room/>", FileUtil.getFromLocal(src.getParent(), "r1.xtd"));
	}
}
