package com.zentalia.tuneIn.utils;

/**
 * What the TuneIn player shows as playing on the current speaker.
 */
public class TuneInStatus {
	public static volatile String songId = "";
	public static volatile String playStatus = "STOPPED";
}
