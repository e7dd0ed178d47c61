/*
 * Runnable that, when it fires, treats a still-unconnected BleManager as a failed bind: it
 * notifies the bind handler, stops the scan and reports failure to the connection listener,
 * logging only in debug mode.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.FileUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;

final class BindTimeoutTask implements Runnable {
    private BleManager bleManager;

    BindTimeoutTask(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    public final void run() {
        // If the connection was made before this ran, the task does nothing.
        if (!this.bleManager.isConnect) {
            if (this.bleManager.bindHandler != null) {
                this.bleManager.sendMsg(this.bleManager.bindHandler, 4, "绑定请求超时");
            }
            this.bleManager.scanService.scanLeDevice(false);
            if (this.bleManager.mConnectStatusInterface != null) {
                this.bleManager.mConnectStatusInterface.connFiled(2);
            }
            if (this.bleManager.isDubug) {
                FileUtil.setLogStr("runnableBinDevice:绑定请求超时:" + BleManager.format.format(new Date()));
                LogUtils.i(this.bleManager.TAG + ":绑定超时");
            }
        }
    }
}
