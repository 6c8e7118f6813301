package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.wireme.mediaserver.MediaServerConfig;

/**
 * Addresses of this phone as the speakers see it: its Wi-Fi IP and the host:port of the phone's
 * media server (which serves local tracks and covers).
 */
public class DeviceIdUtils {

	/** The phone's Wi-Fi IPv4 address, "0.0.0.0" when not on Wi-Fi. */
	public static String getLocalIp(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wm == null || wm.getConnectionInfo() == null ? 0 : wm.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/** "ip:port" of the phone's media server. */
	public static String getHostPort(Context context) {
		return getLocalIp(context) + ":" + MediaServerConfig.port;
	}
}
