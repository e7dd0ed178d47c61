package ixlavik.dayun.app.androidn.bean.rx;

/**
 * @Description: rxjava 事件bean
 */
public class RxShowReChargeSuccessDialogType extends RxBaseType {

    /**
     * 展示充值成功弹窗
     */
    public RxShowReChargeSuccessDialogType() {
    }
}
