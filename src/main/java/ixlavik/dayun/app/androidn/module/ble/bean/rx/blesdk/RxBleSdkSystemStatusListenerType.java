/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is always required here.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkSystemStatusListenerType extends RxBleSdkBaseType {

    public RxBleSdkSystemStatusListenerType(int code) {
        super(code);
    }

    public RxBleSdkSystemStatusListenerType(int code, String msg) {
        super(code, msg);
    }
}
