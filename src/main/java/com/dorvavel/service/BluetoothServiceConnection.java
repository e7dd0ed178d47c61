package com.dorvavel.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Hands the bound BluetoothService to the manager. A binder of another kind (or none, as a test
 * host may give) leaves the manager without the service.
 */
final class BluetoothServiceConnection implements ServiceConnection {
    private final BleManager bleManager;

    BluetoothServiceConnection(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof BluetoothService.LocalBinder) {
            BluetoothService bluetoothService = ((BluetoothService.LocalBinder) service).getService();
            if (!bluetoothService.initialize()) {
                Log.e(BluetoothService.TAG, "Unable to initialize Bluetooth");
            }
            bleManager.mBluetoothService = bluetoothService;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bleManager.mBluetoothService = null;
    }
}
