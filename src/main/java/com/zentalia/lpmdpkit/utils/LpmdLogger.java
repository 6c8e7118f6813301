package com.zentalia.lpmdpkit.utils;

import android.util.Log;

/**
 * The music kit's log lines.
 */
public class LpmdLogger {

    public static void log(String tag, String message) {
        Log.i(tag, "" + message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, "" + message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, "" + message);
    }
}
