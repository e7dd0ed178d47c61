/*
 * Listens for Bluetooth adapter state broadcasts and passes power-off and power-on events to the
 * listener held by the owning BleManager. In debug mode it also writes a timestamped log line
 * using the manager's shared formatter. It reads the manager's fields but never changes them.
 */
package com.dorvavel.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvavel.Utils.FileUtil;

import java.util.Date;

/**
 * 蓝牙广播消息接收
 */
final class BluetoothStateReceiver extends BroadcastReceiver{
    private BleManager bleManager;

    BluetoothStateReceiver(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only ACTION_STATE_CHANGED is handled; any other action passes through the switch with no
        // effect.
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing extra yields 0, which matches neither case, so transitional states
                // such as turning on or turning off are ignored as well.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_OFF: //蓝牙关闭
                        if (bleManager.isDubug) {
                            FileUtil.setLogStr("mStatusReceive:" + "蓝牙关闭"+":"+bleManager.format.format(new Date()));
                        }
                        // No listener may be registered, so the callback is skipped when the field
                        // is null.
                        if(bleManager.bleLisener != null){
                            bleManager.bleLisener.onBleClose();
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:  //蓝牙打开
                        if(bleManager.bleLisener!=null){
                            bleManager.bleLisener.onBleOpen();
                        }
                        if(bleManager.isDubug){
                            FileUtil.setLogStr("mStatusReceive:"+"蓝牙打开"+":"+bleManager.format.format(new Date()));
                        }
                        break;
                }
                break;
        }
    }
}
