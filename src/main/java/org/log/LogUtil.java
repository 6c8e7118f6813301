package org.log;

import android.util.Log;

/**
 * Info log of the play-list builder.
 */
public class LogUtil {
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
