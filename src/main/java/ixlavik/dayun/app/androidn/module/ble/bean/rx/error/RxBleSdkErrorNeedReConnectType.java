/*
 * Passes no arguments, a code, or a code and a message straight to the matching RxBleSdkBaseType
 * constructor, so it can also be built without a code.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.error;

import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkBaseType;

public class RxBleSdkErrorNeedReConnectType extends RxBleSdkBaseType {

    public RxBleSdkErrorNeedReConnectType() {
        super();
    }

    public RxBleSdkErrorNeedReConnectType(int code) {
        super(code);
    }

    public RxBleSdkErrorNeedReConnectType(int code, String msg) {
        super(code, msg);
    }

}
