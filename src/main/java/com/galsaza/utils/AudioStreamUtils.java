package com.galsaza.utils;

import android.app.Activity;
import android.media.AudioManager;

/**
 * The hardware volume keys of a screen change the music stream.
 */
public class AudioStreamUtils {
	public static void setMusicVolumeControl(Activity activity) {
		if (activity != null)
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
