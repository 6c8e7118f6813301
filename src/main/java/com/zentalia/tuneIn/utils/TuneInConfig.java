package com.zentalia.tuneIn.utils;

/**
 * Whether the current speaker supports TuneIn presets and alarms.
 */
public class TuneInConfig {
	public static volatile boolean presetAndAlarmEnabled = false;
	/** Base URL of the TuneIn API (favourites); a setting, so runs and tests can use a stand-in. */
	public static String apiUrl = "https://api.tunein.example";
}
