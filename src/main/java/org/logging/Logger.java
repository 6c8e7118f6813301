package org.logging;

import android.util.Log;

/**
 * Debug log of the play-queue XML code.
 */
public class Logger {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
