/*
 * Holds one scanned BluetoothDevice with its signal strength, raw advertising bytes and name, plus
 * mutable online and selected flags for the UI. Signal strength, payload and name are set only
 * through the constructor and have no getters here.
 */
package com.galsaza.view.pagesmsccontent.easylink.model;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private BluetoothDevice device;
    private int rssi;
    private byte[] payload;
    private String name;
    private boolean online;
    private boolean selected;

    public BleDevice(BluetoothDevice device, int rssi, byte[] payload, String name) {
        this.device = device;
        this.rssi = rssi;
        this.payload = payload;
        this.name = name;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
    public void setOnline(boolean online) {
        this.online = online;
    }
    public boolean isOnline() {
        return online;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
