/*
 * Builds the app's storage paths from the SD root and the user name kept in config, and reads,
 * writes, copies, moves and deletes files under them. Every read goes through getByteFromLocal and
 * readAll. Most I/O failures are printed and turned into null or false instead of being thrown;
 * getStringFromStream is the exception and throws. The recommend list is written as newline-joined
 * text through save2Local and split back by getRecommendList. move tries a rename first and falls
 * back to copyTree followed by deleteFile.
 */
package com.renlalio.cloudlib.utils;

import com.renlalio.common.YFConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件：根目录是 SD 卡下的 yfcloud/（以 "/" 结尾），每个登录用户在其下有自己的目录
 * （customer、room、order、recommend、cache、favor），临时客户放在共用的 TempClient 下，崩溃日志放在 crash 下。
 * 其余路径都不以 "/" 结尾。文本一律按 UTF-8 读写。
 */
public class FileUtil {
	private static final String RECOMMEND_LIST = "recommend_list.cache";

	public static String getRootPath() {
		return HomeImageConfig.getSDRoot() + "/yfcloud/";
	}

	/** 当前登录用户的目录，用户名取自配置 userName */
	public static String getCurentUserPath() {
		// With an empty userName this is the root itself, and the sub-paths become
		// "yfcloud//customer" and so on, which java.io.File treats as the same path as a single
		// slash.
		return getRootPath() + YFConfig.instance().getString("userName", "");
	}

	public static String getCuurentUserCustomerPath() {
		return getCurentUserPath() + "/customer";
	}

	public static String getCuurentUserRoomPath() {
		return getCurentUserPath() + "/room";
	}

	public static String getCuurentUserOrderPath() {
		return getCurentUserPath() + "/order";
	}

	public static String getCuurentUserRemmendPath() {
		return getCurentUserPath() + "/recommend";
	}

	public static String getCurentUserCachePath() {
		return getCurentUserPath() + "/cache";
	}

	public static String getFavorImagePath() {
		return getCurentUserPath() + "/favor";
	}

	/** 临时客户（不分用户） */
	public static String getTempRootPath() {
		return getRootPath() + "TempClient";
	}

	public static File getCrashPath() {
		File dir = new File(getRootPath() + "crash");
		// mkdirs runs on every call; its result is ignored, so an existing or uncreatable
		// directory gives the same return.
		dir.mkdirs();
		return dir;
	}

	/** 读出整个文件，文件不存在或读不了时返回 null */
	public static String getFromLocal(File file) {
		byte[] data = getByteFromLocal(file.getAbsolutePath());
		return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}

	public static String getFromLocal(String path) {
		return getFromLocal(new File(path));
	}

	public static String getFromLocal(String dir, String name) {
		return getFromLocal(new File(dir, name));
	}

	public static byte[] getByteFromLocal(String path) {
		File file = new File(path);
		// isFile is false both for a missing path and for a directory, and both give null.
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getStringFromStream(InputStream is) throws IOException {
		return new String(readAll(is), java.nio.charset.StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole file is gathered in memory, 8192 bytes at a time.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** 写文本，目录不存在时先建好 */
	public static boolean save2Local(String content, String fullPath, boolean append) {
		File file = new File(fullPath);
		// fullPath needs a directory part: getParentFile is null for a bare file name.
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file, append);
			try {
				out.write(content.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean save2Local(String content, String dir, String name, boolean append) {
		return save2Local(content, new File(dir, name).getAbsolutePath(), append);
	}

	/** 每日推荐图片地址，一行一个 */
	public static void saveRecommendList(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			// Every entry gets a trailing newline, so an entry that itself contains a newline
			// reads back as two entries.
			sb.append(s).append('\n');
		}
		save2Local(sb.toString(), getCuurentUserRemmendPath(), RECOMMEND_LIST, false);
	}

	public static List<String> getRecommendList() {
		List<String> list = new ArrayList<String>();
		String s = getFromLocal(getCuurentUserRemmendPath(), RECOMMEND_LIST);
		if (s != null) {
			// Empty lines are skipped, which also drops the empty piece after the final newline.
			for (String line : s.split("\n")) {
				if (line.length() > 0) {
					list.add(line);
				}
			}
		}
		return list;
	}

	/** 复制文件；overwrite 为 false 时已存在的目标保持不动。复制成功才返回 true */
	public static boolean copyfile(File src, File dst, boolean overwrite) {
		// A missing source or a directory gives false, as does an existing target when overwrite
		// is false.
		if (!src.isFile() || (dst.exists() && !overwrite)) {
			return false;
		}
		dst.getParentFile().mkdirs();
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 把文件或目录 src 移到目录 dstDir 之下，名字不变 */
	public static void move(String src, String dstDir) {
		File from = new File(src);
		File to = new File(dstDir, from.getName());
		new File(dstDir).mkdirs();
		// renameTo can fail, for example across file systems. In that case the tree is copied and
		// the source is deleted only when every copy succeeded.
		if (!from.renameTo(to)) {
			if (copyTree(from, to)) {
				deleteFile(from);
			}
		}
	}

	private static boolean copyTree(File from, File to) {
		// listFiles is null for a plain file (and for an unreadable directory), and that path
		// falls to a single-file copy that overwrites.
		File[] children = from.listFiles();
		if (children == null) {
			return copyfile(from, to, true);
		}
		to.mkdirs();
		boolean copied = true;
		for (File child : children) {
			// &= keeps walking after a failure, so every child is still tried, while the result
			// stays false once any copy fails.
			copied &= copyTree(child, new File(to, child.getName()));
		}
		return copied;
	}

	/** 删除文件，或连同内容删除目录 */
	public static void deleteFile(File file) {
		// Children are deleted first because File.delete does not remove a non-empty directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}
}
