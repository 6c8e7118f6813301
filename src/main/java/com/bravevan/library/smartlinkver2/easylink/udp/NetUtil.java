package com.bravevan.library.smartlinkver2.easylink.udp;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bravevan.library.smartlinkver2.net.util.IpUtils;

/**
 * The phone's own Wi-Fi address, which the speaker names in its STOP_EZLINK answer.
 */
public class NetUtil {
    public static String getLocalIp(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null || wm.getConnectionInfo() == null)
            return "0.0.0.0";
        return IpUtils.intToIp(wm.getConnectionInfo().getIpAddress());
    }
}
