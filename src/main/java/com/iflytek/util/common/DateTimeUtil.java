/*
 * Formats the current time with a caller's pattern and turns millisecond durations into
 * clock-style text.
 */
package com.iflytek.util.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间
 */
public class DateTimeUtil {

	/**
	 * 按pattern格式化当前时间，例如"yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentTimeStr(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		return format.format(new Date());
	}

	/**
	 * 毫秒数转成时长文字：不足一小时为"mm:ss"，否则为"h:mm:ss"
	 */
	public static String stringForTime(int timeMs) {
		// 3725000 ms gives 3725 seconds, that is 1 hour, 2 minutes and 5 seconds, shown as
		// 1:02:05; 65000 ms gives 01:05.
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
