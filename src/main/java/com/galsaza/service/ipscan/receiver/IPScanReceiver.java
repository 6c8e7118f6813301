package com.galsaza.service.ipscan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;

/**
 * A speaker answered the IP scan: unless it is already connected, a UPnP search is sent so the
 * control point picks it up.
 */
public class IPScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String ip = intent.getStringExtra("ip");
        if (ip == null || DeviceManager.deviceIpMap.containsValue(ip)) {
            return;
        }
        DebugLog.logVerbose("MUZO-UI", "IPScan found " + ip + ", searching");
        if (WAApplication.instance != null && WAApplication.instance.serviceManager != null) {
            WAApplication.instance.serviceManager.searchDevices();
        }
    }
}
