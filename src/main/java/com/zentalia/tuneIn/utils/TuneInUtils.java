package com.zentalia.tuneIn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.tuneIn.client.callback.TuneInListener;

/**
 * Entry points of the TuneIn module: the app-side listener, the speaker the TuneIn screens work
 * for, and the TuneIn account logged in on each speaker (kept in preferences).
 */
public class TuneInUtils {
	private static final String PREFS = "tunein_accounts";
	private static TuneInListener listener;
	private static volatile String deviceUuid = "";
	private static volatile String subtitle = "";

	public static final Companion Companion = new Companion();

	public static final class Companion {
		private Companion() {
		}

		/** Plays a station on the current speaker through the app's listener. */
		public void playStation(FragmentActivity activity, String url, String title) {
			if (listener != null)
				listener.playStation(activity, url, title);
		}
	}

	public static void init(Context context, TuneInListener tuneInListener) {
		listener = tuneInListener;
	}

	public static void setDeviceUuid(Context context, String uuid) {
		deviceUuid = uuid == null ? "" : uuid;
	}

	public static void setSubtitle(String text) {
		subtitle = text == null ? "" : text;
	}

	/** Account of a speaker; null clears it (logged out). */
	public static void setAccount(Context context, String uuid, String account) {
		SharedPreferences.Editor e = prefs(context).edit();
		if (account == null)
			e.remove(uuid);
		else
			e.putString(uuid, account);
		e.apply();
	}

	/** Forgets the TuneIn state of the current speaker. */
	public static void reset(Context context) {
		setAccount(context, deviceUuid, null);
		TuneInStatus.songId = "";
		TuneInStatus.playStatus = "STOPPED";
	}

	/** The account of the current speaker, put into the queues it plays ("" when none). */
	public static String getQueueExtra(FragmentActivity activity) {
		return prefs(activity).getString(deviceUuid, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
