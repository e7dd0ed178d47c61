/*
 * Bound service that runs BLE scanning for the app and holds a wake lock from creation to
 * destruction. onCreate checks BLE support and fetches the adapter; scanLeDevice then starts or
 * stops a scan, using the legacy LeScanListener below API 21 and ScanResultListener from API 21.
 * Both listeners read the target address set through setAddress and report results as broadcasts,
 * so clients get scan data by registering receivers, not through return values.
 */
package com.dorvavel.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.dorvavel.Utils.FileUtil;

import java.text.SimpleDateFormat;

public class ScanService extends Service {
    /**
     * Target device address read by both scan listeners; matching results also get an RSSI
     * broadcast.
     */
    String address = "";
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private BluetoothLeScanner leScanner;
    public BluetoothAdapter.LeScanCallback mLeScanCallbacks = new LeScanListener(this);
    public ScanCallback mLeScanCallback = new ScanResultListener(this);
    private final IBinder binder = new ScanService$LocalBinder(this);
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private PowerManager.WakeLock wakeLock;

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public void onCreate() {
        super.onCreate();
        if (this.wakeLock == null) {
            // Acquired once here and released in onDestroy, so the lock is held for the whole
            // service lifetime.
            this.wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(536870913, getClass().getCanonicalName());
            if (this.wakeLock != null) {
                this.wakeLock.acquire();
            }
        }
        // A missing BLE feature or adapter is only reported in debug mode; creation continues
        // either way, and scanLeDevice returns early while the adapter is null.
        if (!getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            if (BleManager.getInstance().isDubug) {
                FileUtil.setLogStr("不支持的蓝牙设备" + BleManager.getInstance().format.format(Long.valueOf(System.currentTimeMillis())));
                Toast.makeText(this, "不支持的蓝牙设备", 0).show();
            }
        }
        this.mBluetoothAdapter = ((BluetoothManager) getSystemService("bluetooth")).getAdapter();
        if (this.mBluetoothAdapter == null && BleManager.getInstance().isDubug) {
            FileUtil.setLogStr("不支持的蓝牙设备" + BleManager.getInstance().format.format(Long.valueOf(System.currentTimeMillis())));
            Toast.makeText(this, "不支持的蓝牙设备", 0).show();
        }
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Looks up the BluetoothManager on first use and refreshes the adapter; returns false if
     * either is unavailable, true otherwise.
     */
    public boolean initialize() {
        if (this.bluetoothManager == null) {
            this.bluetoothManager = (BluetoothManager) getSystemService("bluetooth");
            if (this.bluetoothManager == null) {
                Log.e("BluetoothManager", "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        this.mBluetoothAdapter = this.bluetoothManager.getAdapter();
        if (this.mBluetoothAdapter != null) {
            return true;
        }
        Log.e("BluetoothManager", "Unable to obtain a BluetoothAdapter.");
        return false;
    }

    public void onDestroy() {
        // Stops any running scan before the wake lock is released and the service is torn down.
        scanLeDevice(false);
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
        super.onDestroy();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void scanLeDevice(boolean enable) {
        if (this.mBluetoothAdapter == null) {
            return;
        }
        // The scanner is fetched again on every call, so it follows the adapter's current state;
        // it can be null, for example while Bluetooth is off.
        this.leScanner = this.mBluetoothAdapter.getBluetoothLeScanner();
        // With Bluetooth disabled, both starting and stopping do nothing.
        if (this.mBluetoothAdapter.isEnabled()) {
            if (enable) {
                if (Build.VERSION.SDK_INT < 21) {
                    this.mBluetoothAdapter.startLeScan(this.mLeScanCallbacks);
                } else if (this.leScanner != null) {
                    ScanSettings.Builder builder = new ScanSettings.Builder();
                    builder.setScanMode(2);
                    // Scans with no filters, so every advertising device is reported, and starts
                    // classic discovery alongside.
                    this.leScanner.startScan(null, builder.build(), this.mLeScanCallback);
                    this.mBluetoothAdapter.startDiscovery();
                }
            } else if (Build.VERSION.SDK_INT >= 21) {
                if (this.leScanner != null) {
                    this.leScanner.stopScan(this.mLeScanCallback);
                    this.mBluetoothAdapter.cancelDiscovery();
                }
            } else {
                this.mBluetoothAdapter.stopLeScan(this.mLeScanCallbacks);
            }
        }
    }
}
