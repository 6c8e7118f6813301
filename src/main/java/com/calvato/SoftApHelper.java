package com.calvato;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Saved networks and security of scanned ones, for joining the phone to a network by name.
 * Security types as WifiManagerHelper: 0 open, 1 WEP, 2 WPA/WPA2 PSK.
 */
public class SoftApHelper {
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The saved configuration of ssid (with or without quotes), or null. */
    public static WifiConfiguration findConfiguration(Context context, String ssid) {
        List<WifiConfiguration> configs = wifi(context).getConfiguredNetworks();
        if (configs == null || ssid == null)
            return null;
        String quoted = ssid.startsWith("\"") ? ssid : "\"" + ssid + "\"";
        for (WifiConfiguration c : configs) {
            if (quoted.equals(c.SSID))
                return c;
        }
        return null;
    }

    public static int getSecurityType(ScanResult result) {
        String caps = result.capabilities == null ? "" : result.capabilities;
        if (caps.contains("WEP"))
            return SECURITY_WEP;
        if (caps.contains("PSK") || caps.contains("SAE"))
            return SECURITY_PSK;
        return SECURITY_NONE;
    }

    /** The phone's current DHCP lease (address, gateway, server) for the log. */
    public static String getSoftApInfo(Context context) {
        DhcpInfo info = wifi(context).getDhcpInfo();
        if (info == null)
            return "no dhcp info";
        return "ip=" + ip(info.ipAddress) + " gateway=" + ip(info.gateway) + " server=" + ip(info.serverAddress);
    }

    private static String ip(int v) {
        return (v & 0xFF) + "." + ((v >> 8) & 0xFF) + "." + ((v >> 16) & 0xFF) + "." + ((v >> 24) & 0xFF);
    }
}
