package ixlavik.dayun.app.androidn.module.ble.bean.rx.app;

import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;

/**
 * 告诉app，需要app去连接车
 */
public class RxBleAppRequestConnectType extends RxBaseType {
}
