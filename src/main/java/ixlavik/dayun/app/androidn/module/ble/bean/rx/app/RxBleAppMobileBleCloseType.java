package ixlavik.dayun.app.androidn.module.ble.bean.rx.app;

import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;

/**
 * 提示用户需要开启蓝牙开关
 */
public class RxBleAppMobileBleCloseType extends RxBaseType {
}
