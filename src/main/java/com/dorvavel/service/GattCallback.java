/*
 * Relays GATT events for a BluetoothService into app broadcasts and service state. A successful
 * connection leads either straight to service discovery or, when a manufacturer value is stored in
 * PublicUtils, to an MTU request whose callback then starts discovery. Clients learn the outcome
 * from the services-discovered broadcast. Disconnects and failed status codes both close the
 * service and reset mConnectionState to 0, the field that ConnectTask sets to 1.
 */
package com.dorvavel.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.PublicUtils;

final class GattCallback extends BluetoothGattCallback {
    private BluetoothService service;

    GattCallback(BluetoothService bluetoothService) {
        this.service = bluetoothService;
    }

    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", bluetoothGattCharacteristic);
    }

    public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        // Only successful reads (status 0) are broadcast; failed reads are dropped, unlike writes,
        // which pass their status on.
        if (status == 0) {
            this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", bluetoothGattCharacteristic);
        }
    }

    public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_CHARATERISTIC_WROTE", status, bluetoothGattCharacteristic);
    }

    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        // Any non-zero status, whatever newState is, falls through to the error path below.
        if (status == 0) {
            if (newState == 2) {
                this.service.mConnectionState = 2;
                this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
                Log.i(BluetoothService.TAG, "Connected to GATT server.");
                // With no manufacturer value stored, discovery starts at once; otherwise an MTU of
                // 251 is requested first and discovery waits for onMtuChanged.
                if (PublicUtils.mManufacturerSpecificDataValue.equals("")) {
                    bluetoothGatt.discoverServices();
                    return;
                } else {
                    this.service.requestMtu(251);
                    return;
                }
            } else if (newState == 0) {
                this.service.close();
                this.service.mConnectionState = 0;
                Log.i(BluetoothService.TAG, "Disconnected from GATT server.");
                this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
                return;
            } else {
                return;
            }
        }
        this.service.close();
        this.service.mConnectionState = 0;
        this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_ERROR");
    }

    public final void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
        if (BleManager.getInstance().isDubug) {
            Log.e(BluetoothService.TAG, "onMtuChanged mtu=" + mtu + ",status=" + status);
            FileUtil.setLogStr("onMtuChanged mtu=" + mtu + ",status=" + status);
        }
        // Discovery follows the MTU change, whether it succeeded or not.
        bluetoothGatt.discoverServices();
    }

    public final void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi, int status) {
        super.onReadRemoteRssi(bluetoothGatt, rssi, status);
        // Stores the latest RSSI on the service for callers to read; the value is stored whatever
        // the status.
        this.service.bleRssi = rssi;
    }

    public final void onReliableWriteCompleted(BluetoothGatt bluetoothGatt, int status) {
    }

    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        if (status == 0) {
            this.service.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        } else {
            Log.w(BluetoothService.TAG, "onServicesDiscovered received: " + status);
        }
    }
}
