/*
 * Ends a device scan that timed out. It reports code 3 to scanHandler when one is set, stops
 * scanning, and resets the connection flags and mAdvertiseFlags. It then notifies the status
 * listener with 3.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.FileUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;

/** 扫描超时 */
final class ScanTimeoutTask implements Runnable {
  private BleManager bleManager;

  ScanTimeoutTask(BleManager ble) {
    this.bleManager = ble;
  }

  @Override
  public void run() {
    // Each outside call is null-guarded, so the task can run with no scan handler, scan service or
    // status listener attached.
    if (bleManager.scanHandler != null) {
      bleManager.sendMsg(bleManager.scanHandler, 3, "扫描设备超时，未找到对应设备");
    }
    bleManager.isSetInfo = false;
    bleManager.isConnect = false;
    // Unlike the other flags, isCanMatch is set to true here.
    bleManager.isCanMatch = true;
    bleManager.isConnecting = false;
    bleManager.sendcmdsuccflag = false;
    if (bleManager.scanService != null) {
      bleManager.scanService.scanLeDevice(false);
    }
    bleManager.mAdvertiseFlags = 0;
    if (bleManager.mConnectStatusInterface != null) {
      bleManager.mConnectStatusInterface.scanning(3);
    }
    if (bleManager.isDubug) {
      FileUtil.setLogStr(
          "runnableBinDevice:扫描设备超时:"
              + BleManager.format.format(new Date()));
      LogUtils.i(bleManager.TAG + ":扫描设备超时");
    }
  }
}
