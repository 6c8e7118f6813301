package com.galsaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.app.WAApplication;

import config.AppConfig;

import java.util.Locale;

/**
 * Phone connectivity and current Wi-Fi, read through the application context, and the phone's UI
 * language.
 */
public class NetworkUtils {

	public static boolean isConnected() {
		return isNetworkAvailable();
	}

	private static String language() {
		return Locale.getDefault().getLanguage();
	}

	public static boolean isChinese() {
		return "zh".equals(language());
	}

	public static boolean isEnglish() {
		return "en".equals(language());
	}

	public static boolean isGerman() {
		return "de".equals(language());
	}

	public static boolean isSpanish() {
		return "es".equals(language());
	}

	public static boolean isFrench() {
		return "fr".equals(language());
	}

	public static boolean isPortuguese() {
		return "pt".equals(language());
	}

	public static boolean isItalian() {
		return "it".equals(language());
	}

	/** Chinese, Japanese or Korean: sentences are joined without a space. */
	public static boolean isCjkLocale() {
		String l = language();
		return "zh".equals(l) || "ja".equals(l) || "ko".equals(l);
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) WAApplication.instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** Any network is connected. */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/** The active network is Wi-Fi and connected. */
	public static boolean isWifiConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isCurrentWifiConnected() {
		return isWifiConnected();
	}

	public static boolean isWifiDisconnected() {
		return !isWifiConnected();
	}

	public static WifiInfo getWifiInfo() {
		WifiManager wm = (WifiManager) WAApplication.instance.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo();
	}

	public static WifiInfo getConnectionInfo() {
		return getWifiInfo();
	}

	/** SSID without the quotes Android puts around it. */
	public static String formatSsid(String ssid) {
		return WAApplication.stripQuotes(ssid);
	}

	/** Scan entries without a real BSSID (empty or all zero) are left out of AP lists. */
	public static boolean isExcludedBssid(String bssid) {
		return bssid == null || bssid.replace(":", "").replace("0", "").trim().isEmpty();
	}

	/** The phone is on a speaker's own soft-AP: its Wi-Fi gateway is the speaker's AP address. */
	public static boolean isConnectedToDeviceAp() {
		if (!isWifiConnected())
			return false;
		WifiManager wm = (WifiManager) WAApplication.instance.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		int gw = wm.getDhcpInfo() == null ? 0 : wm.getDhcpInfo().gateway;
		String gateway = (gw & 0xff) + "." + ((gw >> 8) & 0xff) + "." + ((gw >> 16) & 0xff) + "." + ((gw >> 24) & 0xff);
		return gateway.equals(AppConfig.deviceApIp);
	}
}
