/*
 * startMonitoring cancels any earlier poll, may ask the system to join the saved network, then
 * checks the current SSID every POLL_MS on the main looper until it matches or TIMEOUT_MS has
 * passed. finish hands a single outcome to a copy of the listeners and empties the list, so
 * callers add their listeners again before each run.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Waits until the phone is on the Wi-Fi network of a device (its ssidName). When active, it also
 * switches the phone to that network if it is saved. Listeners hear one result per run and are
 * then dropped.
 */
public class WifiConnectionMonitor {

	public interface ConnectionListener {
		void onConnected(DeviceItem item);

		void onConnectFailed(DeviceItem item);

		void onConnectTimeout(DeviceItem item);
	}

	/**
	 * With 2 s polls and a 30 s limit, checks run at about 2, 4 … 30 s; the fifteenth check times
	 * out if the network still doesn't match.
	 */
	static final long POLL_MS = 2000;
	static final long TIMEOUT_MS = 30000;

	private final Context context;
	private final WifiManager wifiManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * addListener keeps it free of nulls and duplicates.
	 */
	private final List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();
	/**
	 * False by default: monitoring then only waits and never switches networks.
	 */
	private boolean active = false;
	/**
	 * The poll currently posted; null once a result has been given.
	 */
	private Runnable pending;

	public WifiConnectionMonitor(Context context) {
		this.context = context.getApplicationContext();
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	public void addListener(ConnectionListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void startMonitoring(final DeviceItem device) {
		// A new run replaces the old one; the earlier device gets no result and the timeout
		// restarts from now.
		if (pending != null)
			handler.removeCallbacks(pending);
		final long start = System.currentTimeMillis();
		// Fails at once only when active, not already on the network, and the network isn't saved
		// or enableNetwork refuses.
		if (active && !isConnectedTo(context, device.ssidName) && !switchTo(device.ssidName)) {
			finish(device, 1);
			return;
		}
		pending = new Runnable() {
			@Override
			public void run() {
				if (isConnectedTo(context, device.ssidName)) {
					// Connection is tested before the time limit, so a match found at the 30 s
					// check still counts as connected.
					finish(device, 0);
				} else if (System.currentTimeMillis() - start >= TIMEOUT_MS) {
					finish(device, 2);
				} else {
					handler.postDelayed(this, POLL_MS);
				}
			}
		};
		// The first check comes after POLL_MS, even when the phone is already on the network.
		handler.postDelayed(pending, POLL_MS);
	}

	/** result: 0 connected, 1 failed, 2 timed out. */
	private void finish(DeviceItem device, int result) {
		pending = null;
		// Copied and cleared before the calls, so a listener added during a callback waits for the
		// next run instead of hearing this one.
		List<ConnectionListener> current = new ArrayList<ConnectionListener>(listeners);
		listeners.clear();
		for (ConnectionListener l : current) {
			if (result == 0)
				l.onConnected(device);
			else if (result == 1)
				l.onConnectFailed(device);
			else
				l.onConnectTimeout(device);
		}
	}

	private boolean switchTo(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null || ssid == null)
			return false;
		for (WifiConfiguration c : configs) {
			// Saved networks store the SSID in quotes, so "Home" is compared as "\"Home\"".
			if (("\"" + ssid + "\"").equals(c.SSID))
				return wifiManager.enableNetwork(c.networkId, true);
		}
		return false;
	}

	/** The latest scan's entry for ssid, or null. */
	public ScanResult findScanResult(String ssid) {
		// Scan entries carry the SSID without quotes, so ssid is compared as given.
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null && ssid != null) {
			for (ScanResult r : results) {
				if (ssid.equals(r.SSID))
					return r;
			}
		}
		return null;
	}

	/** Whether the phone's current Wi-Fi network is ssid (quotes ignored). */
	public static boolean isConnectedTo(Context context, String ssid) {
		// A null SSID never matches.
		if (ssid == null)
			return false;
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		// Quotes are stripped on both sides, so "Home" and "\"Home\"" are equal.
		return info != null && WAApplication.stripQuotes(ssid).equals(WAApplication.stripQuotes(info.getSSID()));
	}
}
