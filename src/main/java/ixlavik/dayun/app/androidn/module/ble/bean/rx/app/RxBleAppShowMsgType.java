/*
 * Sets its inherited code and msg fields directly instead of passing them to the RxBleSdkBaseType
 * constructors.
 */
package ixlavik.dayun.app.androidn.module.ble.bean.rx.app;

import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkBaseType;

public class RxBleAppShowMsgType extends RxBleSdkBaseType {

    /**
     * Leaves code and msg as the base class initialises them.
     */
    public RxBleAppShowMsgType() {
    }

    public RxBleAppShowMsgType(int code) {
        this.code = code;
    }

    public RxBleAppShowMsgType(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
