package com.zentalia.lpmdpkit.utils;

import android.content.Context;
import android.widget.Toast;

import com.zentalia.amazonmusic_library.utils.ToolUtils;

/**
 * Small helpers of the music kit.
 */
public class LpmdUtils {

    /**
     * Encrypts a token for the speaker with its key (first 16 characters of its uuid), the same
     * way as the other services' tokens.
     */
    public static String encrypt(String text, String key, Context context) {
        return ToolUtils.encrypt(text, key, context);
    }

    public static void log(String tag, String message) {
        LpmdLogger.log(tag, message);
    }

    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
