package com.dorvavel.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound ScanService to the manager. A binder of another kind (or none) leaves the
 * manager without it.
 */
final class ScanServiceConnection implements ServiceConnection {
    private final BleManager bleManager;

    ScanServiceConnection(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof ScanService$LocalBinder) {
            ScanService scanService = ((ScanService$LocalBinder) service).getService();
            scanService.initialize();
            bleManager.scanService = scanService;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bleManager.scanService = null;
    }
}
