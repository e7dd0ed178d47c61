/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkControlType extends RxBleSdkBaseType {

    public RxBleSdkControlType(int code) {
        super(code);
    }

    public RxBleSdkControlType(int code, String msg) {
        super(code, msg);
    }
}
