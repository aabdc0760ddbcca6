/*
 * Static helpers for showing files: last-modified time as a locale string, total byte size of a
 * file or directory tree, and a byte count formatted with a B, K, M or G suffix in powers of 1024.
 */
package com.renlalio.cloudlib.image;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class Common {
	public static String getFileDateTime(File file) {
		long ltime = file.lastModified();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ltime);
		Date d = cal.getTime();
		return d.toLocaleString();
	}

	public static long getFileSize(File f) {
		long size = 0;
		if (f == null)
			return size;
		// A plain file or an empty directory gives null or an empty list here, so its own length()
		// is returned; subdirectories are summed recursively.
		File flist[] = f.listFiles();
		if (flist == null || flist.length == 0)
			return f.length();
		for (File file : flist) {
			if (file.isDirectory()) {
				size += getFileSize(file);
			} else {
				size += file.length();
			}
		}
		return size;
	}

	public static String getFileSize(long size) {
		// "#.00" always prints two decimals, so 1536 becomes "1.50K" and 500 becomes "500.00B".
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024l) {
			return df.format((double) size) + "B";
		} else if (size < 1048576l) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1073741824l) {
			return df.format(size / 1048576.0) + "M";
		} else {
			return df.format(size / 1073741824.0) + "G";
		}
	}

}
