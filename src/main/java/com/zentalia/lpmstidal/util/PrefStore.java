/*
 * Static helpers over the private SharedPreferences file "lpms_tidal". Each call looks the file up
 * again through AppContext.context, so that context must be set first, as TidalSessionStore.init
 * does. Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.zentalia.lpmstidal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentalia.appcontext.AppContext;
import com.zentalia.lpmdpkit.utils.JsonUtils;

/**
 * The TIDAL module's preferences (objects kept as JSON).
 */
public class PrefStore {

    private static SharedPreferences prefs() {
        // Throws NullPointerException while AppContext.context is still null.
        return AppContext.context.getSharedPreferences("lpms_tidal", Context.MODE_PRIVATE);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        // 0 when nothing is stored, so a stored 0 and a missing key look the same.
        return prefs().getLong(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** -1 when nothing is stored. */
    public static int getInt(String key) {
        return prefs().getInt(key, -1);
    }

    public static void putObject(String key, Object value) {
        // Stored as Gson JSON text; reading it back takes getString plus JsonUtils.fromJson.
        prefs().edit().putString(key, JsonUtils.toJson(value)).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // Empty string when nothing is stored.
        return prefs().getString(key, "");
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
