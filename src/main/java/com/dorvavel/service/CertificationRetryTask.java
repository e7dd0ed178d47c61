package com.dorvavel.service;

import com.dorvavel.Utils.SettingUtils;

final class CertificationRetryTask implements Runnable {
  private BleManager bleManager;

  CertificationRetryTask(BleManager ble) {
    this.bleManager = ble;
  }

  @Override
  public void run() {
    // Polls every two seconds for as long as the task runs; an interrupt is logged and ends
    // polling.
    for (; ; ) {
      try {
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        e.printStackTrace();
        Thread.currentThread().interrupt();
        return;
      }
      // Retries only while connected but not yet certified, and only once isSucessWriteInfo holds
      // "success".
      if (bleManager.isConnect && !bleManager.isCertification) {
        if ("success"
            .equals(SettingUtils.getParam(bleManager.context, "isSucessWriteInfo", ""))) {
          bleManager.requestKey(13, bleManager.handler);
        }
      }
    }
  }
}
