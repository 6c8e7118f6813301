/*
 * Callbacks for a BLE scan: its start, each device found, and its end.
 */
package com.galsaza.view.pagesmsccontent.easylink.callback;

import com.galsaza.view.pagesmsccontent.easylink.model.BleDevice;

public interface BleScanCallback {
    void onStart();
    void onDeviceFound(BleDevice device);
    void onScanFinished();
}
