/*
 * Shows the vehicle's VIN and SIM number as the last registration step, then checks the SIM card's
 * real-name status before sending the user on to login. On resume, if the shared
 * SirunAppAplication.isNeedRefreshAuthStatus flag is raised, getSimInfo queries the status. A card
 * that still needs real-name registration opens an encrypted registration page and keeps the flag
 * raised so the next resume checks again. A registered card, or a card from any other carrier,
 * clears the flag and starts a ten-second countdown to LoginActivity. An event-bus message can ask
 * for a three-second wait before the check, and back presses are swallowed, so this screen is left
 * only through login.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;
import ixlavik.dayun.app.androidn.bean.rx.RxRefreshAuthStatusType;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.listener.CommonApiCallback;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.ActivityManager;
import ixlavik.dayun.app.androidn.utils.AuthUtil;
import ixlavik.dayun.app.androidn.utils.CountDownTimer;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Register4Activity extends BaseActivity {

    private TextView mVinView, mSimView, mIntoView;
    private Activity mActivity;
    /**
     * Set by refreshByBus; when true, onResume waits 3000 ms instead of 0 before calling
     * getSimInfo.
     */
    private boolean isDalayRefreshSimInfo = false;
    /**
     * Built while the activity is constructed on the main thread, so posted checks run there and
     * onPause can cancel them.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void initWidget() {
        setContentView(R.layout.sirun_register4);
        initView();
        initData();
    }

    private void initView() {
        mActivity = this;
        mVinView = (TextView) findViewById(R.id.register4_vin_view);
        mSimView = (TextView) findViewById(R.id.register4_sim_view);
        mIntoView = (TextView) findViewById(R.id.register4_into_view);
        mIntoView.setOnClickListener(this);
    }

    /**
     * Only RxRefreshAuthStatusType events act here. Their from-page flag picks the resume delay,
     * and the shared refresh flag is raised in both cases so the next onResume queries the SIM
     * status again.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshByBus(RxBaseType rxBaseType) {
        if(rxBaseType instanceof RxRefreshAuthStatusType) {
            if(((RxRefreshAuthStatusType)rxBaseType).isFromH5Auth()) {
                isDalayRefreshSimInfo = true;
            }else{
                isDalayRefreshSimInfo = false;
            }
            SirunAppAplication.isNeedRefreshAuthStatus = true;
        }
    }

    /**
     * 显示当前车辆的VIN和SIM卡信息
     */
    private void initData() {
        // Each line is set only when its value is non-empty; otherwise the view keeps its layout
        // text.
        UserVehicleInfo info = SirunAppAplication.getInstance().getmVehicleInfo();
        if (info != null) {
            if (!TextUtils.isEmpty(info.getVin())) {
                mVinView.setText("VIN编码：" + info.getVin());
            }
            if (!TextUtils.isEmpty(info.getSimId())) {
                mSimView.setText("车机SIM卡：" + info.getSimId());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is consumed, so a back press never closes
        // this screen; repeated events still reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void managerIntent() {
        startActivity(new Intent(this, HomeManagerActivity.class));
        finish();
    }

    private void loginIntent() {
        // Every other activity is finished first so the registration screens do not stay under the
        // login page.
        ActivityManager.getInstance().finishOtherAllActivity(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.register4_into_view:
                loginIntent();
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // 查询SIM卡实名状态; back from the real-name page the operator is given a moment to record it.
        if (SirunAppAplication.isNeedRefreshAuthStatus) {
            mHandler.postDelayed(this::getSimInfo, isDalayRefreshSimInfo ? 3000 : 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A check still waiting is dropped; onResume posts it again while the flag stays raised.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault() != null) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void getSimInfo() {

        // onStart shows the loading dialog, and onSuccess and onFail cancel it.
        AuthUtil.getSimInfo(new CommonApiCallback() {
            @Override
            public void onStart() {
                getmLoadingDialog().show();
            }

            @Override
            public void onSuccess(String response) {
                getmLoadingDialog().cancel();

                DLog.d(response);
                // Only code 0 is handled; any other code leaves the flag and the screen unchanged.
                // Inside data, simManufacturer must equal the one carrier name that uses the
                // real-name flow.
                com.alibaba.fastjson.JSONObject result= (com.alibaba.fastjson.JSONObject) JSON.parse(response);
                int code = (Integer) result.get("code");
                if(0 == code) {
                    com.alibaba.fastjson.JSONObject data = (com.alibaba.fastjson.JSONObject) result.get("data");
                    if("联通".equals(data.getString("simManufacturer"))) {
                        String realNameStatus = data.getString("isrealname");
                        String publicKey = data.getString("publicKey");
                        SirunAppAplication.getInstance().authTag=realNameStatus;
                        // Statuses 0 and 3 mean the card still needs real-name registration. VIN,
                        // name, ID card and phone are joined as
                        // vin=V;userName=N;ownercertId=I;phoneNum=P, encrypted with the public key
                        // from this same response, and passed as the params query value. The flag
                        // stays raised so the check repeats when the user returns.
                        if(realNameStatus.equals("0") || realNameStatus.equals("3")) {
                            SirunAppAplication.isNeedRefreshAuthStatus = true;
                            StringBuffer sb = new StringBuffer();
                            sb.append("vin=" + PrefHelper.getVehicleVin(mActivity)).append(";")
                                    .append("userName=" + PrefHelper.getTrueName(mActivity)).append(";")
                                    .append("ownercertId=" + PrefHelper.getIdCard(mActivity)).append(";")
                                    .append("phoneNum=" + PrefHelper.getPhoneNum(mActivity));

                            String params = AuthUtil.encrypt(sb.toString(), AuthUtil.getPublicKey(publicKey));

                            String url = "https://newrnr.cu-sc.com/rnr-h5/Register?brandid=Dayun&params=" + params;
                            mIntoView.setText("激活SIM卡");
                            AuthUtil.authIntent(mActivity, url);

                        }else {
                            SirunAppAplication.isNeedRefreshAuthStatus = false;
                            toNextNormal();
                        }
                    }else {
                        SirunAppAplication.isNeedRefreshAuthStatus = false;
                        toNextNormal();
                        Log.d("TAG","getSimInfo onSuccess 非联通卡");
                    }
                }

            }

            @Override
            public void onFail(String message) {
                getmLoadingDialog().cancel();
                // A failed query keeps the flag raised so the next onResume tries again.
                SirunAppAplication.isNeedRefreshAuthStatus = true;
            }

            @Override
            public void onNetError() {
                SirunAppAplication.isNeedRefreshAuthStatus = true;
                showMsg(R.string.network_error);

            }
        });
    }


    private void toNextNormal(){
        // Runs for ten seconds with one-second ticks. The button shows the countdown, and a tap
        // goes to login at once.
        new MyCountTime(10000,1000).start();
        mIntoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginIntent();
            }
        });
    }

    class MyCountTime extends CountDownTimer{

        public MyCountTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After a tap has already run loginIntent, finish() makes isFinishing true, so login
            // is not opened a second time.
            if (!isFinishing()) {
                loginIntent();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates; for example, 9500 ms remaining shows (9).
            long time = millisUntilFinished / 1000;
            mIntoView.setText("(" + time + ")秒后自动进入登录页面");
        }
    }
}
