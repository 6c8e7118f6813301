/*
 * Binds the application to PingService with BIND_AUTO_CREATE through one static ServiceConnection
 * whose callbacks do nothing, and unbinds it again. The connection is created on the first bind
 * and cleared on unbind, so a later bind builds a new one; unbinding without a prior bind does
 * nothing.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PingServiceBinder {
    private static ServiceConnection serviceConnection;

    public static void bindPingService(Application application) {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder binder) {
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }
            };
        }
        // This runs on every call, even when already bound, and reuses the same connection object.
        application.bindService(new Intent(application, PingService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindPingService(Application application) {
        if (serviceConnection != null) {
            application.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }
}
