/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkUnAuthType extends RxBleSdkBaseType {

    public RxBleSdkUnAuthType(int code) {
        super(code);
    }

    public RxBleSdkUnAuthType(int code, String msg) {
        super(code, msg);
    }
}
