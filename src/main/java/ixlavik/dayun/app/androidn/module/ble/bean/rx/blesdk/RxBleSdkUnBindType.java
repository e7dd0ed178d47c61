/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkUnBindType extends RxBleSdkBaseType {

    public RxBleSdkUnBindType(int code) {
        super(code);
    }

    public RxBleSdkUnBindType(int code, String msg) {
        super(code, msg);
    }
}
