/*
 * An RxBaseType subclass with no members of its own.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.app;

import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;

public class RxStartScanType extends RxBaseType {
}
