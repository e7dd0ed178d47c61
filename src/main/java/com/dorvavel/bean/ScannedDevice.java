/*
 * Wraps a Bluetooth device found in a scan with its signal strength and a display label. The
 * constructor rejects a null device and fills the label from the device name. Afterwards the label
 * and RSSI can be changed, but the device cannot.
 */
package com.dorvavel.bean;

import android.bluetooth.BluetoothDevice;

public class ScannedDevice {
    private BluetoothDevice device = null;

    private String displayName = null;

    private int rssi = 0;

    public ScannedDevice(BluetoothDevice device, int rssi) {
        if (device == null) {
            throw new IllegalArgumentException("BluetoothDevice is null");
        }
        this.device = device;
        this.displayName = device.getName();
        // BluetoothDevice.getName() can return null, and an empty name is also treated as missing,
        // so the label falls back to "Unknown".
        if (this.displayName == null
                || this.displayName.length() == 0) {
            this.displayName = "Unknown";
        }
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public int getRssi() {
        return this.rssi;
    }

    /**
     * Stores the value as given; the "Unknown" fallback is not applied here, so null is accepted.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
