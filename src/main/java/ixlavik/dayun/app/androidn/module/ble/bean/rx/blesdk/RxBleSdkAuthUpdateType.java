/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkAuthUpdateType extends RxBleSdkBaseType {

    public RxBleSdkAuthUpdateType(int code) {
        super(code);
    }

    public RxBleSdkAuthUpdateType(int code, String msg) {
        super(code, msg);
    }
}
