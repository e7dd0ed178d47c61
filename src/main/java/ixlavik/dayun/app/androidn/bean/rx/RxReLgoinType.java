package ixlavik.dayun.app.androidn.bean.rx;

/**
 * @Description: rxjava 事件bean
 */
public class RxReLgoinType extends RxBaseType {

    /**
     * 注销登录事件
     */
    public RxReLgoinType() {
    }
}
