/*
 * Second help screen for creating a Bluetooth key, with the same shape as the first: back finishes
 * only this screen, and next-step pushes the third screen on top without finishing this one. It
 * also listens on EventBus for the close-help event and finishes on it. That lets the whole chain
 * close at once when the third screen grants permission.
 */
package ixlavik.dayun.app.androidn.module.ble.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleCloseHelpStepType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>类别 {app创建蓝牙钥匙页第二步帮助提示页面} </p>
 */
public class BleCreateHelpStep2Activity extends BaseActivity {

    /**
     * Filled from the step-two layout before initPageListener attaches listeners to them, so they
     * must not be null by then.
     */
    @BindView(R.id.tv_nextStep)
    TextView mTvNextStep;
    @BindView(R.id.llBack)
    LinearLayout mLlBack;

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_ble_create_help_step2);
    }

    @Override
    public void widgetClick(View v) {

    }
    /*
    自定义接收事件
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshByBus(RxBaseType busMessage) {
        // Base event handling always runs first; this screen only adds a reaction to the
        // close-help type.
        super.refreshByBus(busMessage);

        // Posted sticky by the third screen after permission is granted, which finishes this
        // screen even though it sits beneath the third one.
        if(busMessage instanceof RxBleCloseHelpStepType){
            //关闭帮助页
            finish();
        }
    }

    @Override
    protected void initPageData() {
        super.initPageData();
    }

    @Override
    protected void initPageListener() {
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays on the back stack, so it is closed later either by back
                // navigation or by the close-help event.
                Intent intent = new Intent(BleCreateHelpStep2Activity.this, BleCreateHelpStep3Activity.class);
                startActivity(intent);
            }
        });
    }
}
