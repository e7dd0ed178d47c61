package ixlavik.dayun.app.androidn.bean.rx;

/**
 * @Description: rxjava 事件bean
 */
public class RxBaseType {

    /**
     * Common supertype of the rx event beans in this package. It carries no state of its own.
     */
    public RxBaseType() {
    }
}
