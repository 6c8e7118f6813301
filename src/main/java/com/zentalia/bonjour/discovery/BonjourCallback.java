package com.zentalia.bonjour.discovery;

/**
 * Log output of the mDNS discovery.
 */
public interface BonjourCallback {
    void onLog(String tag, String content);
}
