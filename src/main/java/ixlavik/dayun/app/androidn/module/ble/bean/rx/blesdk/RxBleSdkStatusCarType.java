/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkStatusCarType extends RxBleSdkBaseType {

    public RxBleSdkStatusCarType(int code) {
        super(code);
    }

    public RxBleSdkStatusCarType(int code, String msg) {
        super(code, msg);
    }
}
