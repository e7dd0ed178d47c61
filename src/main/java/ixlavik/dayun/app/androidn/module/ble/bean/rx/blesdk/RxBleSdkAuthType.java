/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; no empty constructor.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkAuthType extends RxBleSdkBaseType {

    public RxBleSdkAuthType(int code) {
        super(code);
    }

    public RxBleSdkAuthType(int code, String msg) {
        super(code, msg);
    }
}
