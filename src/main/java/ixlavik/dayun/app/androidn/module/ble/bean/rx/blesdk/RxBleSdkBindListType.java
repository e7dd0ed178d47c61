/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkBindListType extends RxBleSdkBaseType {

    public RxBleSdkBindListType(int code) {
        super(code);
    }

    public RxBleSdkBindListType(int code, String msg) {
        super(code, msg);
    }
}
