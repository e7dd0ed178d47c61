/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; no empty constructor.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkBindType extends RxBleSdkBaseType {

    public RxBleSdkBindType(int code) {
        super(code);
    }

    public RxBleSdkBindType(int code, String msg) {
        super(code, msg);
    }
}
