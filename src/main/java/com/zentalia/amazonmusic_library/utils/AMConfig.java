package com.zentalia.amazonmusic_library.utils;

import android.content.Context;

/**
 * Connects the library to the host app: its context and the listener that plays, logs in on the
 * device and reports.
 */
public class AMConfig {
    public static Context mContext;
    public static OnPrimeMusicListener mOnPrimeMusicListener;

    public static void init(Context context, OnPrimeMusicListener listener) {
        mContext = context.getApplicationContext();
        mOnPrimeMusicListener = listener;
    }
}
