/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkLoginType extends RxBleSdkBaseType {

    public RxBleSdkLoginType(int code) {
        super(code);
    }

    public RxBleSdkLoginType(int code, String msg) {
        super(code, msg);
    }

}
