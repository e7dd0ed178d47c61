/*
 * Runs when the connect deadline passes. If BleManager still reports no connection, it sends a
 * timeout message with what=1 to the manager's handler and stops the LE scan.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.FileUtil;

import java.util.Date;

/**
 * 连接超时
 */
final class ConnectTimeoutRunnable implements Runnable {

    private BleManager bleManager;

    ConnectTimeoutRunnable(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public final void run() {
        //仍未连接时通知超时并停止扫描
        if (!bleManager.isConnect) {
            bleManager.sendMsg(bleManager.handler, 1, "连接超时");
            bleManager.scanService.scanLeDevice(false);
            if (bleManager.isDubug)
                FileUtil.setLogStr("runnable3:请求超时:" + BleManager.format.format(new Date()));
        }
    }
}
