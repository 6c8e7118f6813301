package com.zentalia.lpmdpkit.utils;

import android.util.Log;

import com.zentalia.lpmdpkit.callback.LogCallback;

/**
 * The music kit's log lines.
 */
public class LpmdLogger {
    private static LogCallback callback;

    /** Lines go to the callback when one is set (the app's log), else to logcat. */
    public static void setCallback(LogCallback logCallback) {
        callback = logCallback;
    }

    public static void log(String tag, String message) {
        if (callback != null) {
            callback.info(tag, "" + message);
            return;
        }
        Log.i(tag, "" + message);
    }

    public static void debug(String tag, String message) {
        if (callback != null) {
            callback.verbose(tag, "" + message);
            return;
        }
        Log.d(tag, "" + message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, "" + message);
    }
}
