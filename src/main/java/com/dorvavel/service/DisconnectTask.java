/*
 * Tears down the Bluetooth link according to state. With no service it does nothing. When
 * connected it disconnects, and while still connecting it also closes and clears both flags.
 * Otherwise it does nothing.
 */
package com.dorvavel.service;

final class DisconnectTask implements Runnable {
  private BleManager bleManager;

  DisconnectTask(BleManager ble) {
    this.bleManager = ble;
  }

  @Override
  public void run() {
    if (bleManager.mBluetoothService == null) {
      return;
    }
    // 连接成功
    else if (bleManager.isConnect) {
      bleManager.mBluetoothService.disconnect();
      bleManager.disconnect();
    }
    // 正在连接
    else if (bleManager.isConnecting) {
      bleManager.mBluetoothService.disconnect();
      bleManager.disconnect();
      bleManager.mBluetoothService.close();
      // 标志位的还原
      bleManager.isConnect = false;
      bleManager.isConnecting = false;
    }
  }
}
