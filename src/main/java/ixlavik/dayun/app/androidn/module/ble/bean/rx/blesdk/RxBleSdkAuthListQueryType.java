/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is always required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkAuthListQueryType extends RxBleSdkBaseType {

    public RxBleSdkAuthListQueryType(int code) {
        super(code);
    }

    public RxBleSdkAuthListQueryType(int code, String msg) {
        super(code, msg);
    }

}
