/*
 * Passes no arguments, a code, or a code and a message to the matching RxBleSdkBaseType
 * constructor, so it can also be built without a code.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.error;

import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkBaseType;

public class RxBleSdkErrorNoLoginType extends RxBleSdkBaseType {

    public RxBleSdkErrorNoLoginType() {
        super();
    }

    public RxBleSdkErrorNoLoginType(int code) {
        super(code);
    }

    public RxBleSdkErrorNoLoginType(int code, String msg) {
        super(code, msg);
    }

}
