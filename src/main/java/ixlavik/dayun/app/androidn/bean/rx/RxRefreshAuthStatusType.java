/*
 * Event object that carries a single boolean flag, read through isFromH5Auth and changeable
 * afterwards through its setter.
 */
package ixlavik.dayun.app.androidn.bean.rx;

/**
 * @Description: rxjava 事件bean
 */
public class RxRefreshAuthStatusType extends RxBaseType {

    /**
     * 是否是H5页面授权跳转返回的刷新
     */
    private boolean isFromH5Auth;

    /**
     * The no-argument form leaves the flag false.
     */
    public RxRefreshAuthStatusType() {
    }

    public RxRefreshAuthStatusType(boolean isFromH5Auth) {
        this.isFromH5Auth = isFromH5Auth;
    }

    public boolean isFromH5Auth() {
        return isFromH5Auth;
    }

    public void setFromH5Auth(boolean fromH5Auth) {
        isFromH5Auth = fromH5Auth;
    }
}
