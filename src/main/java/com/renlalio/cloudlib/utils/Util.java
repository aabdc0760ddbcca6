/*
 * Stateless static helpers: time and date strings, the app version and beta check from
 * PackageManager, network state from ConnectivityManager, total memory from /proc/meminfo, a
 * number check, Chinese duration and distance text, and MD5 hex. Each time method builds its own
 * SimpleDateFormat, so callers share no formatter.
 */
package com.renlalio.cloudlib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	/** 消息、评论时间，按文本排序即按时间排序 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 当天日期，用作缓存标记和文件名的一部分 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** 新照片（也用作临时客户 id）的名字：当前毫秒数，全是数字 */
	public static String getPhotoName() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 版本名里带 beta 的是测试版，检查更新时走测试版地址 */
	public static boolean isBetaVer(Context context) {
		String name = getVersionName(context);
		// versionName may be null; the match ignores case, so "2.0-Beta" counts.
		return name != null && name.toLowerCase().contains("beta");
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which reads as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 内存总量（MB），取自 /proc/meminfo；读不到时为 0 */
	public static long getRAM_TOTAL(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("MemTotal:")) {
						// Every non-digit is removed, so "MemTotal:  3921456 kB" gives 3921456 kB,
						// and integer division by 1024 gives 3829 MB.
						return Long.parseLong(line.replaceAll("\\D+", "")) / 1024;
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static boolean isNumber(String str) {
		// Accepts an optional minus sign, digits and an optional fraction; "1.", ".5", "+3" and
		// "1e3" are rejected.
		return str != null && str.matches("-?\\d+(\\.\\d+)?");
	}

	/** 秒数写成“x小时y分钟” */
	public static String formatSecond(int second) {
		int hour = second / 3600;
		// Leftover seconds round up to a whole minute: 3601 gives 1 hour 1 minute. 3599 gives 0
		// hours and (3599+59)/60 = 60 minutes, which the carry below turns into "1小时". Zero gives
		// "0分钟".
		int minute = (second % 3600 + 59) / 60;
		if (minute == 60) {
			hour++;
			minute = 0;
		}
		if (hour > 0) {
			return minute > 0 ? hour + "小时" + minute + "分钟" : hour + "小时";
		}
		return minute + "分钟";
	}

	/** 米数写成“x米”，一千米起写成“x.x公里” */
	public static String formatMeters(int meters) {
		if (meters < 1000) {
			return meters + "米";
		}
		// 2345 gives 2.345, printed with one decimal as "2.3公里".
		return String.format("%.1f公里", meters / 1000.0);
	}

	/** 数据的 MD5，32 位小写十六进制 */
	public static String MD52(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the byte unsigned and %02x keeps a leading zero, so the 16 digest
				// bytes give exactly 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
