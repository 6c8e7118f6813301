package com.calvato;

import android.util.Log;

/**
 * Log of the Wi-Fi configuration helpers.
 */
public class SoftApLog {
    public static final String TAG = "SOFTAP";

    public static void log(String msg) {
        Log.w(TAG, msg);
    }
}
