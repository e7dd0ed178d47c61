package ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk;

import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;

/**
 * Event of the Bluetooth key SDK posted on EventBus: the SDK's result code and its message.
 * Extends RxBaseType so that BaseActivity/BaseFragment.refreshByBus receive it.
 */
public class RxBleSdkBaseType extends RxBaseType {

    protected int code;
    protected String msg;

    public RxBleSdkBaseType() {
    }

    public RxBleSdkBaseType(int code) {
        this.code = code;
    }

    public RxBleSdkBaseType(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
