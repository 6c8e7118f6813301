package com.galsaza.service.online_service.bonjour;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.zentalia.bonjour.model.BonjourDevice;

/**
 * A speaker announced over mDNS that UPnP has not found yet gets a new UPnP search.
 */
public class OnlineDeviceHandler {
    public static void handleBonjourDevice(BonjourDevice device) {
        if (device == null || device.getHost() == null || DeviceManager.deviceIpMap.containsValue(device.getHost())) {
            return;
        }
        DebugLog.logVerbose("UPNP-SEARCH", "Bonjour found " + device);
        if (WAApplication.instance.serviceManager != null) {
            WAApplication.instance.serviceManager.searchDevices();
        }
    }
}
