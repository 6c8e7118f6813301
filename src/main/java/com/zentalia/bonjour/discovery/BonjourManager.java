/*
 * Wraps one DeviceBrowser for the app. The config and listener are stored first. start then passes
 * the config's service type and that listener to the browser, and stop or release halts it.
 */
package com.zentalia.bonjour.discovery;

import android.content.Context;

import com.zentalia.bonjour.browse.DeviceBrowser;
import com.zentalia.bonjour.config.BonjourConfig;

/**
 * Starts and stops mDNS discovery of speakers with the configured service type.
 */
public class BonjourManager {
    private final DeviceBrowser browser;
    /**
     * Default config until setConfig replaces it; start reads it on each call, so a change takes
     * effect at the next start.
     */
    private BonjourConfig config = new BonjourConfig.Builder().build();
    private DeviceBrowser.Listener listener;

    public BonjourManager(Context context, BonjourCallback callback) {
        browser = new DeviceBrowser(context.getApplicationContext(), callback);
    }

    public void setConfig(BonjourConfig config) {
        this.config = config;
    }

    public void setListener(DeviceBrowser.Listener listener) {
        this.listener = listener;
    }

    public void start() {
        browser.start(config.getServiceType(), listener);
    }

    public void stop() {
        browser.stop();
    }

    public void release() {
        browser.stop();
        // The listener is dropped, so a later start passes null unless setListener runs again.
        listener = null;
    }
}
