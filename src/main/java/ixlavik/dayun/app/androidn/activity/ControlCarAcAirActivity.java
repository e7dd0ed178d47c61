/*
 * Shows one remote vehicle command, mostly for the air conditioner, and runs it after the user
 * authenticates. The launching intent supplies the command kind, the air mode, the on/off flag and
 * the update time. A close or open click picks a numeric execute type. showPinControl then asks
 * for a gesture, a fingerprint or a PIN, depending on the user's default auth setting. Each
 * success path ends in executeControl, which hands the label, the execute type and the progress
 * views to the application singleton and sends the request from there. Vehicle status events from
 * the event bus refresh the status label, the update time and the mode icons. The mode icons
 * relaunch ControlCarActivity and finish this screen.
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
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.EquipmentInfoUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SoftKeyboardUtil;
import ixlavik.dayun.app.androidn.widget.PasswordView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also receives EasyPermissions results for the phone-state request and key events from the custom
 * PasswordView.
 */
public class ControlCarAcAirActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, PasswordView.PasswordListener {

    private TextView mStateView;
    private TextView mStatusView;
    private TextView mTimeView;
    private ImageView mClosePopView;

    private ImageView mCloseView;

    private ImageView mOpenView;

    private ImageView mAirBackView;

    private FrameLayout mCloseLayout;

    private LinearLayout mServiceLayout;

    private LinearLayout mPinLayout;

    private LinearLayout mControlLayout;

    private LinearLayout mAirLayout;

    private TextView mCancleView;

    private TextView mSureView;

    private EditText mPinText;

    private TextView mBarView;

    private TextView mBarPercentView;

    private ProgressBar mControlBar;

    private TextView mBarSureView;

    private TextView mFingerStateView;

    private TextView mFingerCancleView;

    private RelativeLayout mFingerLayout;

    private RelativeLayout mBarLayout;

    private KeyguardManager mKeyManager;

    /**
     * Set just before the gesture screen opens, so that the next onResume knows the user has come
     * back from it; onResume clears it every time.
     */
    private boolean mIsOnResume;

    /**
     * Created fresh for each fingerprint session and set to null by stopListening, so a second
     * stop call does nothing.
     */
    private CancellationSignal mCancellationSignal;
    private String mDeviceId;

    /**
     * Callback for the current fingerprint session; it is rebuilt by initFingerParams together
     * with the cancellation signal.
     */
    private FingerprintManager.AuthenticationCallback mSelfCancelled;
    private GridView mGridView;

    private ControlCarAirAdapter mAirAdapter;
    /**
     * Request code shared by the permission request, the AfterPermissionGranted annotation and the
     * check in onPermissionsGranted.
     */
    private static final int APP_PERMISSION = 1000;

    /**
     * Read only in handleControlClick; when true, an open click shows the mode grid instead of
     * asking for authentication.
     */
    private boolean mIsAirOpenMode;

    /**
     * Mode string: "1" to "6" from grid positions, or a value from the intent or a status event;
     * only "1", "2" and "3" change the top, left and right icons.
     */
    private String mAirMode;

    private String mControlType;

    /**
     * Operation label shown in the progress text and passed to the singleton with the execute
     * type.
     */
    private String mBarText;
    private GridPasswordView mGpv_normal;
    /**
     * Entered PIN, filled by the grid password's finish callback or by keyEnterPress;
     * handlePinSure refuses to send while it is empty.
     */
    private String strPin;
    private TextView txt_cancle;
    /**
     * Command code sent through setCurState; it is chosen by initData, initDataToView or
     * handleControlClick before any request.
     */
    private int mExecuteType;
    private ImageView mImg_ac_bottom;
    private ImageView mImg_ac_top;
    private ImageView mImg_ac_left;
    private ImageView mImg_ac_right;
    private ImageView img_ac_close;
    private String mAcOpenModel = "0";
    private VehicleStatusDomain mStatusDomain;
    private FingerprintManager manager;
    private VehicleServiceDomain mVehicleServiceDomain;

    /**
     * True when the intent asks for a status refresh, which sends a request at once without
     * showing the control panels.
     */
    private boolean mIsRefresh;

    @Override
    protected void onDestroy() {
        // Cancels any fingerprint listening that is still running, so the system does not call
        // back into a destroyed screen.
        stopListening();
        super.onDestroy();
    }

    @Override
    public void initWidget() {
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.control_car_ac_air_control);
        initView();
    }

    private PasswordView passwordView;

    /**
     * Finds every view, wires clicks to this activity, registers the progress views, then loads
     * intent data and highlights the starting air mode.
     */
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

        //空调状态切换
        mImg_ac_bottom = (ImageView) findViewById(R.id.img_ac_bottom);
        mImg_ac_top = (ImageView) findViewById(R.id.img_ac_top);
        mImg_ac_left = (ImageView) findViewById(R.id.img_ac_left);
        mImg_ac_right = (ImageView) findViewById(R.id.img_ac_right);
        img_ac_close = (ImageView) findViewById(R.id.img_ac_close);
        // These clicks are handled by the view-id switch in widgetClick.
        img_ac_close.setOnClickListener(this);
        mImg_ac_right.setOnClickListener(this);
        mImg_ac_left.setOnClickListener(this);
        mImg_ac_top.setOnClickListener(this);
        mImg_ac_bottom.setOnClickListener(this);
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
        // A grid tap turns its position into an air mode and goes straight to authentication.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switchAirMode(i);

            }
        });
        // Gives the singleton this screen's progress bar and labels, so that request progress sent
        // elsewhere is drawn here; executeControl and status events register them again.
        SirunAppAplication.getInstance().setShowView(mBarView, mBarPercentView, mControlBar, mBarSureView);

        // Runs after every view is found, because a refresh launch calls executeControl at once,
        // and that call uses the progress views.
        initData();
        passwordView.setMode(PasswordView.Mode.RECT);
        Log.e("xqm", "airmode" + mAirMode);
        // Only one icon changes here; the other two keep their layout backgrounds. Modes other
        // than "1" to "3" highlight nothing.
        if (mAirMode != null && mAirMode != null) {
            if (mAirMode.equals("3")) {
                mImg_ac_right.setBackgroundResource(R.mipmap.ic_ac_heat_open);
            } else if (mAirMode.equals("2")) {
                mImg_ac_left.setBackgroundResource(R.mipmap.ic_dy_make_cool_open);
            } else if (mAirMode.equals("1")) {
                mImg_ac_top.setBackgroundResource(R.mipmap.ic_ac_cs);
            }
        }
    }

    /**
     * 点击空调制冷、除霜、制热
     * @param position 当前点击对应的引用
     */
    private void switchAirMode(int position) {

        // Grid position maps to mode position plus one: for example, position 2 gives "3". A
        // position outside 0 to 5 keeps the previous mode.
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
        // Stores the chosen mode in the singleton before authentication, so it is there when the
        // request is sent.
        SirunAppAplication.getInstance().setmAirMode(mAirMode);
        showPinControl();
    }

    private void initData() {
        // Extras read: isRefresh (default false), airMode, and controltype, which may be null.
        mIsRefresh = getIntent().getBooleanExtra("isRefresh",false);
        mAirMode = getIntent().getStringExtra("airMode");
        mControlType = getIntent().getStringExtra("controltype");
        // Refresh launch: hides the close and service panels and sends at once with the stored
        // vehicle PIN and flag 1, with no prompt.
        if (mIsRefresh){
            mBarText = "刷新";
            mExecuteType = 10013;
            mCloseLayout.setVisibility(View.GONE);
            mServiceLayout.setVisibility(View.GONE);
            executeControl(PrefHelper.getVehiclePin(this), 1);
        } else {
            initDataToView();
        }
        // Only a finished entry updates strPin; partial text changes just log.
        mGpv_normal.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            public void onTextChanged(String psw) {
                Log.e("xqm", "ddd");
            }

            /**
             * 密码录入完成
             * @param psw 密码
             */
            public void onInputFinish(String psw) {
                Log.e("xqm", "eee");
                strPin = psw;
            }
        });
        // The intent must carry flagcenter: "0" shows closed, and any other value shows open.
        if (getIntent().getStringExtra("flagcenter").equals("0")){
            mStatusView.setText("关闭");
        }else {
            mStatusView.setText("开启");
        }
        // The update time from the intent is shown as given until a status event replaces it.
        mTimeView.setText("更新于：" + getIntent().getStringExtra("flagtime"));
    }

    /**
     * Hides every panel and, for a known control type, sets the state prefix, the progress label
     * and the execute type.
     */
    private void initDataToView() {
        mCloseLayout.setVisibility(View.GONE);
        mServiceLayout.setVisibility(View.GONE);
        mPinLayout.setVisibility(View.GONE);
        // A missing control type becomes empty, so the equals checks below match nothing instead
        // of throwing.
        if (mControlType == null) {
            mControlType = "";
        }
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
        } else if (mControlType.equals("cancelRechargeReservation")) {
            mStateView.setText("取消充电预约：");
            mBarText = "取消充电";
            mExecuteType = 10016;
        } else if (mControlType.equals("accontrols")) {
            mStateView.setText("空调当前状态：");
        }

    }

    /**
     * Picks the execute type from the service config code and the click, where 1 is close and 2 is
     * open. For example, config 10004 with option 1 gives 10001, and with option 2 gives 10000.
     */
    private void handleControlClick(int executeOption) {
        // 参数为 1 关闭，其他为打开
        if (mVehicleServiceDomain == null) {
            // 入口只带 controltype（没有服务项）时，沿用它已定的操作
        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10006) {
            if (executeOption == 1) {
                mExecuteType = 10012;
                // Only the close branch of config 10006 also stores the chosen type in the
                // singleton.
                SirunAppAplication.getInstance().setmCurControlConfig(mExecuteType);
            } else {
                mExecuteType = 10011;
            }
        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10007) {
            if (executeOption == 1) {
                mExecuteType = 10008;
            } else {
                mExecuteType = 10007;
            }

        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10008) {
            if (executeOption == 1) {
                mExecuteType = 10004;
            } else {
                mExecuteType = 10003;
            }
        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10009) {

            if (executeOption == 1) {
                mExecuteType = 10010;
            } else {
                mExecuteType = 10009;
            }

        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10010) {

            if (executeOption == 1) {
                mExecuteType = 10006;
            } else {
                mExecuteType = 10005;
            }

        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10004) {

            if (executeOption == 1) {
                mExecuteType = 10001;
            } else {
                mExecuteType = 10000;
            }

        } else if (mVehicleServiceDomain.getServiceConfigCode() == 10031) {
            if (executeOption == 1) {
                mExecuteType = 10015;
            } else {
                mExecuteType = 10014;
            }

        }

        // Opening in air mode shows the mode grid, with the current mode handed to the adapter,
        // instead of authentication; picking a grid cell then calls showPinControl.
        if (mIsAirOpenMode && executeOption == 2) {
            mControlLayout.setVisibility(View.GONE);
            mAirLayout.setVisibility(View.VISIBLE);
            mAirAdapter = new ControlCarAirAdapter();
            mAirAdapter.setmAirMode(mAirMode);
            mGridView.setAdapter(mAirAdapter);
        } else {
            showPinControl();
        }
    }

    /**
     * Hides the close and service panels, then chooses authentication from the user's default auth
     * value: 2 is gesture, 3 is fingerprint, and any other value is the PIN pad.
     */
    private void showPinControl() {
        mCloseLayout.setVisibility(View.GONE);
        mServiceLayout.setVisibility(View.GONE);

        UserInfo mUserInfo = SirunAppAplication.getInstance().getmUserInfo();
        //手势密码
        if (mUserInfo.getDefaultAuth() == 2) {
            // Lets onResume restore the panels if the gesture screen returns without setting the
            // singleton's gesture flag.
            mIsOnResume = true;
            // 手势密码
            Intent intent = new Intent(ControlCarAcAirActivity.this, OwnSettingGestureActivity.class);
            // Mode 4 is the value the gesture screen is launched with here.
            intent.putExtra("mode", 4);
            startActivity(intent);
            //指纹识别
        } else if (mUserInfo.getDefaultAuth() == 3) {
            // FingerprintManager needs API 23, so older systems fall back to the PIN layout.
            if (Build.VERSION.SDK_INT < 23) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);         /*显示输入法*/
                imm.showSoftInputFromInputMethod(mGpv_normal.getWindowToken(), 0);
                mPinLayout.setVisibility(View.VISIBLE);
            } else {
                // 安卓指纹识别方式
                requestLocationPermision();
            }
        } else {
            mPinLayout.setVisibility(View.VISIBLE);
            // Shows the PIN panel and opens the keyboard for the custom password view.
            SoftKeyboardUtil.showKeyboard(this, passwordView);
        }
    }

    /**
     * initFingerParams must run first, because startListening uses the signal and the callback it
     * creates.
     */
    private void showFigerDialog() {
        initFingerParams();
        mFingerLayout.setVisibility(View.VISIBLE);
        manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        mKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The device id is later sent as the credential with flag 3 after a fingerprint match.
        mDeviceId = EquipmentInfoUtils.getDeviceId(this);
        // Starts with no crypto object, so only the fingerprint match is checked.
        startListening(null);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // If the gesture screen set the singleton's flag, the stored gesture password is sent with
        // flag 2. The flag is then cleared, so the request is sent only once.
        if (SirunAppAplication.getInstance().ismIsGesture()) {
            executeControl(SirunAppAplication.getInstance().getmUserInfo().getSquaredPwd(), 2);
            SirunAppAplication.getInstance().setmIsGesture(false);
        } else {
            // Returning from the gesture screen without a success flag counts as a cancel and
            // brings the service panels back.
            if (mIsOnResume) {
                handlePinCancle();
            }
        }
        // Cleared on every resume, so later resumes do not cancel again.
        mIsOnResume = false;
    }

    /**
     * Brings back the service and close panels and hides both authentication panels.
     */
    private void handlePinCancle() {
        mCloseLayout.setVisibility(View.VISIBLE);
        mServiceLayout.setVisibility(View.VISIBLE);
        mPinLayout.setVisibility(View.GONE);
        mFingerLayout.setVisibility(View.GONE);
    }

    private void handlePinSure() {
        mPinText.getText().toString();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);         /*隐藏输入法*/
        imm.hideSoftInputFromWindow(mGpv_normal.getWindowToken(), 0);     //强制隐藏键盘
        Log.e("xqm", "pin entered");

        // An empty PIN shows a prompt, and no network shows an error; only a non-empty PIN with a
        // connection is sent, with flag 1.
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
     * The flag tells what kind of credential pin holds: 1 for a PIN (including a refresh with the
     * stored PIN), 2 for a gesture password, 3 for the device id after a fingerprint match.
     */
    private void executeControl(String pin, int flag) {
        mBarView.setText("正在执行操作：" + mBarText);
        mPinLayout.setVisibility(View.GONE);
        mFingerLayout.setVisibility(View.GONE);
        mBarLayout.setVisibility(View.VISIBLE);
        // The label and type must reach the singleton before the request, which uses them while it
        // shows progress.
        SirunAppAplication.getInstance().setCurState(mBarText, mExecuteType);
        SirunAppAplication.getInstance().setShowView(mBarView, mBarPercentView, mControlBar, mBarSureView);
        SirunAppAplication.getInstance().sendAuthenticateRequest(flag, pin);
    }

    private void initFingerParams() {
        // A new signal each session, because a cancelled CancellationSignal stays cancelled.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = new FingerprintManager.AuthenticationCallback() {
            // Errors and help messages are ignored, so the fingerprint panel stays open until the
            // user cancels.
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                mFingerStateView.setVisibility(View.VISIBLE);
                mFingerStateView.setText("指纹匹配成功！");
                mFingerStateView.setTextColor(getResources().getColor(R.color.sirun_b22));
                // Stops listening before sending, so no further callbacks arrive from this
                // session.
                stopListening();
                executeControl(mDeviceId, 3);

            }

            @Override
            public void onAuthenticationFailed() {
                // A non-matching finger only updates the message; listening goes on for another
                // try.
                mFingerStateView.setVisibility(View.VISIBLE);
                mFingerStateView.setText("验证识别！请重新匹配");
                mFingerStateView.setTextColor(getResources().getColor(R.color.coal_b16));
            }
        };
    }

    /**
     * 启动指纹验证
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Without the fingerprint permission a message is shown and no listening starts.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            showMsg("没有指纹识别权限");
            return;
        }

        manager.authenticate(cryptoObject, mCancellationSignal, 0, mSelfCancelled, null);
    }

    /**
     * 停止指纹验证
     */
    public void stopListening() {
        // Cancels the session and drops the signal, so a later call does nothing until
        // initFingerParams makes a new one.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }


    /**
     * Leaves the mode grid and returns to the close/open controls.
     */
    private void handleAirBack() {
        mAirLayout.setVisibility(View.GONE);
        mControlLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // Closing the popup, cancelling the PIN or confirming the progress bar all end the
            // screen.
            case R.id.control_service_close_imageview: {//关闭
                finish();
                break;
            }
            case R.id.control_pin_canlce: {
                finish();
                break;
            }
            case R.id.txt_cancle: {
                SoftKeyboardUtil.hideInputKeyboard(mActivity, passwordView);
                finish();
                break;
            }
            case R.id.control_pin_sure: {
                handlePinSure();
                break;
            }
            case R.id.control_service_bar_sure: {
                finish();
                break;
            }
            // Cancelling the fingerprint stops listening and returns to the service panels instead
            // of leaving the screen.
            case R.id.control_finger_check_button: {
                stopListening();
                handlePinCancle();
                break;
            }
            case R.id.control_serivce_air_back: {
                handleAirBack();
                break;
            }

            case R.id.control_service_close: {
                // Closing under config 10006 is allowed only if config 10026 is selected (value 1)
                // in the singleton's service list. If 10026 is absent, closing is allowed, and if
                // it appears more than once, the last entry decides.
                if (mVehicleServiceDomain != null && mVehicleServiceDomain.getServiceConfigCode() == 10006) {
                    boolean isRemoteClose = true;
                    for (int index = 0; index < SirunAppAplication.getInstance().getmAllServiceDomains().size(); index++) {
                        VehicleServiceDomain vehicleServiceDomain = (VehicleServiceDomain) SirunAppAplication.getInstance().getmAllServiceDomains().get(index);
                        if (vehicleServiceDomain.getServiceConfigCode() == 10026) {
                            isRemoteClose = vehicleServiceDomain.getServiceSelected() == 1;
                        }
                    }

                    if (isRemoteClose) {
                        handleControlClick(1);
                    } else {
                        showMsg("该配置不支持远程关闭后备箱功能");
                    }
                } else {
                    handleControlClick(1);
                }
                break;
            }
            case R.id.control_service_open: {
                handleControlClick(2);
                break;
            }
            // The bottom icon only closes this screen.
            case R.id.img_ac_bottom: {
                finish();
                break;
            }
            // The top, left and right icons store modes "1", "2" and "3" in the singleton, open
            // ControlCarActivity with "accsopen", and finish this screen.
            case R.id.img_ac_top: {
                SirunAppAplication.getInstance().setmAirMode("1");
                Intent intent = new Intent(getApplicationContext(), ControlCarActivity.class);
                intent.putExtra("isRefresh", false);
                intent.putExtra("controltype", "accsopen");
                startActivity(intent);
                finish();
                break;
            }
            case R.id.img_ac_left: {
                SirunAppAplication.getInstance().setmAirMode("2");
                    Intent intent = new Intent(getApplicationContext(), ControlCarActivity.class);
                    intent.putExtra("isRefresh", false);
                    intent.putExtra("controltype", "accsopen");
                    startActivity(intent);
                    finish();
                break;
            }
            case R.id.img_ac_right: {
                SirunAppAplication.getInstance().setmAirMode("3");
                Intent intent = new Intent(getApplicationContext(), ControlCarActivity.class);
                intent.putExtra("isRefresh", false);
                intent.putExtra("controltype", "accsopen");
                startActivity(intent);
                finish();
                break;
            }
            // Close opens ControlCarActivity with "accsclose" and does not change the stored mode.
            case R.id.img_ac_close: {//关闭
                Intent intent = new Intent(getApplicationContext(), ControlCarActivity.class);
                intent.putExtra("isRefresh", false);
                intent.putExtra("controltype", "accsclose");
                startActivity(intent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * EasyPermissions calls this method again after the request code is granted, which opens the
     * fingerprint panel.
     */
    @AfterPermissionGranted(APP_PERMISSION)
    private void requestLocationPermision() {

        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "为了保证应用功能正常，需要访问手机权限", APP_PERMISSION, perms);
        } else {
            showFigerDialog();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only this request code, with its single requested permission, opens the fingerprint
        // panel; anything else shows the permission message.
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


    /**
     * Passes the system result to EasyPermissions so the granted and denied callbacks above run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void passwordChange(String changeText) {
        Log.e("xqm", "changeText");
    }

    @Override
    public void passwordComplete() {

        Log.e("xqm", "passwordComplete");

    }

    /**
     * The enter key submits whatever was typed, complete or not; handlePinSure rejects an empty
     * value.
     */
    @Override
    public void keyEnterPress(String password, boolean isComplete) {
        Log.e("xqm", "isComplete = " + isComplete);
        strPin = password;
        handlePinSure();
    }

    private void showSoftInputFromWindow(PasswordView editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    //监听车辆数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notificationDataChange(VehicleStatusDomain vehicleStatusDomain) {

        mStatusDomain = vehicleStatusDomain;
        //空调
        if (mStatusDomain.getHeater() != null && !TextUtils.isEmpty(mStatusDomain.getHeater().getStatus())) {
            if (mStatusDomain.getHeater().getStatus().equals("true") || mStatusDomain.getHeater().getStatus().equals("1")) {
                mStatusView.setText("开启");
            } else {
                mStatusView.setText("关闭");

            }
        } else {
            mStatusView.setText("关闭");

        }
        mTimeView.setText("更新于：" + mStatusDomain.getTime());
        SirunAppAplication.getInstance().setShowView(mBarView, mBarPercentView, mControlBar, mBarSureView);

        // Unlike initView, every branch sets all three icons, so at most one shows as active and
        // the others are reset.
        mAirMode = mStatusDomain.getAirMode();
        if (mAirMode.equals("3")) {
            mImg_ac_right.setBackgroundResource(R.mipmap.ic_ac_heat_open);
            mImg_ac_left.setBackgroundResource(R.mipmap.ic_dy_make_cool);
            mImg_ac_top.setBackgroundResource(R.mipmap.ic_dy_cs_close);

        } else if (mAirMode.equals("2")) {
            mImg_ac_right.setBackgroundResource(R.mipmap.ic_dy_make_heart);
            mImg_ac_left.setBackgroundResource(R.mipmap.ic_dy_make_cool_open);
            mImg_ac_top.setBackgroundResource(R.mipmap.ic_dy_cs_close);
        } else if (mAirMode.equals("1")) {
            mImg_ac_right.setBackgroundResource(R.mipmap.ic_dy_make_heart);
            mImg_ac_left.setBackgroundResource(R.mipmap.ic_dy_make_cool);
            mImg_ac_top.setBackgroundResource(R.mipmap.ic_ac_cs);
        } else {
            mImg_ac_right.setBackgroundResource(R.mipmap.ic_dy_make_heart);
            mImg_ac_left.setBackgroundResource(R.mipmap.ic_dy_make_cool);
            mImg_ac_top.setBackgroundResource(R.mipmap.ic_dy_cs_close);
        }
    }
}
