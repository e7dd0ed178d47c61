/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkDisConnectType extends RxBleSdkBaseType {

    public RxBleSdkDisConnectType(int code) {
        super(code);
    }

    public RxBleSdkDisConnectType(int code, String msg) {
        super(code, msg);
    }

}
