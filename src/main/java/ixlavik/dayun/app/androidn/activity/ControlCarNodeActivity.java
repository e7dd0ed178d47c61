/*
 * Runs one remote vehicle-control request. Intent extras choose an execute code and a progress
 * label. The user then proves identity by PIN, by a separate gesture screen, or by fingerprint,
 * according to the user's default auth setting. The credential and an auth type (1 PIN or stored
 * PIN, 2 gesture password, 3 device id) go to the application singleton, which sends the request
 * and receives the progress views. Showing and hiding the service, PIN, air-mode, progress and
 * fingerprint panels marks the current step. An app-level flag read in onResume carries a gesture
 * result back, and fingerprint listening is cancelled on pause and restarted on resume.
 */
package ixlavik.dayun.app.androidn.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.ControlCarAirAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.domian.VehicleServiceDomain;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.EquipmentInfoUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.widget.PasswordView;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Registers itself as the click listener of its buttons, and widgetClick branches on the clicked
 * view id; it also serves as PasswordView listener and EasyPermissions callback target.
 */
public class ControlCarNodeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, PasswordView.PasswordListener {

    private VehicleServiceDomain mVehicleServiceDomain;
    /**
     * Air mode as a string "1" to "6". It comes from the "airMode" extra or a grid pick, and is
     * copied to the application object and the air adapter.
     */
    private String mAirMode;
    /**
     * Read from the "controltype" extra. When not refreshing, initDataToView calls equals on it,
     * so a missing extra there throws NullPointerException.
     */
    private String mControlType;
    private boolean mIsRefresh;
    private TextView mStateView, mStatusView, mTimeView, mCancleView, mSureView, mBarView, mBarPercentView, mBarSureView, mFingerStateView, mFingerCancleView;
    /**
     * Label shown as "正在执行操作：" plus this text while the request runs, and passed to setCurState
     * with mExecuteType.
     */
    private String mBarText;
    /**
     * Code sent through setCurState. Set by initData, initDataToView or handleControlClick; it
     * stays 0 when no branch matches.
     */
    private int mExecuteType;//执行的内容
    private ImageView mCloseView, mOpenView, mClosePopView, mAirBackView;
    private EditText mPinText;
    private ProgressBar mControlBar;
    private LinearLayout mServiceLayout, mPinLayout, mControlLayout, mAirLayout;
    private RelativeLayout mBarLayout, mFingerLayout;
    private FrameLayout mCloseLayout;
    private GridView mGridView;
    private ControlCarAirAdapter mAirAdapter;
    private static final int APP_PERMISSION = 1000;

    /**
     * 指纹管理器
     */
    private FingerprintManager manager;
    private KeyguardManager mKeyManager;
    /**
     * 取消指纹扫描
     */
    private CancellationSignal mCancellationSignal;
    private boolean mIsAirOpenMode;
    //是否从手势界面回来
    private boolean mIsOnResume = false;
    /**
     * Fingerprint callback, rebuilt with a new cancellation signal for each listening session.
     */
    private FingerprintManager.AuthenticationCallback mSelfCancelled;
    /**
     * Device id used as the credential for fingerprint requests (auth type 3).
     */
    private String mDeviceId;

    private GridPasswordView mGpv_normal;
    private PasswordView passwordView;
    /**
     * Last PIN taken from GridPasswordView on input finish or from PasswordView on enter;
     * handlePinSure rejects it when null or empty.
     */
    private String strPin;
    private TextView txt_cancle;

    @Override
    public void initWidget() {
        // The layout must be set before initView looks up any view.
        setContentView(R.layout.control_car);
        initView();
    }

    private void initView() {
        mServiceLayout = (LinearLayout) findViewById(R.id.control_service_layout);
        mPinLayout = (LinearLayout) findViewById(R.id.control_pin_layout);
        mControlLayout = (LinearLayout) findViewById(R.id.control_service_control_layout);
        mAirLayout = (LinearLayout) findViewById(R.id.control_service_air_layout);
        mBarLayout = (RelativeLayout) findViewById(R.id.control_service_bar_layout);
        mCloseLayout = (FrameLayout) findViewById(R.id.control_service_close_layout);
        mStateView = (TextView) findViewById(R.id.control_service_state);
        mStatusView = (TextView) findViewById(R.id.control_service_status);
        mTimeView = (TextView) findViewById(R.id.control_service_time);
        mCloseView = (ImageView) findViewById(R.id.control_service_close);
        mOpenView = (ImageView) findViewById(R.id.control_service_open);
        mClosePopView = (ImageView) findViewById(R.id.control_service_close_imageview);
        mAirBackView = (ImageView) findViewById(R.id.control_serivce_air_back);
        mCancleView = (TextView) findViewById(R.id.control_pin_canlce);
        mSureView = (TextView) findViewById(R.id.control_pin_sure);
        mPinText = (EditText) findViewById(R.id.control_pin_edit);
        mBarView = (TextView) findViewById(R.id.control_service_bar_state);
        mControlBar = (ProgressBar) findViewById(R.id.control_service_bar);
        mBarPercentView = (TextView) findViewById(R.id.control_service_bar_percent);
        mBarSureView = (TextView) findViewById(R.id.control_service_bar_sure);
        mFingerStateView = (TextView) findViewById(R.id.control_finger_check_state);
        mFingerCancleView = (TextView) findViewById(R.id.control_finger_check_button);
        mFingerLayout = (RelativeLayout) findViewById(R.id.control_finger_layout);

        mGridView = (GridView) findViewById(R.id.control_serivce_air_gridview);

        mGpv_normal = (GridPasswordView) findViewById(R.id.gpv_normal);

        passwordView = (PasswordView) findViewById(R.id.passwordView);

        txt_cancle = (TextView) findViewById(R.id.txt_cancle);

        // PasswordView events arrive in passwordChange, passwordComplete and keyEnterPress below.
        passwordView.setPasswordListener(this);

        txt_cancle.setOnClickListener(this);

        mCloseView.setOnClickListener(this);
        mOpenView.setOnClickListener(this);
        mClosePopView.setOnClickListener(this);
        mCancleView.setOnClickListener(this);
        mSureView.setOnClickListener(this);
        mBarSureView.setOnClickListener(this);
        mFingerCancleView.setOnClickListener(this);

        mAirBackView.setOnClickListener(this);

        // Picking an air mode goes straight on to authentication through switchAirMode.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchAirMode(position);
            }
        });
        // The progress views are handed over early; executeControl hands them over again just
        // before sending.
        SirunAppAplication.getInstance().setShowView(mBarView, mBarPercentView, mControlBar, mBarSureView);


        // Runs after every view is found, because the refresh path calls executeControl at once
        // and that touches the bar and panel views.
        initData();

        passwordView.setMode(PasswordView.Mode.RECT);

    }

    /**
     * Maps grid positions 0 to 5 onto modes "1" to "6"; for example, position 2 gives "3". Any
     * other position keeps the previous mode. The mode is stored in the application object, and
     * then the auth step is shown.
     */
    private void switchAirMode(int position) {
        if (0 == position) {
            mAirMode = "1";
        } else if (1 == position) {
            mAirMode = "2";
        } else if (2 == position) {
            mAirMode = "3";
        } else if (3 == position) {
            mAirMode = "4";
        } else if (4 == position) {
            mAirMode = "5";
        } else if (5 == position) {
            mAirMode = "6";
        }
        SirunAppAplication.getInstance().setmAirMode(mAirMode);
        showPinControl();
    }

    /**
     * Refresh path: hides the service panels and sends the stored vehicle PIN as auth type 1 with
     * code 10013, with no user input. Any other path prepares the PIN screen.
     */
    private void initData() {
        mIsRefresh = getIntent().getBooleanExtra("isRefresh", false);
        mAirMode = getIntent().getStringExtra("airMode");
        mControlType = getIntent().getStringExtra("controltype");
        if (mIsRefresh) {
            mBarText = "刷新";
            mExecuteType = 10013;
            mCloseLayout.setVisibility(View.GONE);
            mServiceLayout.setVisibility(View.GONE);
            //直接执行验证吗
            executeControl(PrefHelper.getVehiclePin(this), 1);
        } else {
            initDataToView();
        }


        // strPin is set only when GridPasswordView input finishes; text changes just log.
        mGpv_normal.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                Log.e("xqm", "ddd");
            }

            @Override
            public void onInputFinish(String psw) {
                Log.e("xqm", "eee");
                strPin = psw;

            }
        });


    }

    /**
     * Focuses PasswordView and asks for the keyboard, shows the PIN panel, then lets
     * showPinControl swap in gesture or fingerprint auth. After that it maps the control type to a
     * label and execute code. The gesture and fingerprint results arrive later, so the code is set
     * before any request goes out.
     */
    private void initDataToView() {

        showSoftInputFromWindow(passwordView);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(passwordView.getWindowToken(), 0);

        mCloseLayout.setVisibility(View.GONE);
        mServiceLayout.setVisibility(View.GONE);
        mPinLayout.setVisibility(View.VISIBLE);
        //键盘交互
        showPinControl();
        // Example: "windowsopen" sets the state text to "车窗：", the label to "开车窗" and the code to
        // 10007. An unknown type leaves the state text unchanged and the code at 0.
        if (mControlType.equals("centerlockclose")) {
            mStateView.setText("车锁：");
            mBarText = "车锁";
            mExecuteType = 10001;
        } else if (mControlType.equals("centerlockopen")) {
            mStateView.setText("车锁：");
            mBarText = "车锁";
            mExecuteType = 10000;
        } else if (mControlType.equals("windowsclose")) {
            mStateView.setText("车窗：");
            mBarText = "关车窗";
            mExecuteType = 10008;
        } else if (mControlType.equals("windowsopen")) {
            mStateView.setText("车窗：");
            mBarText = "开车窗";
            mExecuteType = 10007;
        } else if (mControlType.equals("backbagclose")) {
            mStateView.setText("后备箱：");
            mBarText = "关后备箱";
            mExecuteType = 10012;
        } else if (mControlType.equals("backbagopen")) {
            mStateView.setText("后备箱：");
            mBarText = "开后备箱";
            mExecuteType = 10011;
        } else if (mControlType.equals("controlmd")) {
            mStateView.setText("鸣笛当前状态：");
            mBarText = "鸣笛";
            mExecuteType = 10030;
        } else if (mControlType.equals("accsclose")) {
            mStateView.setText("空调：");
            mBarText = "关空调";
            mExecuteType = 10004;
        } else if (mControlType.equals("accsopen")) {
            mStateView.setText("空调：");
            mBarText = "开空调";
            mExecuteType = 10003;
        } else if (mControlType.equals("engineclose")) {
            mStateView.setText("发动机：");
            mBarText = "关闭发动机";
            mExecuteType = 10006;
        } else if (mControlType.equals("engineopen")) {
            mStateView.setText("发动机：");
            mBarText = "开启发动机";
            mExecuteType = 10005;
        } else if (mControlType.equals("addRechargeReservation")) {
            mStateView.setText("新增充电预约：");
            mBarText = "新增充电预约";
            mExecuteType = 10019;
            // Recharge types store the record id (0 for a new one), the "delayedTime" extra and
            // "durationTime" (default 1) in the application object before auth, so the request can
            // use them.
            SirunAppAplication.getInstance().setAppointmentRechargeData(0, getIntent().getStringExtra("delayedTime"), getIntent().getIntExtra("durationTime", 1));
        } else if (mControlType.equals("cancelRechargeReservation")) {
            mStateView.setText("取消充电：");
            mBarText = "取消充电";
            mExecuteType = 10016;
            SirunAppAplication.getInstance().setAppointmentRechargeData(getIntent().getIntExtra("rechargeId", 0), getIntent().getStringExtra("delayedTime"), getIntent().getIntExtra("durationTime", 1));
        } else if (mControlType.equals("closeAppointmentRecharge")) {
            mStateView.setText("预约充电：");
            mBarText = "关闭预约充电";
            mExecuteType = 10018;
            SirunAppAplication.getInstance().setAppointmentRechargeData(getIntent().getIntExtra("rechargeId", 0), getIntent().getStringExtra("delayedTime"), getIntent().getIntExtra("durationTime", 1));
        } else if (mControlType.equals("openAppointmentRecharge")) {
            mStateView.setText("预约充电：");
            mBarText = "开启预约充电";
            mExecuteType = 10017;
            SirunAppAplication.getInstance().setAppointmentRechargeData(getIntent().getIntExtra("rechargeId", 0), getIntent().getStringExtra("delayedTime"), getIntent().getIntExtra("durationTime", 1));
        }
    }

    /**
     * Close and open both go through handleControlClick. The cancel and confirm buttons on the
     * PIN, progress and close views end the activity, except the fingerprint cancel button, which
     * returns to the service panel.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

            case R.id.control_service_close:
                // For service config 10006, closing is allowed only when the service with code
                // 10026 has serviceSelected 1. If no such service exists, the default of 1 allows
                // it; if several exist, the last one wins.
                if (mVehicleServiceDomain != null && mVehicleServiceDomain.getServiceConfigCode() == 10006) {
                    int serviceSelected = 1;
                    // The service list is fetched from the application object on every pass and
                    // each entry is cast to VehicleServiceDomain.
                    for (int j = 0; j < SirunAppAplication.getInstance().getmAllServiceDomains().size(); j++) {
                        VehicleServiceDomain serviceDomain = (VehicleServiceDomain) SirunAppAplication.getInstance().getmAllServiceDomains().get(j);
                        if (serviceDomain.getServiceConfigCode() == 10026) {
                            serviceSelected = serviceDomain.getServiceSelected();
                        }
                    }
                    if (serviceSelected == 1) {
                        handleControlClick(1);
                    } else {
                        showMsg("该配置不支持远程关闭后备箱功能");
                    }
                } else {
                    handleControlClick(1);
                }

                break;
            case R.id.control_service_open:
                handleControlClick(2);
                break;
            case R.id.control_service_close_imageview:
                finish();
                break;
            case R.id.control_serivce_air_back:
                handleAirBack();

                break;
            case R.id.control_pin_canlce:
                finish();
                break;
            case R.id.control_pin_sure:
                handlePinSure();
                break;
            case R.id.control_service_bar_sure:
                finish();
                break;
            case R.id.control_finger_check_button:
                // Listening is cancelled first so no callback can fire after the panel is hidden.
                stopListening();
                handlePinCancle();
                break;

            case R.id.txt_cancle:
                finish();
                break;


            default:
                break;
        }
    }

    private void handleAirBack() {
        mAirLayout.setVisibility(View.GONE);
        mControlLayout.setVisibility(View.VISIBLE);
    }


    /**
     * state 1 is the close button and 2 is the open button. Each service config code maps to a
     * pair of execute codes; for example, 10007 with state 1 gives 10008 and with state 2 gives
     * 10007. Only the 10006 close case also records the code through setmCurControlConfig. A
     * config code not listed keeps the current execute code.
     */
    private void handleControlClick(int state) {
        if (mVehicleServiceDomain == null) {
            // 入口只带 controltype（没有服务项）时，沿用它已定的操作
        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10006) {
            if (state == 1) {
                mExecuteType = 10012;
                SirunAppAplication.getInstance().setmCurControlConfig(mExecuteType);
            } else {
                mExecuteType = 10011;
            }
        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10007) {
            if (state == 1) {
                mExecuteType = 10008;
            } else {
                mExecuteType = 10007;
            }
        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10008) {
            if (state == 1) {
                mExecuteType = 10004;
            } else {
                mExecuteType = 10003;
            }
        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10009) {
            if (state == 1) {
                mExecuteType = 10010;
            } else {
                mExecuteType = 10009;
            }
        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10010) {
            if (state == 1) {
                mExecuteType = 10006;
            } else {
                mExecuteType = 10005;
            }
        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10004) {
            if (state == 1) {
                mExecuteType = 10001;
            } else {
                mExecuteType = 10000;
            }
        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10031) {
            if (state == 1) {
                mExecuteType = 10015;
            } else {
                mExecuteType = 10014;
            }
        }
        // In air-open mode, opening shows the mode grid with a new adapter preselected to mAirMode
        // instead of asking for auth; the grid pick then reaches showPinControl through
        // switchAirMode.
        if (mIsAirOpenMode && (2 == state)) {
            mControlLayout.setVisibility(View.GONE);
            mAirLayout.setVisibility(View.VISIBLE);
            mAirAdapter = new ControlCarAirAdapter();
            mAirAdapter.setmAirMode(mAirMode);
            mGridView.setAdapter(mAirAdapter);
        } else {
            showPinControl();
        }
    }

    //输入pin码
    private void showPinControl() {
        // Chooses the auth step from the user's defaultAuth: 2 opens the gesture activity in mode
        // 4, 3 starts fingerprint on API 23 or later, and anything else, or 3 on an older API,
        // shows the PIN panel. The user info must be non-null.
        mCloseLayout.setVisibility(View.GONE);
        mServiceLayout.setVisibility(View.GONE);
        UserInfo userInfo = SirunAppAplication.getInstance().getmUserInfo();
        if (userInfo.getDefaultAuth() == 2) {
            //弹出手势解锁
            mIsOnResume = true;
            Intent intent = new Intent(ControlCarNodeActivity.this, OwnSettingGestureActivity.class);
            intent.putExtra("mode", 4);
            startActivity(intent);
        } else if (userInfo.getDefaultAuth() == 3) {
            //弹出指纹解锁
            if (Build.VERSION.SDK_INT >= 23) {
                // The fingerprint path first needs READ_PHONE_STATE, because showFigerDialog reads
                // the device id that becomes the credential.
                requestLocationPermision();
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInputFromInputMethod(mGpv_normal.getWindowToken(), 0);
                mPinLayout.setVisibility(View.VISIBLE);
            }
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(mGpv_normal.getWindowToken(), 0);
            mPinLayout.setVisibility(View.VISIBLE);


        }


    }

    private void showFigerDialog() {
        // A fresh signal and callback are needed because stopListening discards the previous
        // signal.
        initFingerParams();
        mFingerLayout.setVisibility(View.VISIBLE);

        manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        mKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        mDeviceId = EquipmentInfoUtils.getDeviceId(this);

        // Listens with no crypto object, so success only tells that an enrolled finger matched.
        startListening(null);
    }

    @Override
    protected void onResume() {
        // If the gesture screen reported success, sends the user's gesture password as auth type 2
        // and resets the flag so a later resume does not resend. If the user came back from the
        // gesture screen without success, returns to the service panel.
        super.onResume();
        if (SirunAppAplication.getInstance().ismIsGesture()) {
            //手势验证通过，发送控制请求
            executeControl(SirunAppAplication.getInstance().getmUserInfo().getSquaredPwd(), 2);
            SirunAppAplication.getInstance().setmIsGesture(false);
        } else {
            if (mIsOnResume) {
                handlePinCancle();
            }
        }
        mIsOnResume = false;
        // A null signal with the fingerprint panel still visible means onPause stopped listening
        // mid-session, so listening restarts; a non-null manager shows fingerprint was set up at
        // least once.
        if (manager != null && mCancellationSignal == null && mFingerLayout.getVisibility() == View.VISIBLE) {
            initFingerParams();
            startListening(null);
        }

    }

    //pin码取消
    private void handlePinCancle() {
        // Puts back the close and service panels and hides both auth panels. Used by fingerprint
        // cancel and by a gesture return without success.
        mCloseLayout.setVisibility(View.VISIBLE);
        mServiceLayout.setVisibility(View.VISIBLE);
        mPinLayout.setVisibility(View.GONE);
        mFingerLayout.setVisibility(View.GONE);
    }

    //pin码确定
    private void handlePinSure() {
        mPinText.getText().toString();
        // The keyboard is hidden before validation, so it closes even when the PIN is rejected.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mGpv_normal.getWindowToken(), 0);
        Log.e("xqm", "pin entered");
        // A null or empty PIN gets a prompt; with no network connection an error message is shown
        // and nothing is sent.
        if (TextUtils.isEmpty(strPin)) {
            showMsg("请输入操作码！");
        } else {
            if (CommonUtils.isNetworkConnection()) {
                executeControl(strPin, 1);
            } else {
                showMsg(R.string.network_error);
            }
        }


    }

    /**
     * Switches to the progress panel, records the label and execute code, re-registers the
     * progress views and sends the credential. pin is the stored PIN or typed PIN (type 1),
     * gesture password (2) or device id (3).
     */
    private void executeControl(String pin, int type) {
        mBarView.setText("正在执行操作：" + mBarText);
        mPinLayout.setVisibility(View.GONE);
        mFingerLayout.setVisibility(View.GONE);
        mBarLayout.setVisibility(View.VISIBLE);
        // The state is set before the request is sent, so the application object already holds
        // this label and code when sending starts.
        SirunAppAplication.getInstance().setCurState(mBarText, mExecuteType);
        SirunAppAplication.getInstance().setShowView(mBarView, mBarPercentView, mControlBar, mBarSureView);
        SirunAppAplication.getInstance().sendAuthenticateRequest(type, pin);
    }

    private void initFingerParams() {
        mCancellationSignal = new CancellationSignal();
        // Errors and help messages are ignored. A failed match shows a retry message while the
        // session keeps listening. A match stops listening and sends the device id as auth type 3.
        mSelfCancelled = new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {

            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

            }

            @Override
            public void onAuthenticationFailed() {
                mFingerStateView.setVisibility(View.VISIBLE);
                mFingerStateView.setText("验证识别！请重新匹配");
                mFingerStateView.setTextColor(getResources().getColor(R.color.coal_b16));
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                mFingerStateView.setVisibility(View.VISIBLE);
                mFingerStateView.setText("指纹匹配成功！");
                mFingerStateView.setTextColor(getResources().getColor(R.color.sirun_b22));
                // Cancelling before executeControl ends the session, so no further callbacks come
                // from it.
                stopListening();
                executeControl(mDeviceId, 3);
            }
        };
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Without USE_FINGERPRINT it shows a message and returns. manager must be set already,
        // which only showFigerDialog does.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            showMsg("没有指纹识别权限");
            return;
        }
        manager.authenticate(cryptoObject, mCancellationSignal, 0, mSelfCancelled, null);
    }

    public void stopListening() {
        // Safe to call repeatedly. The null left behind is what onResume reads as "not listening".
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    //申请读取手机状态权限
    @AfterPermissionGranted(APP_PERMISSION)
    private void requestLocationPermision() {
        // EasyPermissions reruns this method through @AfterPermissionGranted once request 1000 is
        // granted; when the permission is already held, fingerprint starts at once.
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "为了保证应用功能正常，需要访问手机权限", APP_PERMISSION, perms);
        } else {
            //已有权限
            showFigerDialog();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Starts fingerprint only for request 1000 with exactly one permission granted; any other
        // grant shows the explanation message.
        if (requestCode == APP_PERMISSION && perms.size() == 1) {
            showFigerDialog();
        } else {
            showMsg("为了保证应用功能正常，需要访问手机权限");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showMsg("您未开启权限，请在设置中开启权限。");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void passwordChange(String changedPassword) {
        // Only logs; typed text is taken on enter in keyEnterPress.
        Log.e("xqm", "changeText");
    }

    @Override
    public void passwordComplete() {
        Log.e("xqm", "passwordComplete");

    }

    @Override
    public void keyEnterPress(String pwd, boolean keyDown) {
        // Submits on the enter key whatever keyDown is, so the PIN check in handlePinSure decides.
        Log.e("xqm", "isComplete = " + keyDown);
        strPin = pwd;
        handlePinSure();
    }

    private void showSoftInputFromWindow(PasswordView passwordView) {
        // The view must be focusable in touch mode and hold focus; SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // asks the window to show the keyboard.
        passwordView.setFocusable(true);
        passwordView.setFocusableInTouchMode(true);
        passwordView.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    @Override
    public void onPause() {
        // Stops fingerprint listening whenever the activity leaves the foreground; onResume
        // restarts it if the fingerprint panel is still visible.
        super.onPause();
        stopListening();
    }
}
