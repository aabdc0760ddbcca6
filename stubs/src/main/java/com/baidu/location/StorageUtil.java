// Stand-in for the Baidu location SDK's storage helper that RecordStore asks for its folder: the
// SDK's folder on external storage, or null when no storage is mounted.
package com.baidu.location;

import android.os.Environment;

import java.io.File;

class StorageUtil {
	static String getStoragePath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "baidu/location");
		return dir.isDirectory() || dir.mkdirs() ? dir.getPath() : null;
	}
}
