/*
 * Runnable that opens a GATT connection to the given device, using the owning BluetoothService as
 * context and its gattCallback for events, and records the pending connection on the service.
 */
package com.dorvavel.service;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

final class ConnectTask implements Runnable {
    private final String address;
    private final BluetoothDevice device;
    private BluetoothService service;

    ConnectTask(BluetoothService service, BluetoothDevice bluetoothDevice, String address) {
        this.service = service;
        this.device = bluetoothDevice;
        this.address = address;
    }

    public final void run() {
        this.service.mBluetoothGatt = this.device.connectGatt(this.service, false, this.service.gattCallback);
        if (this.service.mBluetoothGatt != null) {
            Log.d(BluetoothService.TAG, "Trying to create a new connection.");
            this.service.connectedAddress = this.address;
            // Marks the attempt pending; GattCallback later sets 2 on connect and 0 on disconnect
            // or error.
            this.service.mConnectionState = 1;
        }
    }
}
