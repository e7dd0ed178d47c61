/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkAuthListType extends RxBleSdkBaseType {

    public RxBleSdkAuthListType(int code) {
        super(code);
    }

    public RxBleSdkAuthListType(int code, String msg) {
        super(code, msg);
    }
}
