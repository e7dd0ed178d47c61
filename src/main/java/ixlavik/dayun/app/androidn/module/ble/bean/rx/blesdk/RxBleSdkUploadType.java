/*
 * Forwards a code, or a code and a message, to RxBleSdkBaseType; a code is required.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

public class RxBleSdkUploadType extends RxBleSdkBaseType {

    public RxBleSdkUploadType(int code) {
        super(code);
    }

    public RxBleSdkUploadType(int code, String msg) {
        super(code, msg);
    }
}
