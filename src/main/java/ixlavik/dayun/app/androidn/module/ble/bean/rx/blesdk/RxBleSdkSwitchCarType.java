/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkSwitchCarType extends RxBleSdkBaseType {

    public RxBleSdkSwitchCarType(int code) {
        super(code);
    }

    public RxBleSdkSwitchCarType(int code, String msg) {
        super(code, msg);
    }

}
