package ixlavik.dayun.app.androidn.module.ble.bean.rx.app;

import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;

/**
 * 显示扫描连接车的View
 */
public class RxBleAppShowConnectViewType extends RxBaseType {
}
