/*
 * Callbacks for one BLE provisioning connection: connected, a reply received, timeout, failure and
 * success.
 */
package com.galsaza.view.pagesmsccontent.easylink.callback;

import com.galsaza.view.pagesmsccontent.easylink.model.ConnectResult;

public interface GattListener {
    void onConnected();
    void onReceive(ConnectResult result);
    void onTimeout();
    void onFailed();
    void onSuccess(ConnectResult result);
}
