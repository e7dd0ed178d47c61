/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is always required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkStatusListenerType extends RxBleSdkBaseType {

    public RxBleSdkStatusListenerType(int code) {
        super(code);
    }

    public RxBleSdkStatusListenerType(int code, String msg) {
        super(code, msg);
    }

}
