package com.renlalio.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化的工具类
 */
public class DateFormatUtil {
	/**
	 * Pattern constants for formatFromDate and parseToDate.
	 */
	public static final String YMD = "yyyy-MM-dd";
	public static final String TIME = "HH:mm:ss";
	public static final String YMD_TIME = YMD + " " + TIME;
	public static final String YMD_TIME_SSS = YMD_TIME + ".SSS";
	/**
	 * 格式化日期
	 * @param date 日期
	 * @param formatStr 日期格式化字符串
	 * @return
	 */
	public static String formatFromDate (Date date, String formatStr) {
		// A new SimpleDateFormat per call, since instances keep parse state and are not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
		return sdf.format(date);
	}
	/**
	 * 将字符串格式化成日期
	 * @param text 文本
	 * @param formatStr 日期格式化字符串
	 * @return
	 * @throws ParseException
	 */
	public static Date parseToDate(String text, String formatStr) throws ParseException {
		// Throws ParseException if text does not match formatStr from its start.
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
		return sdf.parse(text);
	}
}
