package com.galsaza.utils.FirmwareUpdateWithApp;

import android.content.Context;
import android.os.Environment;

import com.galsaza.utils.NetworkUtils;

/**
 * Firmware is fetched in the background only on Wi-Fi and with external storage mounted.
 */
public class DownloadEnvironment {
	public static boolean isReady(Context context) {
		return NetworkUtils.isWifiConnected()
				&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
