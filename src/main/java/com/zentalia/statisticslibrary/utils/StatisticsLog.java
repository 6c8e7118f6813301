package com.zentalia.statisticslibrary.utils;

import android.util.Log;

/**
 * Log of the statistics library, on only in debug mode.
 */
public class StatisticsLog {
    public static boolean enabled = false;

    public static void i(String msg) {
        if (enabled) {
            Log.i("Statistics", "" + msg);
        }
    }
}
