/*
 * Runs one remote vehicle command: it reads the requested control type from the launching Intent,
 * then shows either a status panel with open and close buttons or goes straight to confirmation,
 * and sets the progress label and numeric execute code for that command. Confirmation takes one of
 * three routes, chosen by the user's default auth value on the application object: a gesture
 * screen (onResume later sends the gesture password as type 2), fingerprint once READ_PHONE_STATE
 * is granted (sends the device id as type 3), or the on-screen PIN (type 1). executeControl hands
 * the label, code and progress views to the application singleton, which sends the request. The
 * WiFi switch is the exception: it posts its own HTTP request and parses the JSON reply here.
 */
package ixlavik.dayun.app.androidn.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jungly.gridpasswordview.GridPasswordView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.ControlCarAirAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.domian.VehicleServiceDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.EquipmentInfoUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.utils.SoftKeyboardUtil;
import ixlavik.dayun.app.androidn.widget.PasswordView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks for the phone-state permission that gates fingerprint
 * confirmation, and the PasswordView callbacks so the keyboard's Enter key submits the PIN; click
 * listeners registered with this activity are handled in widgetClick.
 */
public class ControlCarActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, PasswordView.PasswordListener {
    private ImageView mBack, mCloseView, mOpenView, mClosePopView, mAirBackView;
    /**
     * Hides the soft keyboard and closes the screen.
     */
    private TextView txt_cancle;  //edit键盘隐藏
    private LinearLayout mServiceLayout, mPinLayout, mControlLayout, mAirLayout;
    private FrameLayout mCloseLayout;
    private TextView mStateView, mStatusView, mTimeView, mCancleView, mSureView;
    private TextView mBarView, mBarPercentView, mBarSureView;
    private EditText mPinText;
    private ControlCarAirAdapter mAirAdapter;
    private GridView mGridView;
    /**
     * Last PIN captured, either from the grid password view's onInputFinish or from PasswordView's
     * Enter key; handlePinSure refuses to send while it is null or empty.
     */
    private String strPin;

    private GridPasswordView mGpv_normal;

    private ProgressBar mControlBar;
    private RelativeLayout mBarLayout;
    //指纹解锁
    private KeyguardManager mKeyManager;
    private RelativeLayout mFingerLayout;
    private TextView mFingerStateView, mFingerCancleView;

    private PasswordView passwordView;

    /**
     * mControlType comes from the Intent and picks the layout and codes; mBarText is the label
     * shown while a command runs; mDeviceId is the credential sent after a fingerprint match;
     * mAirMode holds a mode string from "1" to "6".
     */
    private String mControlType, mBarText, mDeviceId, mAirMode;

    /**
     * mIsRefresh sends a refresh at once with no UI; mIsAirOpenMode, when true, makes the open
     * button show the air-mode grid; mIsOnResume marks that the gesture screen was launched, so
     * onResume can restore the panel.
     */
    private boolean mIsRefresh, mIsAirOpenMode, mIsOnResume;

    /**
     * Numeric command code passed with mBarText to setCurState; initDataToView sets it from the
     * Intent type and handleControlClick from the chosen button.
     */
    private int mExecuteType;
    private VehicleServiceDomain mVehicleServiceDomain;

    @Override
    public void initWidget() {
        setContentView(R.layout.control_car);
        initView();
        SirunAppAplication.addRechargeActivity(this);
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


        mBack = (ImageView) findViewById(R.id.img_ac_bottom);


        // Every button routes to widgetClick through this activity; the grid uses its own listener
        // because it needs the clicked position.
        passwordView.setPasswordListener(this);
        mBack.setOnClickListener(this);
        txt_cancle.setOnClickListener(this);    //edit 键盘隐藏;

        mCloseView.setOnClickListener(this);
        mOpenView.setOnClickListener(this);
        mClosePopView.setOnClickListener(this);
        mCancleView.setOnClickListener(this);
        mSureView.setOnClickListener(this);
        mBarSureView.setOnClickListener(this);
        mFingerCancleView.setOnClickListener(this);
        mAirBackView.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                switchAirMode(position);
            }
        });
        // Points the application's progress display at this screen's bar views; executeControl
        // sets them again just before each request.
        SirunAppAplication.getInstance().setShowView(mBarView, mBarPercentView, mControlBar, mBarSureView);
        passwordView.setMode(PasswordView.Mode.RECT);
        // Runs last because the refresh path calls executeControl at once, and that needs the
        // bound views.
        initData();
    }

    /**
     * Maps grid positions 0 to 5 onto mode strings "1" to "6" (position 2 gives "3"); any other
     * position leaves mAirMode as it was. The mode is then stored on the application object before
     * confirmation begins.
     */
    private void switchAirMode(int position) {
        if (position == 0) {
            mAirMode = "1";
        } else if (position == 1) {
            mAirMode = "2";
        } else if (position == 2) {
            mAirMode = "3";
        } else if (position == 3) {
            mAirMode = "4";
        } else if (position == 4) {
            mAirMode = "5";
        } else if (position == 5) {
            mAirMode = "6";
        }
        SirunAppAplication.getInstance().setmAirMode(mAirMode);
        showPinControl();
    }

    private void initData() {
        mIsRefresh = getIntent().getBooleanExtra("isRefresh", false);
        mAirMode = getIntent().getStringExtra("airMode");
        mControlType = getIntent().getStringExtra("controltype");
        // A refresh hides both panels and sends right away with the vehicle PIN saved in
        // PrefHelper as type 1, under code 10013, so the user sees only the progress bar.
        if (mIsRefresh) {
            mBarText = "刷新";
            mExecuteType = 10013;
            mCloseLayout.setVisibility(View.GONE);
            mServiceLayout.setVisibility(View.GONE);
            executeControl(PrefHelper.getVehiclePin(this), 1);
        } else {
            // Exceptions thrown while filling the panel from Intent extras are printed and
            // swallowed, so the activity stays open.
            try {
                initDataToView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only onInputFinish stores the PIN, so strPin is set only once every cell of the grid is
        // filled; onTextChanged just logs.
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
     * Works in two passes. The first chooses between the status panel, for five generic types, and
     * immediate confirmation for all others. The second sets the label and code for types that
     * already carry a direction, such as "windowsopen".
     */
    private void initDataToView() {
        // A null or empty type becomes "", so the equals calls below cannot throw, and the screen
        // falls into the direct-confirmation branch.
        if (TextUtils.isEmpty(mControlType)) {
            mControlType = "";
        }
        if (mControlType.equals("centerLock") || mControlType.equals("windows") || mControlType.equals("accontrols") || mControlType.equals("wifistatus") || mControlType.equals("centerAuth")) {
            mCloseLayout.setVisibility(View.VISIBLE);
            mServiceLayout.setVisibility(View.VISIBLE);
            mPinLayout.setVisibility(View.GONE);
            // For the generic types, "0" shows closed and any other value shows open.
            String flagcenter = getIntent().getStringExtra("flagcenter");
            if (flagcenter.equals("0")) {
                mStatusView.setText("关闭");
            } else {
                mStatusView.setText("开启");
            }
            mTimeView.setText("更新于：" + getIntent().getStringExtra("flagtime"));
            if (mControlType.equals("centerLock")) {
                mStateView.setText("车锁当前状态：");
                mBarText = "车锁";
                mExecuteType = 10000;
            } else if (mControlType.equals("windows")) {
                mStateView.setText("车窗当前状态：");
                mBarText = "开车窗";
                mExecuteType = 10007;
                mOpenView.setBackgroundResource(R.mipmap.ic_dy_window_opens);
                mCloseView.setBackgroundResource(R.mipmap.ic_dy_window_closes);
            } else if (mControlType.equals("accontrols")) {
                mStateView.setText("空调当前状态：");
                mBarText = "空调";
                mExecuteType = 10007;
            } else if (mControlType.equals("wifistatus")) {
                mStateView.setText("WIFI当前状态：");
                mBarText = "WIFI";
                // WiFi reports its state as "false" instead of "0", so the status text is decided
                // a second time here.
                if (flagcenter.equals("false")) {
                    mStatusView.setText("关闭");
                } else {
                    mStatusView.setText("开启");
                }
                mOpenView.setBackgroundResource(R.mipmap.ic_dy_wifi_open);
                mCloseView.setBackgroundResource(R.mipmap.ic_dy_wifi_closes);
            } else if (mControlType.equals("centerAuth")) {
                mStateView.setText("授权当前状态：");
                mBarText = "授权";
                mExecuteType = 10033;
                mOpenView.setBackgroundResource(R.mipmap.ic_dy_inner_open);
                mCloseView.setBackgroundResource(R.mipmap.ic_dy_inner_close);

            }
        } else {
            mCloseLayout.setVisibility(View.GONE);
            mServiceLayout.setVisibility(View.GONE);
            mPinLayout.setVisibility(View.VISIBLE);
            showPinControl();
            SoftKeyboardUtil.showKeyboard(this, passwordView);
        }
        // The confirmation route is already running, but nothing is sent until the user confirms,
        // so setting the label and code after it is still in time; for example "windowsclose"
        // gives code 10008.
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
        } else if (mControlType.equals("centerAuthUpdate")) {
            mStateView.setText("授权：");
            mBarText = "授权";
            mExecuteType = 10033;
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
        } else if (mControlType.equals("controltakept")) {
            mStateView.setText("拍照当前状态：");
            mBarText = "拍照";
            mExecuteType = 10035;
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
     * type 2 comes from the open button and type 1 from the close button. Both choose the label
     * and code for the generic control type, then decide whether to confirm, show the air grid, or
     * close.
     */
    private void handleControlClick(int type) {
        if (type == 2) {
            if (mControlType.equals("centerLock")) {
                mStateView.setText("车锁：");
                mBarText = "车锁";
                mExecuteType = 10000;
            } else if (mControlType.equals("centerAuth")) {
                mStateView.setText("授权：");
                mBarText = "授权开";
                mExecuteType = 10033;
            } else if (mControlType.equals("windows")) {
                mStateView.setText("车窗：");
                mBarText = "开车窗";
                mExecuteType = 10007;
            } else if (mControlType.equals("backbag")) {
                mStateView.setText("后备箱：");
                mBarText = "开后备箱";
                mExecuteType = 10011;
            } else if (mControlType.equals("accontrols")) {

                // The air-conditioner open action hands off to ControlCarAcAirActivity, passing
                // through the status extras and the current air mode; this screen then finishes
                // further down.
                Intent intent = new Intent(getApplicationContext(), ControlCarAcAirActivity.class);
                intent.putExtra("isRefresh", false);
                intent.putExtra("controltype", "backbagclose");
                intent.putExtra("airMode", mAirMode);
                intent.putExtra("flagcenter", getIntent().getStringExtra("flagcenter"));
                intent.putExtra("flagtime", getIntent().getStringExtra("flagtime"));
                Log.e("xqm", "airmodes" + mAirMode);
                startActivity(intent);
            } else if (mControlType.equals("wifistatus")) {
                // WiFi open passes false, which posts "wifiOn"; the close branch below passes
                // true, which posts "wifiOff".
                sendSwitchRequest(false);
            }
        } else {
            if (mControlType.equals("centerLock")) {
                mStateView.setText("车锁：");
                mBarText = "车锁";
                mExecuteType = 10001;
            } else if (mControlType.equals("centerAuth")) {
                mStateView.setText("授权：");
                mBarText = "授权关";
                mExecuteType = 10034;
            } else if (mControlType.equals("windows")) {
                mStateView.setText("车窗：");
                mBarText = "关车窗";
                mExecuteType = 10008;
            } else if (mControlType.equals("backbag")) {
                mStateView.setText("后备箱：");
                mBarText = "关后备箱";
                mExecuteType = 10012;
            } else if (mControlType.equals("accontrols")) {
                mStateView.setText("空调：");
                mBarText = "关空调";
                mExecuteType = 10004;
            } else if (mControlType.equals("wifistatus")) {
                sendSwitchRequest(true);
            }
        }
        // In air-open mode the open button swaps the control buttons for a grid that marks the
        // current mode, and no confirmation is asked yet; switchAirMode does that after a pick.
        if (mIsAirOpenMode && type == 2) {
            mControlLayout.setVisibility(View.GONE);
            mAirLayout.setVisibility(View.VISIBLE);
            mAirAdapter = new ControlCarAirAdapter();
            mAirAdapter.setmAirMode(mAirMode);
            mGridView.setAdapter(mAirAdapter);
        } else if (mControlType.equals("accontrols")) {
            if (type == 1) {
                showPinControl();
            } else {
                finish();
            }
        } else {
            // WiFi needs no confirmation here, since its request is already on its way.
            if (!mControlType.equals("wifistatus")) {
                showPinControl();
            }
        }
    }

    /**
     * Reads the default auth value from the application's user info: 2 launches the gesture
     * screen, 3 starts fingerprint, and any other value shows the PIN entry.
     */
    private void showPinControl() {
        mCloseLayout.setVisibility(View.GONE);
        mServiceLayout.setVisibility(View.GONE);
        UserInfo userInfo = SirunAppAplication.getInstance().getmUserInfo();
        if (userInfo.getDefaultAuth() == 2) {
            // Lets onResume tell that it came back from the gesture screen. If no gesture result
            // was flagged there, it restores the status panel.
            mIsOnResume = true;
            Intent intent = new Intent(this, OwnSettingGestureActivity.class);
            intent.putExtra("mode", 4);
            startActivity(intent);
        } else if (userInfo.getDefaultAuth() == 3) {
            // FingerprintManager needs API 23, so older devices only get the PIN layout with the
            // keyboard requested.
            if (Build.VERSION.SDK_INT >= 23) {
                requestLocationPermision();
            } else {
                //跳出输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                imm.showSoftInputFromInputMethod( mGpv_normal.getWindowToken(), 0);
                mPinLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mPinLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must build a fresh cancellation signal and callback before startListening, since
     * authenticate uses both. The device id read here becomes the credential sent once a finger
     * matches.
     */
    private void showFigerDialog() {
        initFingerParams();
        mFingerLayout.setVisibility(View.VISIBLE);
        manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        mKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        mDeviceId = EquipmentInfoUtils.getDeviceId(this);
        startListening(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SirunAppAplication.getInstance().ismIsGesture()) {
            executeControl(SirunAppAplication.getInstance().getmUserInfo().getSquaredPwd(), 2);
            SirunAppAplication.getInstance().setmIsGesture(false);
        } else {
            if (mIsOnResume) {
                handlePinCancle();
            }
        }
        mIsOnResume = false;
        // onPause cancels listening and nulls the signal. If the fingerprint overlay is still
        // showing, resume therefore restarts listening with a new signal; a null manager means
        // fingerprint was never started.
        if (mFingerLayout.getVisibility() == View.VISIBLE && mCancellationSignal == null && manager != null) {
            initFingerParams();
            startListening(null);
        }
    }

    /**
     * Returns to the status panel and hides both confirmation views.
     */
    private void handlePinCancle() {
        mCloseLayout.setVisibility(View.VISIBLE);
        mServiceLayout.setVisibility(View.VISIBLE);
        mPinLayout.setVisibility(View.GONE);
        mFingerLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard, then sends strPin as type 1 only when it is non-empty and the network is
     * reachable; otherwise it shows a message and sends nothing.
     */
    private void handlePinSure() {
        mPinText.getText().toString();
        //隐藏键盘
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mGpv_normal.getWindowToken(), 0);

        Log.e("xqm", "pin entered");

        if (TextUtils.isEmpty(strPin)) {
            showMsg("请输入操作码！");
            return;
        }
        if (CommonUtils.isNetworkConnection()) {
            executeControl(strPin, 1);
        } else {
            showMsg(R.string.network_error);
        }
    }

    /**
     * Shared by all three confirmation routes: type 1 sends the PIN, 2 the gesture password and 3
     * the device id. It replaces the confirmation views with the progress bar, records the label
     * and code, and rebinds the progress views before asking the application to send.
     */
    private void executeControl(String pin, int type) {
        mBarView.setText("正在执行操作：" + mBarText);
        mPinLayout.setVisibility(View.GONE);
        mFingerLayout.setVisibility(View.GONE);
        mBarLayout.setVisibility(View.VISIBLE);
        SirunAppAplication.getInstance().setCurState(mBarText, mExecuteType);
        SirunAppAplication.getInstance().setShowView(mBarView, mBarPercentView, mControlBar, mBarSureView);
        SirunAppAplication.getInstance().sendAuthenticateRequest(type, pin);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    /**
     * 设置WIFI开关
     */
    private void sendSwitchRequest(boolean flag) {
        Map<String, String> param = new HashMap<String, String>();
        if (flag) {
            param.put("executionTrigger", "wifiOff");
        } else {
            param.put("executionTrigger", "wifiOn");
        }
        String path = "execute/" + PrefHelper.getVehicleVin(getApplicationContext()) + "/vehicleControl/wifiSwitch";
        try {
            SirunHttpClient.post(getApplicationContext(), Urls.WEB_ULR + path,
                    new StringEntity(CommonUtils.mapToJson(param), HTTP.UTF_8), "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String arg2) {
                            super.onSuccess(statusCode, headers, arg2);
                            handleSwitchResultString(arg2);
                        }

                        @Override
                        public void onFailure(Throwable arg0, String arg1) {
                            super.onFailure(arg0, arg1);
                            showMsg("设置失败，请重试！");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }
    }

    /**
     * Expects a JSON reply with an integer "result". On 1, "srresult" is a JSON string that is
     * parsed again: an executeResult of true shows success and closes the screen, while false
     * shows nothing. Any other result shows the failure message.
     */
    private void handleSwitchResultString(String resultString) {
        DLog.e(resultString);
        JSONObject ret = (JSONObject) JSON.parse(resultString);
        int result = (int) ret.get("result");
        if (result == 1) {
            JSONObject jsonObject = (JSONObject) JSON.parse(ret.getString("srresult"));
            boolean executeResult = jsonObject.getBoolean("executeResult");
            if (executeResult) {
                showMsg("设置成功");
                finish();
            }
        } else {
            showMsg("设置失败，请重试");
        }
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // The back, close and cancel buttons all just finish the screen.
            case R.id.img_ac_bottom:
                finish();
                break;

            case R.id.control_service_close_imageview:
                finish();
                break;
            // showInput raises the keyboard before handleControlClick picks the command, so it is
            // already up when the PIN view appears.
            case R.id.control_service_close:

                showInput(passwordView);
                handleControlClick(1);
                break;
            case R.id.control_service_open:
                showInput(passwordView);
                handleControlClick(2);
                break;

            case R.id.control_pin_canlce:
                finish();
                break;
            case R.id.control_pin_sure:
                handlePinSure();
                break;

            // Finishes and sets the application's photo flag.
            case R.id.control_service_bar_sure:
                finish();
                SirunAppAplication.getInstance().setmFlagPhoto(true);
                break;
            // Stops the sensor first, then returns to the status panel.
            case R.id.control_finger_check_button:
                stopListening();
                handlePinCancle();
                break;
            case R.id.control_serivce_air_back:
                handleAirBack();
                break;
            case R.id.txt_cancle:
                //隐藏键盘
                SoftKeyboardUtil.hideInputKeyboard(mActivity, passwordView);
                finish();
                break;
            default:
                break;
        }

    }

    //指纹获取
    private CancellationSignal mCancellationSignal;

    private FingerprintManager.AuthenticationCallback mSelfCancelled;

    private FingerprintManager manager;

    /**
     * A new signal is created on every start, because a CancellationSignal stays cancelled once
     * cancel has been called.
     */
    private void initFingerParams() {
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = new FingerprintManager.AuthenticationCallback() {
            // Errors and help prompts are ignored, so the overlay stays up until the user cancels.
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            }

            // Stops listening before sending, so no second match can start another request; the
            // device id goes out as type 3.
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                mFingerStateView.setVisibility(View.VISIBLE);
                mFingerStateView.setText("指纹匹配成功！");
                mFingerStateView.setTextColor(getResources().getColor(R.color.sirun_b22));
                stopListening();
                executeControl(mDeviceId, 3);
            }

            // A failed match only shows a retry message; the sensor keeps listening.
            @Override
            public void onAuthenticationFailed() {
                mFingerStateView.setVisibility(View.VISIBLE);
                mFingerStateView.setText("验证识别！请重新匹配");
                mFingerStateView.setTextColor(getResources().getColor(R.color.coal_b16));
            }
        };
    }

    /**
     * Without the fingerprint permission it shows a message and returns. The callers here pass no
     * crypto object, and a null handler delivers callbacks on the main looper.
     */
    @TargetApi(23)
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            showMsg("没有指纹识别权限");
            return;
        }
        manager.authenticate(cryptoObject, mCancellationSignal, 0, mSelfCancelled, null);
    }

    @TargetApi(23)
    public void stopListening() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    /**
     * Request code shared by the permission request and the result check in onPermissionsGranted.
     */
    private static final int APP_PERMISSION = 1000;

    @TargetApi(23)
    @AfterPermissionGranted(APP_PERMISSION)
    private void requestLocationPermision() {
        String[] permission = {Manifest.permission.READ_PHONE_STATE};
        if (!EasyPermissions.hasPermissions(this, permission)) {
            EasyPermissions.requestPermissions(this, "为了保证应用功能正常，需要访问手机权限",
                    APP_PERMISSION, permission);
        } else {
            showFigerDialog();
        }
    }

    @TargetApi(23)
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only one permission is ever requested, so a grant for this code lists exactly one entry.
        if (requestCode == APP_PERMISSION && perms.size() == 1) {
            showFigerDialog();
        } else {
            showMsg("为了保证应用功能正常，需要访问手机权限");
        }
    }

    @TargetApi(23)
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showMsg("您未开启权限，请在设置中开启权限。");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //密码框回调
    @Override
    public void passwordChange(String changedPassword) {
        Log.e("xqm", "changeText");
    }

    @Override
    public void passwordComplete() {
        Log.e("xqm", "passwordComplete");
    }

    @Override
    public void keyEnterPress(String password, boolean isComplete) {
        Log.e("xqm", "isComplete = " + isComplete);
        strPin = password;
        handlePinSure();
    }

    //弹出软键盘
    public void showInput(PasswordView v) {
        v.requestFocus();
        //跳出键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Leaves the air-mode grid and brings back the open and close buttons.
     */
    private void handleAirBack() {
        mAirLayout.setVisibility(View.GONE);
        mControlLayout.setVisibility(View.VISIBLE);
    }
}
