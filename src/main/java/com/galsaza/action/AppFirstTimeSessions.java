package com.galsaza.action;

import android.content.Context;

import com.galsaza.app.WAApplication;

/**
 * Whether the app runs for the first time (true until saved false).
 */
public class AppFirstTimeSessions {
	private static final String PREFS = "app_first_run";
	private static final String KEY = "first_run";

	public static boolean getAppRunFirstStatus() {
		return WAApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, true);
	}

	public static void saveAppRunFirstStatus(boolean first) {
		WAApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, first).apply();
	}
}
