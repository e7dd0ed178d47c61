/*
 * Restarts LE scanning after an error and arms BleManager's connectTimeoutRunnable on the
 * scan-device handler. ConnectTimeoutRunnable then stops the scan if no connection follows.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.FileUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;

/**
 * 再次扫描的设定时间处理
 */
final class RescanTimeoutRunnable implements Runnable {

    private GattBroadcastReceiver receiver;

    RescanTimeoutRunnable(GattBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        receiver.bleManager.scanService.scanLeDevice(true);
        if (receiver.bleManager.handler_scandevice != null) {
            receiver.bleManager.handler_scandevice.removeMessages(0);
        }
        // The delay is TimeOutValue seconds converted to milliseconds. A value of 10 posts the
        // timeout 10000 ms after the new scan starts.
        receiver.bleManager.handler_scandevice.postDelayed(receiver.bleManager.connectTimeoutRunnable, receiver.bleManager.TimeOutValue * 1000);
        if (receiver.bleManager.isDubug) {
            LogUtils.i(receiver.bleManager.TAG + "ACTION_ERROR" + "postDelayed-------超时参数设置-----" + receiver.bleManager.TimeOutValue);
            FileUtil.setLogStr("mGattUpdateReceiver:ACTION_ERROR" + "postDelayed----超时参数设置-----" + receiver.bleManager.TimeOutValue + ";" + BleManager.format.format(new Date()));
        }
    }
}
