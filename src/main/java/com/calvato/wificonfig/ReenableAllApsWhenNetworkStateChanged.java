/*
 * A started Android service listens for Wi-Fi network state broadcasts. The first time the
 * reported state is anything other than disconnected, disconnecting or scanning, it calls
 * enableNetwork on every saved Wi-Fi configuration, stops itself and logs the Wi-Fi state, SSID,
 * IP address and soft AP info. The receiver is registered in onCreate and unregistered in
 * onDestroy. The reenabled flag, reset in onCreate, stops later broadcasts that arrive before
 * destruction from repeating the work.
 */
package com.calvato.wificonfig;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.calvato.SoftApHelper;
import com.calvato.SoftApLog;

import java.util.List;

public class ReenableAllApsWhenNetworkStateChanged {
    /**
     * Passes false as enableNetwork's second argument, so each saved network is re-enabled without
     * the others being disabled. A null list from getConfiguredNetworks means nothing is done.
     */
    private static void reenableAllAps(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null) {
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                wifiManager.enableNetwork(wifiConfiguration.networkId, false);
            }
        }
    }

    public static class BackgroundService extends Service {

        private boolean reenabled;

        private IntentFilter stateFilter;

        private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
                    DetailedState detailedState = ((NetworkInfo) intent.getParcelableExtra("networkInfo")).getDetailedState();
                    // States such as CONNECTING, OBTAINING_IPADDR or CONNECTED pass. For example,
                    // a CONNECTED broadcast on a fresh service enters, while a second CONNECTED
                    // broadcast is skipped because reenabled is already true.
                    if (detailedState != DetailedState.DISCONNECTED && detailedState != DetailedState.DISCONNECTING && detailedState != DetailedState.SCANNING && !BackgroundService.this.reenabled) {

                        // Set before the work, so any further broadcast delivered before
                        // unregisterReceiver runs is ignored.
                        BackgroundService.this.reenabled = true;
                        ReenableAllApsWhenNetworkStateChanged.reenableAllAps(context);
                        // stopSelf leads to onDestroy, which unregisters this receiver. The
                        // logging below still runs in this call.
                        BackgroundService.this.stopSelf();
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        StringBuilder aps = new StringBuilder();
                        // The comparison with 3 logs whether the state equals
                        // WifiManager.WIFI_STATE_ENABLED.
                        aps.append("-------reenableAllAps----")
                                .append(wifiManager.getWifiState() == 3).append(",").append(wifiManager.getConnectionInfo().getSSID())
                                .append(" , ").append(wifiManager.getConnectionInfo().getIpAddress())
                                .append(",").append(SoftApHelper.getSoftApInfo(context));

                        SoftApLog.log(aps.toString());
                    }
                }
            }
        };


        @Override
        public void onCreate() {
            super.onCreate();
            this.reenabled = false;
                this.stateFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
                // Registered here and removed in onDestroy, so broadcasts are handled only while
                // the service exists.
                registerReceiver(this.wifiStateReceiver, this.stateFilter);
                SoftApLog.log("-------schedule BackgroundService  with ---- NETWORK_STATE_CHANGED_ACTION");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(this.wifiStateReceiver);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means clients cannot bind; the service only works when started.
            return null;
        }
    }
}
