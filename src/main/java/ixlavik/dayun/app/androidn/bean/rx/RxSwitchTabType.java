/*
 * Carries a single int tab index as an RxJava event; the constructor sets it once and getTab reads
 * it back, since no setter exists.
 */
package ixlavik.dayun.app.androidn.bean.rx;

/**
 * @Description: rxjava 事件bean
 */
public class RxSwitchTabType extends RxBaseType {

    /** 要切换到的底部标签下标（Constants.CommonConstant.TAG_POSITION_*） */
    private int tab;

    /**
     * 切换主页面的底部标签；HomeManagerActivity 收到后切到该标签
     */
    public RxSwitchTabType(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
