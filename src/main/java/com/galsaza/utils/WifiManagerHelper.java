package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.galsaza.app.WAApplication;

/**
 * Saved Wi-Fi networks of the phone: create, add, switch to, and remove by SSID.
 * Security types: 0 open, 1 WEP, 2 WPA/WPA2 PSK.
 */
public class WifiManagerHelper {
	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;

	private final WifiManager wifiManager;

	public WifiManagerHelper(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiConfiguration createConfiguration(String ssid, String password, int securityType) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (securityType == SECURITY_PSK) {
			config.preSharedKey = "\"" + password + "\"";
		} else if (securityType == SECURITY_WEP) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/** Saves the network; its id is stored in config.networkId (-1 on failure). */
	public int addNetwork(WifiConfiguration config) {
		config.networkId = wifiManager.addNetwork(config);
		return config.networkId;
	}

	/** Connects to a saved network, leaving the others enabled. */
	public boolean enableNetwork(WifiConfiguration config) {
		return config != null && config.networkId >= 0 && wifiManager.enableNetwork(config.networkId, true);
	}

	public void removeWifiConfiguration(String ssid) {
		java.util.List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null)
			return;
		String quoted = "\"" + WAApplication.stripQuotes(ssid) + "\"";
		for (WifiConfiguration c : configs) {
			if (quoted.equals(c.SSID))
				wifiManager.removeNetwork(c.networkId);
		}
	}
}
