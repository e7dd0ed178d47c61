/*
 * Guide page shown before creating a phone Bluetooth key. Back closes it. The bind button first
 * asks for Bluetooth permission, and only when it is granted does it close the page and post a
 * sticky bind request on EventBus.
 */
package ixlavik.dayun.app.androidn.module.ble.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppRequestBindType;
import ixlavik.dayun.app.androidn.module.ble.util.BleUtil;
import ixlavik.dayun.app.androidn.module.interfaces.IBlePermissionListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机蓝牙创建秘钥引导页面
 */
public class BleCreateHelpActivity extends BaseActivity {
    LinearLayout mLlBack;
    TextView mTvToBindBle;


    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_ble_create_help);
    }

    @Override
    protected void initPageData() {
        super.initPageData();

    }

    @Override
    protected void initPageListener() {
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTvToBindBle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleUtil.applyPermission(new IBlePermissionListener() {
                    @Override
                    public void permissionGrant() {
                        finish();
                        // Posted sticky, so a subscriber that registers after this page has
                        // finished still receives the bind request; finish() does not stop this
                        // line from running.
                        EventBus.getDefault().postSticky(new RxBleAppRequestBindType());
                    }
                });

            }
        });
    }
}
