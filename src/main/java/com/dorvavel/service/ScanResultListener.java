/*
 * Scan callback for API 21 and later that turns each result into broadcasts for the app. A result
 * whose address matches ScanService.address also yields an RSSI broadcast. Every result yields a
 * scan broadcast carrying type 3, RSSI, address, name, advertise flags, the device and, depending
 * on the advertisement, manufacturer data. Failures are only logged.
 */
package com.dorvavel.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.dorvavel.Utils.PublicUtils;

final class ScanResultListener extends ScanCallback {
    private ScanService scanService;

    ScanResultListener(ScanService scanService) {
        this.scanService = scanService;
    }

    public final void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        Log.i("onScanFailed", "搜索失败");
    }

    public final void onScanResult(int callbackType, ScanResult scanResult) {
        super.onScanResult(callbackType, scanResult);
        // The ScanResult accessors used below need API 21, the same level at which ScanService
        // switches to this callback.
        if (Build.VERSION.SDK_INT >= 21) {
            String manufacturerData = "";
            BluetoothDevice device = scanResult.getDevice();
            if (device.getAddress().equals(this.scanService.address)) {
                Intent intent = new Intent("com.example.bluetooth.le.ACTION_RSSI");
                intent.putExtra("rssi", scanResult.getRssi());
                this.scanService.sendBroadcast(intent);
            }
            System.out.println(BleManager.getInstance().TAG + ";" + this.scanService.address + "==" + device.getAddress() + "==" + scanResult.getRssi());
            Intent intent = new Intent("com.example.bluetooth.le.ACTION_SCAN");
            intent.putExtra("type", 3);
            intent.putExtra("rssi", scanResult.getRssi());
            intent.putExtra("blutoothAddress", device.getAddress());
            intent.putExtra("blutoothName", device.getName());
            intent.putExtra("mAdvertiseFlags", scanResult.getScanRecord().getAdvertiseFlags());
            // Manufacturer data under id 13 is converted to a string only when it is longer than 9
            // bytes. A record of 9 or fewer bytes leaves the extra out entirely, while no record
            // at all sends an empty string, so receivers see three different cases.
            if (scanResult.getScanRecord().getManufacturerSpecificData(13) != null) {
                System.out.println("testmManufacturerSpecificData111:" + this.scanService.address + "==" + device.getAddress() + "--" + scanResult.getScanRecord().getManufacturerSpecificData(13).length);
                if (scanResult.getScanRecord().getManufacturerSpecificData(13).length > 9) {
                    manufacturerData = PublicUtils.tranASCIIToString(scanResult.getScanRecord().getManufacturerSpecificData(13));
                    intent.putExtra("mManufacturerSpecificData", manufacturerData);
                }
            } else {
                intent.putExtra("mManufacturerSpecificData", manufacturerData);
            }
            intent.putExtra("device", device);
            this.scanService.sendBroadcast(intent);
        }
    }
}
