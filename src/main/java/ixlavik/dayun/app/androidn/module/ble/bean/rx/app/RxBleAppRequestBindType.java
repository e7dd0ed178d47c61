package ixlavik.dayun.app.androidn.module.ble.bean.rx.app;

import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;

/**
 * 告诉app，需要完成绑定
 */
public class RxBleAppRequestBindType extends RxBaseType {
}
