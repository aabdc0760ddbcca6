/*
 * Static helpers with no shared state: density-based unit conversion, a readable duration
 * formatter, charset and byte helpers, MD5 and UUID strings, a rotation picked from a compass
 * azimuth, storage and orientation checks, and a timed socket connect. deleteFromFiledir is the
 * only one that calls FileOperateUtil; it deletes a name under the app's internal files directory.
 */
package com.renlalio.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.UUID;

public class FunctionLibrary {

	public static boolean deleteFromFiledir(Context context,String name) {
		return FileOperateUtil.deleteDirOrFile(context.getFilesDir().getAbsolutePath() + File.separator + name);
	}

	public static int dp2px(Context context,float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10.3dp at
		// density 2 gives 20.6 + 0.5, truncated to 21.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 格式化毫秒 
	 * 100毫秒
	 * 3秒
	 * 10分钟*/
	public static String formatMillisecond(long millis){
		if(millis >= 1000){
			//精确到秒
			long ms = millis % 1000;
			long multiple_second = millis / 1000;

			long second = multiple_second % 60;
			// Example with 3723456 ms: ms is 456, there are 3723 whole seconds, second is 3,
			// minute is (3720/60)%60 = 2 and hour is (3723-120-3)/3600 = 1, giving 1小时2分钟3秒456毫秒;
			// zero parts are left out, and hours are not folded into days.
			long multiple_minute = multiple_second - second;
			long minute = (multiple_minute / 60) % 60;
			long multiple_hour = multiple_second - minute * 60 - second;
			long hour = multiple_hour / 3600;

			StringBuilder sb = new StringBuilder();
			sb.append(hour == 0 ? "" : hour + "小时");
			sb.append(minute == 0 ? "" : minute + "分钟");
			sb.append(second == 0 ? "" : second + "秒");
			sb.append(ms == 0 ? "" : ms + "毫秒");

			return sb.toString();
		}else{
			return millis + "毫秒";
		}
	}

	public static String bytes2String(byte[] b, String encode) {
		try {
			return new String(b, encode);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] getBytesWithCharset(String src , String charset){
		try{
			return src.getBytes(charset);
		}catch(UnsupportedEncodingException e){
			// An unknown charset name falls back to the platform default encoding instead of
			// failing.
			return src.getBytes();
		}
	}

	// 字符串生成MD5
	public static String getMD5(String str) {
		if (str == null)
			return null;
		MessageDigest messageDigest = null;
		StringBuffer md5StrBuff = new StringBuffer("");

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			// The string is encoded with the platform default charset, so the digest depends on
			// it; each byte becomes two uppercase hex digits, 32 characters in all.
			messageDigest.update(str.getBytes());

			for (byte b : messageDigest.digest())
				md5StrBuff.append(String.format("%02X", b));
			return md5StrBuff.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return md5StrBuff.toString();
		}
	}

	public static int getRotateForPicture(double azimuth){
		// Each quadrant is split at 45 degrees into two results: 30 gives 90, 60 gives 0, 150
		// gives -90, 250 gives 180 and 330 gives 90; values above 360 fall through to 0.
		if (azimuth <= 90) {
			if (azimuth < 45)
				return 90;
			else
				return 0;
		} else if (azimuth > 90 && azimuth <= 180) {
			if (180 - azimuth < 45)
				return -90;
			else
				return 0;
		} else if (azimuth > 180 && azimuth <= 270) {
			if ((azimuth - 180) < 45)
				return -90;
			else
				return 180;
		} else if (azimuth > 270 && azimuth <= 360) {
			if ((360 - azimuth) < 45)
				return 90;
			else
				return 180;
		}
		return 0;
	}
	/**
	 *@return	sdcard的绝对路径
	 * */
	public static String getSdcardPath() {
		File sdcardDir =Environment.getExternalStorageDirectory();
		return sdcardDir.getAbsolutePath();
	}

	public static Socket getSocket(final URL url) throws IOException {
		int port = 80;
		if (url != null)
			port = url.getPort() == -1 ? 80 : url.getPort();
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(InetAddress.getByName(url.getHost()), port), 1000 * 16);
		socket.setSoTimeout(1000 * 60);
		return socket;
	}

	public static byte[] getText(String text){
		// Null is treated as an empty string, giving an empty array; GBK is tried first, then the
		// platform default.
		text = text == null ? "" : text;
		try {
			return text.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	public static String getUUID(){
		return UUID.randomUUID().toString().replaceAll("-", "");  
	}

	public static boolean isChinese(char ch){
		UnicodeBlock ub = UnicodeBlock.of(ch);
		// Besides ideographs, CJK punctuation, general punctuation and the halfwidth/fullwidth
		// forms also count, so a fullwidth comma returns true.
		if(ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == UnicodeBlock.GENERAL_PUNCTUATION) {
			return true;
		}
		return false;
	}

	public static boolean isFileEndWithInArray(String fileName , String[] endStrs){
		if(fileName != null && endStrs != null){
			for(String s : endStrs){
				if(fileName.endsWith(s))
					return true;
			}
		}
		return false;
	}

	public static boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 *@return	is or no sdcard is allowed to use*/
	public static boolean isSdcardUseful(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static void main(String[] args) {
	}

	public static byte[] mergerBytes(byte[] a , byte[] b){
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r,a.length, b.length);
		return r;
	}

	public static int sp2px(Context context,float sp) {
		// scaledDensity includes the user's font-size setting, so the same value in sp can give
		// more pixels than dp2px would.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity; 
		return (int) (sp * fontScale + 0.5f);
	}
}
