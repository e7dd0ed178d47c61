package ixlavik.dayun.app.androidn.module.ble.bean.rx.app;

import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;

/**
 * 刷新当前车的状态
 */
public class RxBleAppRefreshCarStatusType extends RxBaseType {
}
