package com.dorvavel.Interface;

/**
 * ble状态改变
 */
public interface BleLisener {
    /**
     * Called when the Bluetooth adapter turns on; onBleClose covers the opposite transition.
     */
    public void onBleOpen();//开蓝牙
    public void onBleClose();//关闭蓝牙
}
