package com.zentalia.tuneIn.utils;

/**
 * Whether the current speaker supports TuneIn presets and alarms.
 */
public class TuneInConfig {
	public static volatile boolean presetAndAlarmEnabled = false;
}
