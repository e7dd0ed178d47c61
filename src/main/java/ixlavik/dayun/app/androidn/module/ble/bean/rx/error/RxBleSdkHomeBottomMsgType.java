package ixlavik.dayun.app.androidn.module.ble.bean.rx.error;

import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;

/**
 * Message for the home screen's bottom hint (BleUtil.postBottomHintMsg): success or not, and
 * the text.
 */
public class RxBleSdkHomeBottomMsgType extends RxBaseType {

    private final boolean isSuccess;
    private final String msg;

    public RxBleSdkHomeBottomMsgType(boolean isSuccess, String msg) {
        this.isSuccess = isSuccess;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getMsg() {
        return msg;
    }
}
