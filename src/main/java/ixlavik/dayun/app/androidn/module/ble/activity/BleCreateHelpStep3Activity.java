/*
 * Last help screen for creating a Bluetooth key. Back finishes only this screen. The bind button
 * first asks BleUtil for Bluetooth permission, and once it is granted it runs three steps in
 * order. It posts a sticky close-help event that the first and second screens finish on, finishes
 * itself, and then posts a sticky request asking the Bluetooth module to start binding. This
 * screen does not override refreshByBus, so it closes through its own finish() call, not through
 * the close event.
 */
package ixlavik.dayun.app.androidn.module.ble.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppRequestBindType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleCloseHelpStepType;
import ixlavik.dayun.app.androidn.module.ble.util.BleUtil;
import ixlavik.dayun.app.androidn.module.interfaces.IBlePermissionListener;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>类别 {app创建蓝牙钥匙页第三步帮助提示页面} </p>
 */
public class BleCreateHelpStep3Activity extends BaseActivity {

    /**
     * Both views are bound from the step-three layout; initPageListener assumes they are already
     * set.
     */
    @BindView(R.id.tv_toBindBle)
    TextView mTvToBindBle;
    @BindView(R.id.llBack)
    LinearLayout mLlBack;

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_ble_create_help_step3);
    }

    @Override
    public void widgetClick(View v) {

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
        // The callback passed to applyPermission overrides only permissionGrant, so nothing in
        // this screen happens unless permission is granted.
        mTvToBindBle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleUtil.applyPermission(new IBlePermissionListener() {
                    @Override
                    public void permissionGrant() {
                        //请求开启钥匙流程
                        //0:关闭帮助插件
                        RxBleCloseHelpStepType rxBleCloseHelpStepType = new RxBleCloseHelpStepType();
                        // Posted sticky rather than plain, so the bus keeps the event and also
                        // delivers it to subscribers that register after this post.
                        EventBus.getDefault().postSticky(rxBleCloseHelpStepType);

                        //1:关闭帮助页
                        finish();

                        //2.请求蓝牙插件绑定
                        EventBus.getDefault().postSticky(new RxBleAppRequestBindType());
                    }
                });

            }
        });
    }
}
