package ixlavik.dayun.app.androidn.bean.rx;

/**
 * @Description: rxjava 事件bean
 */
public class RxSwitchControlCarTabType extends RxBaseType {

    /**
     * 切换到控车面板
     */
    public RxSwitchControlCarTabType() {
    }
}
