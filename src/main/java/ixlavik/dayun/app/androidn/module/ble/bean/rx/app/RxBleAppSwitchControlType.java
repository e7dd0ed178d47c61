package ixlavik.dayun.app.androidn.module.ble.bean.rx.app;

import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;

/**
 * 自动进入控制界面
 */
public class RxBleAppSwitchControlType extends RxBaseType {
}
