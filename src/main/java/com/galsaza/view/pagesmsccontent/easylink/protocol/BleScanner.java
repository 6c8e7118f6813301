/*
 * Thin facade over BleConnector. Each call first registers the given callback on the connector and
 * then starts the scan or the connection, so results reach that callback. BleConnector does the
 * actual BLE work.
 */
package com.galsaza.view.pagesmsccontent.easylink.protocol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.galsaza.view.pagesmsccontent.easylink.ble.BleConnector;
import com.galsaza.view.pagesmsccontent.easylink.callback.BleScanCallback;
import com.galsaza.view.pagesmsccontent.easylink.callback.GattListener;

public class BleScanner {
    private Context context;
    private BleConnector bleConnector;

    public BleScanner(Context context) {
        this.context = context.getApplicationContext();
        this.bleConnector = new BleConnector(context);
    }
    public void stopScan() {
        bleConnector.stopScan();
    }
    public void startScan(BleScanCallback listener) {
        bleConnector.setScanListener(listener);
        bleConnector.startScan();
    }

    /**
     * This only detaches the scan listener; the connector's disconnect is reached through release.
     */
    public void disconnect() {
        bleConnector.removeScanListener();
    }
    public void connect(BluetoothDevice device, String ssid, String password, GattListener connectionListener) {
        // The listener must be set before connect so the first outcome is not missed.
        bleConnector.setGattListener(connectionListener);
        bleConnector.connect(device, ssid, password);
    }

    public void release() {
        bleConnector.disconnect();
    }


}
