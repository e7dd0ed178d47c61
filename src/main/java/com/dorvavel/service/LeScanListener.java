/*
 * Legacy scan callback, used by ScanService below API 21, that turns each found device into
 * broadcasts. A device whose address matches the service's target address first gets an RSSI
 * broadcast; every device, matched or not, then gets a scan broadcast with type 3, RSSI, address
 * and the device itself.
 */
package com.dorvavel.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

final class LeScanListener implements BluetoothAdapter.LeScanCallback {
    private ScanService scanService;

    LeScanListener(ScanService scanService) {
        this.scanService = scanService;
    }

    public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        if (bluetoothDevice.getAddress().equals(this.scanService.address)) {
            Intent intent = new Intent("com.example.bluetooth.le.ACTION_RSSI");
            intent.putExtra("rssi", rssi);
            this.scanService.sendBroadcast(intent);
        }
        Intent intent = new Intent("com.example.bluetooth.le.ACTION_SCAN");
        intent.putExtra("type", 3);
        intent.putExtra("rssi", rssi);
        intent.putExtra("blutoothAddress", bluetoothDevice.getAddress());
        intent.putExtra("device", bluetoothDevice);
        this.scanService.sendBroadcast(intent);
    }
}
