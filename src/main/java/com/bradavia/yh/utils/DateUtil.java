/*
 * Formats epoch milliseconds as a clock time and parses full date-time text, returning the epoch
 * instead of throwing when the text cannot be read.
 */
package com.bradavia.yh.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/** HH:mm */
	public static String getTime(long time) {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
	}

	/** yyyy-MM-dd HH:mm:ss 转日期，无法识别时为1970年 */
	public static Date stringToDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
		} catch (ParseException | NullPointerException e) {
			// Null input and unparseable text both land here, so callers get epoch 0 (1970-01-01
			// UTC) rather than an exception.
			return new Date(0);
		}
	}
}
