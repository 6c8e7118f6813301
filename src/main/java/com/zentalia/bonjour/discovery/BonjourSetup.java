/*
 * Registers a receiver for connectivity broadcasts and, on each one, calls onDiscoveryStart when
 * Wi-Fi is connected and onDiscoveryStop otherwise.
 */
package com.zentalia.bonjour.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the app when mDNS discovery can run: started while Wi-Fi is connected, stopped otherwise.
 */
public class BonjourSetup {
    public interface Callback {
        void onDiscoveryStart();

        void onDiscoveryStop();
    }

    public static void init(Context context, final Callback callback) {
        // Registered on the application context, so it outlives the activity that called init.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing ConnectivityManager or missing Wi-Fi info both count as not connected
                // and lead to onDiscoveryStop.
                NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Every broadcast triggers one callback, so either one may fire repeatedly for the
                // same Wi-Fi state.
                if (wifi != null && wifi.isConnected()) {
                    callback.onDiscoveryStart();
                } else {
                    callback.onDiscoveryStop();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
