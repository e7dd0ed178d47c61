/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkConnectType extends RxBleSdkBaseType {

    public RxBleSdkConnectType(int code) {
        super(code);
    }

    public RxBleSdkConnectType(int code, String msg) {
        super(code, msg);
    }
}
