package com.galsaza.action.log.crash;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates in the yyyy-MM-dd form that starts the crash file names.
 */
public class LogDateUtils {
	/** Today moved by offset days (negative: in the past). */
	public static String formatDaysAgo(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}
}
