/*
 * Passes no arguments, a code, or a code and a message straight to the matching RxBleSdkBaseType
 * constructor, so it can also be built without a code.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.error;

import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkBaseType;

public class RxBleSdkErrorServerCommonType extends RxBleSdkBaseType {

    public RxBleSdkErrorServerCommonType() {
        super();
    }

    public RxBleSdkErrorServerCommonType(int code) {
        super(code);
    }

    public RxBleSdkErrorServerCommonType(int code, String msg) {
        super(code, msg);
    }

}
