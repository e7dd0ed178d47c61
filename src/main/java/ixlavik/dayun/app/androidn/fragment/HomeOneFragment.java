/*
 * Drives the vehicle home tab: it fetches user, vehicle, position, remaining-data and last-trip
 * information over HTTP, turns the car's coordinates into a street address, and redraws the status
 * widgets whenever the application object reports new vehicle data. Between onResume and onStop a
 * Handler asks the application for fresh vehicle status every five seconds, and the application
 * then calls notificationDataChange to repaint doors, trunk, air conditioning, windows and
 * charging. Bluetooth-key progress arrives as EventBus events in refreshByBus, which maps login,
 * bind and connect codes onto bleStatusTag so that setBleStatusImg can draw the matching icon or
 * spinner. A horn command runs as a chain: credential input, an authenticate request that returns
 * a token, then a honk-and-blink request carrying that token. Much of the state lives in static
 * flags on the application class and BleConfig, which other screens also read and write.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CommonWebActivity;
import ixlavik.dayun.app.androidn.activity.ControlCarActivity;
import ixlavik.dayun.app.androidn.activity.ControlPhotoActivity;
import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.activity.OwnFlowBuyActivity;
import ixlavik.dayun.app.androidn.base.BaseFragment;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;
import ixlavik.dayun.app.androidn.bean.rx.RxRefreshAuthStatusType;
import ixlavik.dayun.app.androidn.bean.rx.RxSwitchTabType;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.CarPositionDomain;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain3;
import ixlavik.dayun.app.androidn.domian.FlowHaveDomain;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.interfaces.IDialogCallback;
import ixlavik.dayun.app.androidn.listener.CommonApiCallback;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.activity.BleCreateHelpStep1Activity;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppMobileBleCloseType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppStatusType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxStartScanType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkBindType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkConnectType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkLoginType;
import ixlavik.dayun.app.androidn.module.ble.util.BleModuleUtil;
import ixlavik.dayun.app.androidn.module.ble.util.BleUtil;
import ixlavik.dayun.app.androidn.module.ble.util.FileUtil;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.AuthUtil;
import ixlavik.dayun.app.androidn.utils.AwLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.DataUtil;
import ixlavik.dayun.app.androidn.utils.EquipmentInfoUtils;
import ixlavik.dayun.app.androidn.utils.LoginUtil;
import ixlavik.dayun.app.androidn.utils.MapUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SharedPreferencesUtils;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeOneFragment extends BaseFragment implements View.OnClickListener, SirunAppAplication.NotificationVehicleListener
        , SirunAppAplication.NotificationUserInfoListener, SirunAppAplication.NotificationTripInfoListener, EasyPermissions.PermissionCallbacks, GeocodeSearch.OnGeocodeSearchListener {


    //定位
    private GeocodeSearch geocodeSearch;
    //车辆位置
    private String addressName = "未知";
    /**
     * Set from the last successful position response; its latitude and longitude are what
     * getAddress reverse-geocodes into the address label.
     */
    private CarPositionDomain mCarPositionDomain;
    //车辆状态信息
    private VehicleStatusDomain mVehicleStatusDomain;
    /**
     * Filled by sendRequest from the application's cached user and vehicle objects; the HTTP calls
     * in this class read their ids from PrefHelper instead.
     */
    private String mUserId, mVin;
    /**
     * The first circle shows remaining range (distance to empty), the second shows remaining data
     * in MB, and the third shows state of charge as a percentage.
     */
    private TextView mCircleView1, mCircleView2, mCircleView3;
    /**
     * Built anew by each showFingerDialog call, so it always refers to the most recent fingerprint
     * or PIN dialog; the dialog buttons and a fingerprint match close it through this reference.
     */
    private Dialog mBeerDialog;
    private TextView mBeerView;
    /**
     * Created in initData; the authenticate-then-honk chain shows it at the start and each ending
     * branch of that chain cancels it, and the refresh button hands it to the application's status
     * request.
     */
    private Dialog mLoadingDialog;
    //用于控车界面显示
    private UserInfo userInfo;
    /**
     * Holds the application's vehicle object as copied by sendRequest, which uses its series and
     * photo-support flag to pick images and button visibility.
     */
    private UserVehicleInfo vehicleInfo;
    //指纹
    private TextView mFingerStateView, mFingerCancleView;
    /**
     * Read from EquipmentInfoUtils when the fingerprint dialog opens and sent as the credential
     * for authentication type 3 after a fingerprint match.
     */
    private String mDeviceId;
    //pin
    private TextView mPinCancleView, mPinSureView;
    private TextView mCarDoorView, mCarWinView, mCarSkyView, mCarTrunkView;
    private ImageView mDoorView, mWinView, mSkyView, mTrunkView;
    private TextView mTxt_car_address_show, mTxt_buy_flow;
    private LinearLayout mLine_car_address;
    private TextView mTxtCarStatusEngine, mTxt_control_phote, txt_bottom;
    private ImageView mRefreshStatus;
    private TextView mCarKmView, mCarTimeView;

    /**
     * Last parsed remaining-data response; onClick hands its surplus value to the purchase screen
     * and falls back to "0" when this object or its value is null.
     */
    FlowHaveDomain flowHaveDomain;

    private LinearLayout line_to_control, line_to_control_two;
    private ImageView img_banner;
    private ImageView ivTopIcon;
    private TextView tvMileageHint1;
    private TextView tvMileageHint2;
    private TextView tvChargeHint;
    private ImageView ivChargeHint;
    private FrameLayout fl_flow;
    private ImageView iv_flowIcon;
    private TextView tv_flowTxt;

    /**
     * Created by initFingerParams and handed to FingerprintManager.authenticate; stopListening
     * cancels it and sets it to null, so each new listen needs a fresh one.
     */
    private CancellationSignal mCancellationSignal;
    private FingerprintManager manager;
    private FingerprintManager.AuthenticationCallback mSelfCancelled;
    private static final int APP_PERMISSION = 1000;

    /**
     * Preference key under which the charging flag is saved and read back through
     * SharedPreferencesUtils.
     */
    private final String FLAG_CHARGE = "FLAG_CHARGE";

    /** 蓝牙模块相关start */
    private ImageView mIvBleStatus;
    /**
     * Bluetooth key display state: 1 means no key created yet, 2 disconnected, 3 connected and 4
     * connecting; it starts at 1, and both the status icon's click handler and setBleStatusImg
     * branch on it.
     */
    private int bleStatusTag = 1;
    private ImageView mIvBleScannerAnim;
    private LinearLayout mLlBleStatus;
    /** 蓝牙模块相关end */

    private boolean isDalayRefreshSimInfo = false;

    @Override
    protected int getLayoutId() {
        return R.layout.sirun_home_one_layout;
    }

    /**
     * Main-thread EventBus subscriber; it calls the base class first, then reacts by the concrete
     * event class, and only one branch runs for each event.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshByBus(RxBaseType rxBaseType) {
        super.refreshByBus(rxBaseType);
        // No request is made here; it only raises the static flag that setUserVisibleHint checks,
        // and events coming from the web auth page also ask for the SIM query to wait three
        // seconds.
        if (rxBaseType instanceof RxRefreshAuthStatusType) {
            RxRefreshAuthStatusType rxRefreshAuthStatusType = (RxRefreshAuthStatusType) rxBaseType;
            if (rxRefreshAuthStatusType.isFromH5Auth()) {
                isDalayRefreshSimInfo = true;
            } else {
                isDalayRefreshSimInfo = false;
            }
            SirunAppAplication.isNeedRefreshAuthStatus = true;
        } else if (rxBaseType instanceof RxStartScanType) {
            startImgAnim();
        } else if (rxBaseType instanceof RxBleSdkLoginType) {
            RxBleSdkLoginType rxBleSdkLoginType = (RxBleSdkLoginType) rxBaseType;
            // Each login result is appended to a log file before it is handled; a write failure is
            // printed and the handling goes on.
            try {
                FileUtil.writeFile("登录回调code: " + rxBleSdkLoginType.getCode() + " ,msg: " + rxBleSdkLoginType.getMsg() + " ,本地连接状态: " + BleConfig.isAlreadyConnected());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AwLog.d("BLESDKNEW RxBleSdkLoginType code: " + rxBleSdkLoginType.getCode() + " ,msg: " + rxBleSdkLoginType.getMsg());
            switch (rxBleSdkLoginType.getCode()) {
                // Codes 0, 7, 505 and 506 hide both Bluetooth views and show a dialog with cancel
                // and re-login buttons; any live connection is dropped so no stale session
                // outlives the failed login.
                case 0:
                case 7:
                case 505:
                case 506:
                    mIvBleStatus.setVisibility(View.GONE);
                    mLlBleStatus.setVisibility(View.GONE);
                    BleUtil.showBleDialog(getActivity(), null, "蓝牙登录异常\n" + rxBleSdkLoginType.getMsg(), "取消", "重新登录", new IDialogCallback() {
                        @Override
                        public void onClickRight() {
                            LoginUtil.toLogin(false);
                        }

                        @Override
                        public void onClickLeft() {
                        }
                    });
                    if (BleConfig.isAlreadyConnected()) {
                        BleModuleUtil.getInstance().bleModuleDisConnect();
                    }
                    break;
                // Codes 1, 2 and 507 are handled like the group above, except that the dialog gets
                // only a confirm button (the left label is null) and that button also leads to
                // re-login.
                case 1:
                case 2:
                case 507:
                    mIvBleStatus.setVisibility(View.GONE);
                    mLlBleStatus.setVisibility(View.GONE);
                    BleUtil.showBleDialog(getActivity(), null, "蓝牙登录异常\n" + rxBleSdkLoginType.getMsg(), null, "确认", new IDialogCallback() {
                        @Override
                        public void onClickRight() {
                            LoginUtil.toLogin(false);
                        }

                        @Override
                        public void onClickLeft() {
                        }
                    });
                    if (BleConfig.isAlreadyConnected()) {
                        BleModuleUtil.getInstance().bleModuleDisConnect();
                    }
                    break;
                // Codes 3 and 5 mean the login succeeded with a car bound: the key counts as
                // created, the disconnected icon shows (tag 2), status 1 is posted as a sticky
                // event for subscribers that register later, the loop listener starts, and a
                // connect request is scheduled.
                case 3: //登录成功并绑定车辆
                case 5: //登录成功并绑定车辆
                    mIvBleStatus.setVisibility(View.VISIBLE);
                    BleConfig.isAlreadyCreateDevcie = true;
                    bleStatusTag = 2;
                    setBleStatusImg();
                    EventBus.getDefault().postSticky(new RxBleAppStatusType(1));
                    BleModuleUtil.getInstance().startBleLoopListener();
                    try {
                        FileUtil.writeFile("登录成功且绑定车辆, 去发起蓝牙连接请求");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The flag is raised before the delayed connect request so that the connect
                    // attempt sees it set.
                    BleConfig.isFirstTimeoutInner = true;
                    Handler handler = new Handler();
                    // The connect request waits one second on a Handler made on the main thread,
                    // because this subscriber runs on the main thread.
                    handler.postDelayed(() -> BleModuleUtil.getInstance().bleModuleRequestConnect(0), 1000);
                    break;
                // Code 8 reaches the same bound state as codes 3 and 5, but it tears down any
                // existing connection and starts an offline login instead of a connect request.
                case 8: //登录成功且绑定车辆, 但平台蓝牙数据异常, 进行离线登录
                    mIvBleStatus.setVisibility(View.VISIBLE);
                    BleConfig.isAlreadyCreateDevcie = true;
                    bleStatusTag = 2;
                    setBleStatusImg();
                    EventBus.getDefault().postSticky(new RxBleAppStatusType(1));
                    BleModuleUtil.getInstance().startBleLoopListener();
                    if (BleConfig.isAlreadyConnected()) {
                        BleModuleUtil.getInstance().bleModuleDisConnect();
                    }
                    try {
                        FileUtil.writeFile("登录成功且绑定车辆, 但蓝牙平台数据异常, 进行离线登录");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BleModuleUtil.getInstance().bleModuleOfflineLogin();
                    break;
                // Codes 4 and 6 mean no key exists: the created flag is cleared, the create icon
                // shows (tag 1), status 0 is posted sticky, and any existing connection is
                // dropped.
                case 4:
                case 6:
                    mIvBleStatus.setVisibility(View.VISIBLE);
                    BleConfig.isAlreadyCreateDevcie = false;
                    bleStatusTag = 1;
                    setBleStatusImg();
                    EventBus.getDefault().postSticky(new RxBleAppStatusType(0));
                    if (BleConfig.isAlreadyConnected()) {
                        BleModuleUtil.getInstance().bleModuleDisConnect();
                    }
                    break;
                default:
                    break;
            }
        } else if (rxBaseType instanceof RxBleSdkBindType) {
            // Only bind code 1 is acted on; each other code is written to the log file and
            // otherwise ignored.
            RxBleSdkBindType rxBleSdkBindType = (RxBleSdkBindType) rxBaseType;
            FileUtil.writeFile("蓝牙钥匙创建回调code=========" + rxBleSdkBindType.getCode());
            if (rxBleSdkBindType.getCode() == 1) {
                FileUtil.writeFile("蓝牙钥匙创建成功=========");
                // The bind and handle-connect flags are cleared and the first-timeout flag is
                // raised so the next login and connect cycle starts from a known state;
                // loginBleModule then sets the timeout flag again after its reset.
                BleConfig.isAlreadyCreateDevcie = true;
                BleConfig.isBindDeviceOperate = false;
                BleConfig.isFirstTimeoutInner = true; //创建设备后置位操作也需要重置
                BleConfig.isHandleConnectBle = false;
                bleStatusTag = 2;
                setBleStatusImg();
                BleUtil.postBottomHintMsg(true, "蓝牙钥匙创建成功");

                //绑定设备成功, 立即进行蓝牙登录
                loginBleModule();
            }
        } else if (rxBaseType instanceof RxBleSdkConnectType) {
            // Code 8 is checked before the created-device guard, so it always stops the spinner
            // and shows the disconnected icon; every later code is ignored until a key exists.
            RxBleSdkConnectType rxBleSdkConnectType = (RxBleSdkConnectType) rxBaseType;
            FileUtil.writeFile("===刷新动画, 接收code: " + rxBleSdkConnectType.getCode());
            FileUtil.writeFile("===刷新动画, 是否已绑定设备: " + BleConfig.isAlreadyCreateDevcie);
            FileUtil.writeFile("===监听回调状态: " + BleConfig.lastConnectStatus);
            AwLog.d("===刷新动画, 接收code: " + rxBleSdkConnectType.getCode() + " \n===刷新动画, 是否已绑定设备: " + BleConfig.isAlreadyCreateDevcie + " \n===监听回调状态: " + BleConfig.lastConnectStatus);
            if (rxBleSdkConnectType.getCode() == 8) { //停止转圈动画, 显示为断开蓝牙图标
                BleConfig.isFirstTimeoutInner = false;
                bleStatusTag = 2;
                setBleStatusImg();
                return;
            } else if (!BleConfig.isAlreadyCreateDevcie) { //未绑定设备, 不处理连接状态
                return;
            }
            // For example, code 10000 with a created key sets tag 4, but the spinner appears only
            // if BleConfig.isHandleConnectBle is true and no spinner is already playing; 10002
            // also clears the first-timeout flag.
            switch (rxBleSdkConnectType.getCode()) {
                case 10000: //显示转圈动画
                    bleStatusTag = 4;
                    setBleStatusImg();
                    break;
                case 10001: //显示为断开蓝牙图标
                case 10003: //显示为断开蓝牙图标
                    bleStatusTag = 2;
                    setBleStatusImg();
                    break;
                case 10002: //显示为已连接蓝牙图标
                    BleConfig.isFirstTimeoutInner = false;
                    bleStatusTag = 3;
                    setBleStatusImg();
                    break;
                default:
                    break;
            }
        } else if (rxBaseType instanceof RxBleAppMobileBleCloseType) {
            // When the phone's Bluetooth is turned off, the spinner is removed and the plain
            // status icon is shown again.
            stopImgAnim();
        }
    }

    /**
     * Each time this tab becomes visible, it registers itself for vehicle, user and trip
     * notifications, rebuilds the geocoder with this fragment as its listener, and fires four data
     * requests; the SIM query runs only while the static refresh flag is raised.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            SirunAppAplication.getInstance().setNotificationVehicleListener(this);
            SirunAppAplication.getInstance().setNotificationUserInofListener(this);
            SirunAppAplication.getInstance().setNotificationTripInofListener(this);

            geocodeSearch = new GeocodeSearch(getActivity());
            geocodeSearch.setOnGeocodeSearchListener(this);

            getUserInfoRequest();
            sendCarPositionRequest();
            getOwnFlowRequest();
            sendTripLastRequest();

            if (SirunAppAplication.isNeedRefreshAuthStatus) {
                // Example: after an auth event from the web page, the SIM query starts 3000 ms
                // later; the loading dialog is cancelled right after the asynchronous query
                // starts, not when its answer arrives.
                if (isDalayRefreshSimInfo) {
                    mLoadingDialog.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSimInfo();
                            mLoadingDialog.cancel();
                        }
                    }, 3000);
                } else {
                    getSimInfo();
                }
            } else {
                AwLog.d("getSim. 首页不需要刷新认证状态");
            }

        }
    }

    /**
     * A pending gesture-password check is turned into authentication type 2 with the stored
     * pattern, and the flag is cleared so the same gesture is sent only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SirunAppAplication.getInstance().ismIsGesture()) {
            sendAuthenticateRequest(2, SirunAppAplication.getInstance().getmUserInfo().getSquaredPwd());
            SirunAppAplication.getInstance().setmIsGesture(false);
        }
        // Any queued status poll is removed before a new one is posted, so calling onResume again
        // never starts a second five-second loop.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);
    }

    private void loopCheckService() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkService();
            }
        }, 1000 * 60);
    }

    private void checkService() {
        AwLog.d("SDK蓝牙服务是否运行: " + CommonUtils.isServiceWork(getActivity(), "com.dorvavel.service.BluetoothService"));
        AwLog.d("SDK蓝牙扫描服务是否运行: " + CommonUtils.isServiceWork(getActivity(), "com.dorvavel.service.ScanService"));
        FileUtil.writeFile("SDK蓝牙服务是否运行: " + CommonUtils.isServiceWork(getActivity(), "com.dorvavel.service.BluetoothService"));
        FileUtil.writeFile("SDK蓝牙扫描服务是否运行: " + CommonUtils.isServiceWork(getActivity(), "com.dorvavel.service.ScanService"));
        loopCheckService();
    }

    /**
     * Stopping the fragment removes the pending poll, and with it the self-reposting loop, until
     * onResume posts it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);
    }

    /**
     * Binds the layout's views and sends seven of them to this fragment's onClick; both Bluetooth
     * views start hidden, which is the state handleBleLogin requires before it runs the Bluetooth
     * init and login.
     */
    @Override
    protected void initView() {

        /** 蓝牙模块相关start */
        mLlBleStatus = (LinearLayout) view.findViewById(R.id.ll_bleStatus);
        mIvBleScannerAnim = (ImageView) view.findViewById(R.id.iv_bleScannerAnim);
        mIvBleStatus = (ImageView) view.findViewById(R.id.iv_bleStatus);
        /** 蓝牙模块相关end */

        mCarKmView = (TextView) view.findViewById(R.id.home_car_km);
        mCarTimeView = (TextView) view.findViewById(R.id.home_car_time);
        //底部
        mCarDoorView = (TextView) view.findViewById(R.id.home_car_door_view);
        mCarWinView = (TextView) view.findViewById(R.id.home_car_win_view);
        mCarSkyView = (TextView) view.findViewById(R.id.home_car_sky_view);
        mCarTrunkView = (TextView) view.findViewById(R.id.home_car_trunk_view);
        //图片
        mDoorView = (ImageView) view.findViewById(R.id.home_car_door_imageview);
        mWinView = (ImageView) view.findViewById(R.id.home_car_win_imageview);
        mSkyView = (ImageView) view.findViewById(R.id.home_car_sky_imageview);
        mTrunkView = (ImageView) view.findViewById(R.id.home_car_trunk_imageview);
        mBeerView = (TextView) view.findViewById(R.id.home_car_blow);

        mCircleView1 = (TextView) view.findViewById(R.id.home_circle_value1);
        mCircleView2 = (TextView) view.findViewById(R.id.home_circle_value2);
        mCircleView3 = (TextView) view.findViewById(R.id.home_circle_value3);

        mTxt_car_address_show = view.findViewById(R.id.txt_car_address_show);
        mTxt_buy_flow = view.findViewById(R.id.txt_buy_flow);
        mLine_car_address = view.findViewById(R.id.line_car_address);
        mTxtCarStatusEngine = view.findViewById(R.id.txt_car_status_engine);
        mTxt_control_phote = view.findViewById(R.id.txt_control_phote);
        txt_bottom = view.findViewById(R.id.txt_bottom);
        mRefreshStatus = view.findViewById(R.id.img_refresh);
        line_to_control = view.findViewById(R.id.line_to_control);
        line_to_control_two = view.findViewById(R.id.line_to_control_two);
        img_banner = view.findViewById(R.id.img_banner);
        ivTopIcon = view.findViewById(R.id.ivTopIcon);

        //充电
        tvMileageHint1 = view.findViewById(R.id.tvMileageHint1);
        tvMileageHint2 = view.findViewById(R.id.tvMileageHint2);
        tvChargeHint = view.findViewById(R.id.tvChargeHint);
        ivChargeHint = view.findViewById(R.id.ivChargeHint);

        tv_flowTxt = view.findViewById(R.id.tv_flowTxt);
        iv_flowIcon = view.findViewById(R.id.iv_flowIcon);
        fl_flow = view.findViewById(R.id.fl_flow);

        line_to_control.setOnClickListener(this);
        line_to_control_two.setOnClickListener(this);
        mRefreshStatus.setOnClickListener(this);
        mTxt_control_phote.setOnClickListener(this);
        mLine_car_address.setOnClickListener(this);
        mTxt_buy_flow.setOnClickListener(this);
        mBeerView.setOnClickListener(this);

        mIvBleStatus.setVisibility(View.GONE);
        mLlBleStatus.setVisibility(View.GONE);
        mIvBleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 1 opens the first step of key creation; tags 2 to 4 switch to the
                // car-control tab, and any other tag does nothing.
                switch (bleStatusTag) {
                    case 1: //蓝牙未创建
                        //跳转蓝牙创建步骤界面
                        startActivity(new Intent(getActivity(), BleCreateHelpStep1Activity.class));
                        break;
                    case 2:
                    case 3:
                    case 4: //蓝牙连接中
                        //跳转到车控界面
                        SirunAppAplication.getInstance().currentTabIndex = 3;
                        EventBus.getDefault().postSticky(new RxSwitchTabType(3));
                        break;
                }
            }
        });
        // While the connecting spinner is shown, tapping it always goes to the car-control tab,
        // whatever the tag.
        mLlBleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到车控界面
                SirunAppAplication.getInstance().currentTabIndex = 3;
                EventBus.getDefault().postSticky(new RxSwitchTabType(3));
            }
        });
    }

    /**
     * Runs the first load: it builds the loading dialog and geocoder, asks the application for
     * vehicle status, requests position, data, trip and user info, and then tries the one-time
     * Bluetooth init and login.
     */
    @Override
    protected void initData() {

        // Clears the application's static logout-notify flag each time this fragment loads its
        // data.
        SirunAppAplication.isLogoutNotify = false;
        //加载对话框
        mLoadingDialog = CommonUtils.createLoadingDialog(getActivity(), "请稍等.....");
        //逆地理编码
        geocodeSearch = new GeocodeSearch(getActivity());
        geocodeSearch.setOnGeocodeSearchListener(this);
        //设置车辆状态
        SirunAppAplication.getInstance().sendVehicleStatusRequest(null);
        sendCarPositionRequest();

        getOwnFlowRequest();
        sendTripLastRequest();
        //用于控车使用
        getUserInfoRequest();
        /** 蓝牙模块相关start */
        handleBleLogin();
        /** 蓝牙模块相关end */
    }

    /**
     * Resets BleConfig's booleans before the SDK login; the first-timeout flag is set after the
     * reset so it ends up true whatever the reset did, and the login uses the stored check code.
     */
    private void loginBleModule() {
        AwLog.d("BLESDK 蓝牙登录 loginBleModule ===");
        BleConfig.resetBleBoolean();
        BleConfig.isFirstTimeoutInner = true;
        BleModuleUtil.getInstance().bleModuleLogin(PrefHelper.getCheckCode());
    }

    /**
     * Per-instance guard, so a fragment that already ran the Bluetooth init and login skips it on
     * later calls.
     */
    private boolean isAlreadyInitAndLoginBle = false;
    /**
     * Starts Bluetooth only when this instance has not done so, no connection is live, and both
     * Bluetooth views are still hidden as initView left them; for a car that is not a Bluetooth
     * car, the views stay hidden.
     */
    private void handleBleLogin() {
        if (isAlreadyInitAndLoginBle) {
            FileUtil.writeFile("===已执行蓝牙初始化级登录, 不再重新执行===");
            return;
        }
        if (BleConfig.isAlreadyConnected()) {
            FileUtil.writeFile("===蓝牙已连接成功, 不再重新执行蓝牙登录===");
            return;
        }
        // A login result that showed the status icon makes this check fail, so a later call never
        // starts a second init.
        if (mLlBleStatus.getVisibility() == View.GONE && mIvBleStatus.getVisibility() == View.GONE) {
            AwLog.d("BLESDK 准备执行蓝牙初始化登录操作");
            FileUtil.writeFile("===准备执行蓝牙初始化登录操作===");
            if (BleUtil.isBleCar()) {
                BleModuleUtil.getInstance().bleModuleInit();
                loginBleModule();

                // The guard is set only on the Bluetooth-car path, so a non-Bluetooth car can try
                // again on a later call.
                isAlreadyInitAndLoginBle = true;
            } else {
                mIvBleStatus.setVisibility(View.GONE);
                mLlBleStatus.setVisibility(View.GONE);
            }
        } else {
            AwLog.d("BLESDK 不执行蓝牙初始化登录操作");
        }
    }

    /**
     * Turns bleStatusTag into an icon or the spinner; tags 1, 2 and 4 clear the shown-message
     * flags so those messages can appear again, tag 3 leaves them set, and any unknown tag changes
     * nothing.
     */
    private void setBleStatusImg() {
        switch (bleStatusTag) {
            case 1:
                BleConfig.isAlreadyShowBleSuccessMsg = false;
                BleConfig.isAlreadyShowBleConnectByOtherDevice = false;
                stopImgAnim();
                mIvBleStatus.setImageResource(R.mipmap.icon_ble_create);
                break;
            case 2:
                BleConfig.isAlreadyShowBleSuccessMsg = false;
                BleConfig.isAlreadyShowBleConnectByOtherDevice = false;
                stopImgAnim();
                mIvBleStatus.setImageResource(R.mipmap.icon_ble_unconnect);
                break;
            case 3:
                stopImgAnim();
                mIvBleStatus.setImageResource(R.mipmap.icon_ble_connected);
                break;
            case 4:
                BleConfig.isAlreadyShowBleSuccessMsg = false;
                BleConfig.isAlreadyShowBleConnectByOtherDevice = false;
                startImgAnim();
                break;
        }
    }

    /**
     * 蓝牙连接中动画
     */
    private void startImgAnim() {
        if (!BleConfig.isHandleConnectBle) {//不满足连接蓝牙的条件, 返回
            return;
        }
        if (BleConfig.isBleScanningAnim) {//正在播放动画, 返回
            return;
        }
        mIvBleStatus.setVisibility(View.GONE);
        mLlBleStatus.setVisibility(View.VISIBLE);
        Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.loading_animation);
        mIvBleScannerAnim.startAnimation(operatingAnim);

        BleConfig.isBleScanningAnim = true;
    }

    /**
     * 停止转圈动画
     */
    private void stopImgAnim() {
        mIvBleStatus.setVisibility(View.VISIBLE);
        mLlBleStatus.setVisibility(View.GONE);
        if (mIvBleScannerAnim != null && mIvBleScannerAnim.getAnimation() != null) {
            mIvBleScannerAnim.clearAnimation();
        }
        BleConfig.isBleScanningAnim = false;
    }

    /**
     * Teardown cancels any fingerprint listen and clears the spinner, so BleConfig no longer
     * reports an animation as playing once this fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopListening();
        stopImgAnim();
    }

    /**
     * 根据SIM卡类型显示流量信息
     */
    private void setCarTypeView() {
        try {
            if (SirunAppAplication.isUincomCard) {
                mCircleView2.setVisibility(View.GONE);
                iv_flowIcon.setVisibility(View.VISIBLE);

                tv_flowTxt.setText("流量查询");

                fl_flow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unicomOnLineMallIntent();
                    }
                });
                tv_flowTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unicomOnLineMallIntent();
                    }
                });

            } else {
                mCircleView2.setVisibility(View.VISIBLE);
                iv_flowIcon.setVisibility(View.GONE);
                tv_flowTxt.setText("剩余流量(MB)");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 联通线上商城
     */
    private void unicomOnLineMallIntent() {
        Intent intent1 = new Intent(getActivity(), CommonWebActivity.class);
        intent1.putExtra("type", "TAG_UNICOM_ONLINE_MALL");
        intent1.putExtra("common_params", PrefHelper.getVehicleVin(SirunAppAplication.getInstance()));
        startActivity(intent1);
    }

    /**
     * Fetches SIM details and redraws the data block. Example: code 0 with a manufacturer equal to
     * the fixed carrier name sets the flag true, and the icon and link appear. Any other code
     * leaves the flag as it was but still redraws.
     */
    private void getSimInfo() {
        AuthUtil.getSimInfo(new CommonApiCallback() {
            @Override
            public void onStart() {
                AwLog.d("TAG", "getSimInfo onStart");
            }

            @Override
            public void onSuccess(String resultString) {
                AwLog.d("TAG", "getSimInfo onSuccess response: " + resultString);
                JSONObject com = (JSONObject) JSON.parse(resultString);
                int code = (Integer) com.get("code");
                if (code == 0) {
                    JSONObject data = (JSONObject) com.get("data");
                    String simManufacturer = data.getString("simManufacturer");
                    SirunAppAplication.isUincomCard = "联通".equals(simManufacturer);
                }
                setCarTypeView();
            }

            @Override
            public void onFail(String msg) {
                AwLog.d("TAG", "getSimInfo onFail msg: " + msg);
                // On failure the refresh flag is raised again so the next visible pass retries,
                // the carrier flag is cleared, and the view is redrawn 500 ms later; a network
                // error also shows a toast.
                SirunAppAplication.isNeedRefreshAuthStatus = true;
                SirunAppAplication.isUincomCard = false;

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCarTypeView();
                    }
                }, 500);
            }

            @Override
            public void onNetError() {
                AwLog.d("TAG", "getSimInfo onNetError");
                SirunAppAplication.isNeedRefreshAuthStatus = true;
                SirunAppAplication.isUincomCard = false;

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCarTypeView();
                    }
                }, 500);
                showMsg(R.string.network_error);
            }
        });
    }

    /**
     * Makes no network call: it copies the application's cached user and vehicle into fields,
     * stores the series in prefs, and picks the banner, the top image and the photo entry from the
     * vehicle data.
     */
    private void sendRequest() {
        userInfo = SirunAppAplication.getInstance().getmUserInfo();
        vehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();
        if (userInfo != null) {
            mUserId = userInfo.getUserId();
        }
        if (vehicleInfo != null) {
            mVin = vehicleInfo.getVin();
            String carSeries = vehicleInfo.getSeries();
            AwLog.d("carSeries HomeOne: " + carSeries);
            PrefHelper.setCarSeries(carSeries);
            // Two series share one image set and a third gets another; any other series, or a null
            // one, keeps whatever images the views already have.
            if ("S171".equals(carSeries) || "SC191".equals(carSeries)) {
                img_banner.setBackgroundResource(R.mipmap.ic_dy_banner);
                ivTopIcon.setBackgroundResource(R.mipmap.ic_car3_car);
            } else if ("M171".equals(carSeries)) {
                img_banner.setBackgroundResource(R.mipmap.ic_dy_car_banner);
                ivTopIcon.setBackgroundResource(R.mipmap.ic_car4_car);
            }

            if (vehicleInfo.isCarSupportPhotograph()) {
                mTxt_control_phote.setVisibility(View.VISIBLE);
            } else {
                mTxt_control_phote.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the common headers to the shared client before posting to the per-user info path; a
     * failed request is ignored, so earlier cached data stays.
     */
    public void getUserInfoRequest() {
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), getContext());
        SirunHttpClient.post("user/" + PrefHelper.getUserId(getContext()) + "/info", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                String statusStr = new String(responseBody);
                handleUserInfoResultString(statusStr);
            }

            @Override
            public void onFailure(Throwable error, String content) { // 请求失败回调函数
            }
        });

    }

    /**
     * 解析用户信息
     */
    private void handleUserInfoResultString(String resultString) {
        // Only result 1 is handled: srresult holds a JSON string that is parsed a second time, and
        // its user and vehicle objects are stored on the application and copied field by field
        // into prefs.
        JSONObject com = (JSONObject) JSON.parse(resultString);
        int result = (Integer) com.get("result");
        if (result == 1) {
            JSONObject srResult = (JSONObject) JSON.parse(com.getString("srresult"));
            UserInfo userInfo = JSONObject.parseObject(srResult.getString("user"), UserInfo.class);
            SirunAppAplication.getInstance().setmUserInfo(userInfo);
            UserVehicleInfo userVehicleInfo = JSONObject.parseObject(srResult.getString("vehicle"), UserVehicleInfo.class);
            SirunAppAplication.getInstance().setmVehicleInfo(userVehicleInfo);

            PrefHelper.setUserId(getContext(), userInfo.getUserId());
            PrefHelper.setVehicleVin(getContext(), userVehicleInfo.getVin());
            PrefHelper.setUserName(getContext(), userInfo.getUserName());
            PrefHelper.setTrueName(getContext(), userInfo.getTrueName());
            PrefHelper.setVehiclePin(getContext(), userInfo.getPin());
            PrefHelper.setSimId(getContext(), userVehicleInfo.getSimId());
            PrefHelper.setUserPass(getContext(), userInfo.getPassWord());
            PrefHelper.setFule(getContext(), userVehicleInfo.getFuel());
            PrefHelper.setPhoneNum(getContext(), userInfo.getPhoneNum());
            PrefHelper.setIdCard(getContext(), userInfo.getIdCard());

            // sendRequest runs last because it reads back the objects stored on the application
            // just above.
            sendRequest();
        }

    }

    @Override
    public void onClick(View v) {
        // One handler serves the page buttons and the buttons inside the fingerprint and PIN
        // dialogs, which showFingerDialog also sends here.
        switch (v.getId()) {
            case R.id.line_to_control:
            case R.id.line_to_control_two:
                // The host activity is cast to HomeManagerActivity, so these two entries work only
                // when the fragment sits in that activity.
                HomeManagerActivity homeManagerActivity11 = (HomeManagerActivity) getActivity();

                homeManagerActivity11.intentFragmentControl();
                break;
            case R.id.txt_buy_flow:
                Intent intent = new Intent(getActivity(), OwnFlowBuyActivity.class);
                if (flowHaveDomain != null && flowHaveDomain.getSurplusFlow() != null) {
                    intent.putExtra("flowhave", flowHaveDomain.getSurplusFlow());
                } else {
                    intent.putExtra("flowhave", "0");
                }

                startActivity(intent);
                break;
            case R.id.home_car_blow:
                Intent intent2 = new Intent(getActivity(), ControlCarActivity.class);
                intent2.putExtra("isRefresh", false);
                intent2.putExtra("controltype", "controlmd");
                startActivity(intent2);
                break;
            case R.id.setting_finger_check_button: //指纹
                mBeerDialog.cancel();
                break;
            // The PIN dialog closes before pinSure runs, so a missing PIN or a network error is
            // shown as a toast with no dialog on screen.
            case R.id.control_pin_sure: //pin
                mBeerDialog.cancel();
                pinSure();
                break;
            case R.id.control_pin_canlce: //pin
                mBeerDialog.cancel();
                break;
            case R.id.line_car_address: //定位
                // The position flag is set on the application before the fragment switch, so the
                // target screen can read it.
                SirunAppAplication.getInstance().setmIsPosition(true);
                HomeManagerActivity homeManagerActivity2 = (HomeManagerActivity) getActivity();
                homeManagerActivity2.intentFragment();
                break;
            case R.id.img_refresh:
                // The refresh button passes the loading dialog to the status request and also
                // re-queries SIM info, which updates the car-control state.
                SirunAppAplication.getInstance().sendVehicleStatusRequest(mLoadingDialog);
                getSimInfo(); // 点击刷新车辆状态时同时去获取认证状态信息，刷新车控按钮使用
                break;
            case R.id.txt_control_phote:
                Intent intent1 = new Intent(getActivity(), ControlPhotoActivity.class);
                startActivity(intent1);
                break;
        }
    }

    private void sendToCarBeer() {
        UserInfo userInfo = SirunAppAplication.getInstance().getmUserInfo();
        pinSure();
    }

    /**
     * 指纹识别和pin输入
     */
    private void showFingerDialog(int CarSeries) {
        View myView;
        LinearLayout dialogView;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (CarSeries == 3) {//指纹
            myView = inflater.inflate(R.layout.own_setting_finger_check, null);
            dialogView = (LinearLayout) myView.findViewById(R.id.figer_dialog_view);
            mFingerStateView = (TextView) myView.findViewById(R.id.setting_finger_check_state);
            mFingerCancleView = (TextView) myView.findViewById(R.id.setting_finger_check_button);
            mFingerCancleView.setOnClickListener(this);
        } else {
            myView = inflater.inflate(R.layout.home_pin_layout, null);
            dialogView = (LinearLayout) myView.findViewById(R.id.pin_dialog_view);
            mPinCancleView = (TextView) myView.findViewById(R.id.control_pin_canlce);
            mPinSureView = (TextView) myView.findViewById(R.id.control_pin_sure);
            mPinCancleView.setOnClickListener(this);
            mPinSureView.setOnClickListener(this);
        }

        mBeerDialog = new Dialog(getActivity(), R.style.finger_dialog);
        mBeerDialog.setCancelable(false);
        mBeerDialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mBeerDialog.show();
        if (CarSeries == 3) {//指纹
            // The callback and signal are built before listening, since startListening passes both
            // to the manager and stopListening may have nulled the previous signal.
            initFingerParams();
            manager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
            mDeviceId = EquipmentInfoUtils.getDeviceId(getActivity());
            startListening(null);
        }

    }

    private void initFingerParams() {
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {

            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

            }

            // A match closes the dialog, stops listening and sends the device id as authentication
            // type 3, which starts the token-then-honk chain.
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                mFingerStateView.setVisibility(View.VISIBLE);
                mFingerStateView.setText("指纹匹配成功！");
                mFingerStateView.setTextColor(getActivity().getResources().getColor(R.color.sirun_b22));
                mBeerDialog.cancel();
                stopListening();
                sendAuthenticateRequest(3, mDeviceId);
            }

            @Override
            public void onAuthenticationFailed() {
                // A failed match leaves the dialog open and shows a retry message; error and help
                // callbacks do nothing.
                mFingerStateView.setVisibility(View.VISIBLE);
                mFingerStateView.setText("验证识别！请重新匹配");
                mFingerStateView.setTextColor(getActivity().getResources().getColor(R.color.coal_b16));
            }
        };
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Without the fingerprint permission a toast is shown and no listen starts; with it, flags
        // stay 0 and the optional callback handler is null.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            showMsg("没有指纹识别权限");
            return;
        }
        manager.authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, mSelfCancelled, null);
    }

    public void stopListening() {
        // The signal is nulled after cancel, so a second call, such as from onDestroy, does
        // nothing.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private void pinSure() {
        // Reads the PIN from the userInfo field filled by sendRequest; an empty PIN shows a
        // prompt, and without a network connection only an error toast appears.
        String pin = userInfo.getPin();
        if (TextUtils.isEmpty(pin)) {
            showMsg("请输入操作码！");
            return;
        }
        if (CommonUtils.isNetworkConnection()) {
            sendAuthenticateRequest(1, pin);
        } else {
            showMsg(R.string.network_error);
        }
    }

    /**
     * Writes the shared status domain into the widgets; range text comes from distance to empty
     * whenever a battery voltage string is present, otherwise it shows "0".
     */
    private void setDatToView() {
        Log.e("xqm", "首页数据更新进来");
        String batteryStr = mVehicleStatusDomain.getBatteryVoltage();
        if (!TextUtils.isEmpty(batteryStr)) {
            float f = Float.parseFloat(batteryStr) / 10;
            new DecimalFormat(".0").format(f);
            mCircleView1.setText("" + mVehicleStatusDomain.getDistanceToEmptyBattery());
        } else {
            mCircleView1.setText("0");
        }

        //里程
        String odometer = mVehicleStatusDomain.getOdometer();
        if (!TextUtils.isEmpty(odometer)) {
            int f = Integer.parseInt(odometer) / 1000;
        }

        //电池电量
        String charge = mVehicleStatusDomain.getStateOfCharge();
        if (!TextUtils.isEmpty(charge)) {
            int f = (int) Float.parseFloat(charge);
            mCircleView3.setText(f + "%");
        } else {
            mCircleView3.setText("0%");
        }
        //车辆状态描述
        if (mVehicleStatusDomain.getStatusStr() != null) {
            mTxtCarStatusEngine.setText(mVehicleStatusDomain.getStatusStr()); //发动机
        } else {
            mTxtCarStatusEngine.setText("已熄火");
        }

        //车门
        if (mVehicleStatusDomain.getDoors() != null) {
            if (mVehicleStatusDomain.getDoors().isCarLock()) {
                mCarDoorView.setText("车锁 已打开");
                mCarDoorView.setTextColor(getResources().getColor(R.color.coal_b0));
                mDoorView.setBackgroundResource(R.mipmap.ic_car3_door_open);
            } else {
                mCarDoorView.setText("车锁 已关闭");
                mCarDoorView.setTextColor(getResources().getColor(R.color.dy_gray));
                mDoorView.setBackgroundResource(R.mipmap.ic_car3_door_close);
            }
        } else {
            mCarDoorView.setText("车锁 已关闭");
            mCarDoorView.setTextColor(getResources().getColor(R.color.dy_gray));
            mDoorView.setBackgroundResource(R.mipmap.ic_car3_door_close);
        }

        //后备箱
        if (mVehicleStatusDomain.getDoors() != null) {
            if (mVehicleStatusDomain.getDoors().isTailgateOpen()) {
                mCarTrunkView.setText("后备箱 已打开");
                mCarTrunkView.setTextColor(getResources().getColor(R.color.coal_b0));
                mTrunkView.setBackgroundResource(R.mipmap.ic_car3_trunk_open);
            } else {
                mCarTrunkView.setText("后备箱 已关闭");
                mCarTrunkView.setTextColor(getResources().getColor(R.color.dy_gray));
                mTrunkView.setBackgroundResource(R.mipmap.ic_car3_trunk_close);
            }
        } else {
            mCarTrunkView.setText("后备箱 已关闭");
            mCarTrunkView.setTextColor(getResources().getColor(R.color.dy_gray));
            mTrunkView.setBackgroundResource(R.mipmap.ic_car3_trunk_close);
        }

        //空调
        if (mVehicleStatusDomain.getHeater() != null && !TextUtils.isEmpty(mVehicleStatusDomain.getHeater().getStatus())) {
            if (mVehicleStatusDomain.getHeater().getStatus().equals("true") || mVehicleStatusDomain.getHeater().getStatus().equals("1")) {
                mCarSkyView.setText("空调 已打开");
                mCarSkyView.setTextColor(getResources().getColor(R.color.coal_b0));
                mSkyView.setBackgroundResource(R.mipmap.ic_dy_air_open);
            } else {
                mCarSkyView.setText("空调 已关闭");
                mCarSkyView.setTextColor(getResources().getColor(R.color.dy_gray));
                mSkyView.setBackgroundResource(R.mipmap.ic_dy_air_close);
            }
        } else {
            mCarSkyView.setText("空调 已关闭");
            mCarSkyView.setTextColor(getResources().getColor(R.color.dy_gray));
            mSkyView.setBackgroundResource(R.mipmap.ic_dy_air_close);
        }

        //车窗
        if (mVehicleStatusDomain.getWindows().getWindowStatus()) {
            mCarWinView.setText("车窗 已打开");
            mCarWinView.setTextColor(getResources().getColor(R.color.coal_b0));
            mWinView.setBackgroundResource(R.mipmap.ic_car3_win_open);
        } else {
            mCarWinView.setText("车窗 已关闭");
            mCarWinView.setTextColor(getResources().getColor(R.color.dy_gray));
            mWinView.setBackgroundResource(R.mipmap.ic_car3_win_close);
        }
    }

    /**
     * 车辆充电
     */
    private void setChargeView() {
        boolean isBattery10 = "2".equals(mVehicleStatusDomain.getKeyPosition()) || "3".equals(mVehicleStatusDomain.getKeyPosition()) ? true : false;
        if (isBattery10) {
            isShowMileageView(true);
        } else if ("2".equals(mVehicleStatusDomain.getElectricizeStatus())) { //充电中
            isShowMileageView(false);
            isChargeEnd(false);
        } else if (mVehicleStatusDomain.isLastStateOfCharge()) { //充电结束
            isShowMileageView(false);
            isChargeEnd(true);
        } else {
            isShowMileageView(true);
        }
    }


    /**
     * Built when the fragment is constructed, so it posts to that thread's looper; the status poll
     * below and the service check both run on it.
     */
    Handler handler = new Handler();
    /**
     * Requests vehicle status with no dialog and then re-posts itself after 5000 ms, so polling
     * continues until removeCallbacks runs in onStop or onResume.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            SirunAppAplication.getInstance().sendVehicleStatusRequest(null);
            handler.postDelayed(this, 5000);// 间隔五秒
        }
    };


    /**
     * 控车认证请求
     */
    public void sendAuthenticateRequest(int authType, String context) {
        mLoadingDialog.show();
        String userId = PrefHelper.getUserId(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("autherContext", context);
        try {
            String url = "user/" + userId + "/controlAuthenticate/" + authType;
            SirunHttpClient.post(getActivity(), Urls.WEB_ULR + url, new StringEntity(CommonUtils.mapToJson(params),
                            "UTF-8"), "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            String statusStr = new String(responseBody);
                            handleAuthenticateResultString(statusStr);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) { // 请求失败回调函数
                            mLoadingDialog.cancel();
                            showMsg("认证错误");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }
    }

    /**
     * 解析认证结果
     */
    private void handleAuthenticateResultString(String resultString) {
        // Continues to the honk request only when result is 1 and authResult is true, keeping the
        // loading dialog open; each other outcome closes the dialog and shows the same auth-error
        // toast.
        JSONObject com = (JSONObject) JSON.parse(resultString);
        int result = (Integer) com.get("result");
        if (result == 1) {
            JSONObject srResult = (JSONObject) JSON.parse(com.getString("srresult"));
            boolean authResult = srResult.getBoolean("authResult");
            if (authResult) {
                String token = srResult.getString("autherToken");
                sendBeerRequest(token);
            } else {
                mLoadingDialog.cancel();
                showMsg("认证错误");
            }

        } else {
            mLoadingDialog.cancel();
            showMsg("认证错误");
        }
    }

    /**
     * 发送鸣笛请求
     */
    private void sendBeerRequest(final String token) {
        // The token from authentication is posted to the honk-and-blink path built from the stored
        // user id and VIN; a failed request only closes the dialog, with no toast.
        String userId = PrefHelper.getUserId(getActivity());
        String vin = PrefHelper.getVehicleVin(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("autherToken", token);

        try {
            String url = "execute/" + userId + "/" + vin + "/vehicleControl/honkBlink";
            SirunHttpClient.post(getActivity(), Urls.WEB_ULR + url, new StringEntity(CommonUtils.mapToJson(params),
                            "UTF-8"), "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            String statusStr = new String(responseBody);
                            handleBeerRequest(statusStr);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) { // 请求失败回调函数
                            mLoadingDialog.cancel();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }
    }

    private void handleBeerRequest(String resultString) {
        // The dialog is closed before parsing so it goes away whatever the reply holds; fastjson's
        // getIntValue returns 0 for a missing result, which shows the failure toast.
        mLoadingDialog.cancel();
        DLog.e(resultString);
        JSONObject com = (JSONObject) JSON.parse(resultString);
        if (com.getIntValue("result") == 1) {
            AwToastUtil.showShort(getActivity(), "下发成功");
        } else {
            AwToastUtil.showShort(getActivity(), "下发失败");
        }
    }

    @Override
    public void notificationUserInfo() {

    }


    @Override
    public void notificationDataChange() {
        mVehicleStatusDomain = SirunAppAplication.getInstance().getmVehicleStatusDomain();
        try {
            setDatToView();
            setChargeView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTripDataToView(List<DriverTripDomain> tripDomains) {
        if (tripDomains != null && tripDomains.size() > 0) {
            DriverTripDomain domain = tripDomains.get(0);
            Float.parseFloat(domain.getStartOdometer());
            Float.parseFloat(domain.getEndOdometer());

            String startTime = domain.getStartTime();
            String endTime = domain.getEndTime();
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                String startM = startTime.split(" ")[1];
                String endM = endTime.split(" ")[1];
            }
        }
    }


    @Override
    public void notificationTripInfo() {
        // Passes the application's cached trip list into the trip view method.
        initTripDataToView(SirunAppAplication.getInstance().getmTripDomains());
    }

    /**
     * 读取手机状态权限
     */
    @AfterPermissionGranted(APP_PERMISSION)
    private void requestLocationPermision() {
        // EasyPermissions calls this annotated method again once the phone-state permission is
        // granted under this request code, so the second pass opens the fingerprint dialog.
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
            EasyPermissions.requestPermissions(this, "为了保证应用功能正常，需要定位权限", APP_PERMISSION, perms);
        } else {
            showFingerDialog(3);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Example: granting the one phone-state permission under code 1000 gives a list of size 1,
        // so no toast; any other code or count shows the settings hint.
        if (requestCode != APP_PERMISSION || perms.size() != 1) {
            showMsg("您未开启权限，请在设置中开启权限。");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showMsg("您未开启权限，请在设置中开启权限。");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the raw result to EasyPermissions, which then calls the granted or denied
        // callbacks and re-runs the annotated method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void getOwnFlowRequest() {
        String userId = PrefHelper.getUserId(getContext());
        String vin = PrefHelper.getVehicleVin(getContext());
        // Both the stored user id and VIN must be present; before user info has been saved, the
        // data request is skipped.
        if (!DataUtil.isEmpty(userId) && !DataUtil.isEmpty(vin)) {
            Log.e("xqm", "vin:" + vin + "  userId:" + userId);
            SirunHttpClient.get("vehicles/" + userId + "/" + vin + "/flowAllow", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    String statusStr = null;
                    try {
                        // Parsing runs inside the try, so a bad reply is printed and the view
                        // keeps its last value.
                        statusStr = new String(responseBody);
                        handleOwnFlowResultString(statusStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) { // 请求失败回调函数
                    DLog.e("onFailure" + content);
                }
            });
        }

    }


    /**
     * 解析流量数据
     */
    private void handleOwnFlowResultString(String resultString) {
        DLog.e(resultString);


        DLog.e(resultString);
        // Only result 1 updates anything: a null domain or a null surplus value shows "0", and any
        // other result keeps the previous value and domain.
        JSONObject com = (JSONObject) JSON.parse(resultString);
        int result = (Integer) com.get("result");
        if (result == 1) {
            String srResult = com.getString("srresult");
            try {
                flowHaveDomain = JSONObject.parseObject(srResult, FlowHaveDomain.class);
                if (flowHaveDomain != null) {
                    if (flowHaveDomain.getSurplusFlow() != null) {
                        mCircleView2.setText(flowHaveDomain.getSurplusFlow());
                    } else {
                        mCircleView2.setText("0");
                    }
                } else {
                    mCircleView2.setText("0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取车辆位置请求
     */
    public void sendCarPositionRequest() {
        String userId = PrefHelper.getUserId(getContext());
        String vin = PrefHelper.getVehicleVin(getContext());
        // Runs only when both the stored user id and VIN exist; a failed request leaves the last
        // address on screen.
        if (!DataUtil.isEmpty(userId) && !DataUtil.isEmpty(vin)) {
            SirunHttpClient.post("vehicles/" + userId + "/" + vin + "/position", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    String statusStr = new String(responseBody);
                    handleCarPositionRestltString(statusStr);
                }

                @Override
                public void onFailure(Throwable error, String content) { // 请求失败回调函数
                }
            });
        }

    }

    /**
     * 解析车辆定位
     */
    private void handleCarPositionRestltString(String resultString) {
        DLog.e(resultString);

        // Result 1 parses the position and starts reverse geocoding; any other result shows a
        // toast and keeps the old address.
        JSONObject com = (JSONObject) JSON.parse(resultString);
        int result = (Integer) com.get("result");
        if (result == 1) {
            String srResult = com.getString("srresult");
            mCarPositionDomain = JSONObject.parseObject(srResult, CarPositionDomain.class);
            //通过经纬度解析地址
            getAddress(new LatLonPoint(mCarPositionDomain.getLatitude(), mCarPositionDomain.getLongitude()));
        } else {
            showMsg("获取车辆位置失败");
        }

    }

    /**
     * 通过经纬度查询地址
     */
    public void getAddress(LatLonPoint point) {
        // Converts the car coordinates with MapUtil and asks for an address within 200 metres; the
        // answer comes back asynchronously in onRegeocodeSearched through the listener set on
        // geocodeSearch.
        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
        LatLonPoint llp = MapUtil.convertToLatLonPoint(latLng);
        RegeocodeQuery query = new RegeocodeQuery(llp, 200.0f, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Code 1000 is the geocoding SDK's success code: a non-null formatted address is shown,
        // and anything missing shows the unknown label; codes 27 and 32 get their own messages and
        // all other codes show unknown.
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress() + "";
            } else {
                addressName = "未知";
            }
        } else if (rCode == 27) {
            addressName = "地址解析错误，请检查网络连接！";
        } else if (rCode == 32) {
            addressName = "key验证无效！";
        } else {
            addressName = "未知";
        }
        mTxt_car_address_show.setText(addressName);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 请求住返回最近一次的行程
     */
    public void sendTripLastRequest() {
        String userId = PrefHelper.getUserId(getContext());
        String vin = PrefHelper.getVehicleVin(getContext());
        // Like the other vehicle requests, this needs both stored ids; a failure changes nothing
        // on screen.
        if (!DataUtil.isEmpty(userId) && !DataUtil.isEmpty(vin)) {
            SirunHttpClient.post("vehicles/" + userId + "/" + vin + "/homeTrip", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    String statusStr = new String(responseBody);
                    handleTripLastRestltString(statusStr);
                }

                @Override
                public void onFailure(Throwable error, String content) { // 请求失败回调函数
                }
            });
        }

    }

    /**
     * 请求住返回最近一次的行程
     */
    private void handleTripLastRestltString(String resultString) {
        DLog.e(resultString);
        JSONObject com = (JSONObject) JSON.parse(resultString);
        int result = (Integer) com.get("result");

        if (result == 1) {
            String srResult = com.getString("srresult");
            if (!TextUtils.isEmpty(srResult)) {

                DriverTripDomain3 domain = JSON.parseObject(srResult, DriverTripDomain3.class);
                if (domain != null) {

                    //里程相差
                    Double km = Double.parseDouble(domain.getOdometer());
                    DecimalFormat df = new DecimalFormat("##################0.0");
                    mCarKmView.setText(df.format(km / 1000) + "km");

                    // An empty value or the placeholders "0", "--" and "-" show "--分钟"; any other
                    // value goes through CommonUtils.getMinuteTime.
                    if (TextUtils.isEmpty(domain.getTotalMinutes()) || "0".equals(domain.getTotalMinutes()) || "--".equals(domain.getTotalMinutes()) || "-".equals(domain.getTotalMinutes())) {
                        mCarTimeView.setText("--分钟");
                    } else {
                        String minuteTime = CommonUtils.getMinuteTime(domain.getTotalMinutes());
                        mCarTimeView.setText(minuteTime);
                    }

                }
            }


        }
    }

    /**
     * 是否显示续航相关的View
     */
    private void isShowMileageView(boolean isShow) {
        // The range widgets and the charge hint are never shown together; each call shows one
        // group and hides the other.
        if (isShow) {
            //剩余续航
            tvMileageHint1.setVisibility(View.VISIBLE);
            tvMileageHint2.setVisibility(View.VISIBLE);
            mCircleView1.setVisibility(View.VISIBLE);

            ivChargeHint.setVisibility(View.GONE);
            tvChargeHint.setVisibility(View.GONE);
        } else {
            tvMileageHint1.setVisibility(View.GONE);
            tvMileageHint2.setVisibility(View.GONE);
            mCircleView1.setVisibility(View.GONE);

            ivChargeHint.setVisibility(View.VISIBLE);
            tvChargeHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param isChargeEnd 是否充电结束了
     */
    private void isChargeEnd(boolean isChargeEnd) {
        // Only the icon and text change here; their visibility is set beforehand by
        // isShowMileageView(false).
        if (isChargeEnd) {
            ivChargeHint.setImageResource(R.drawable.icon_home_charge_succeed);
            tvChargeHint.setText("充电结束");
        } else {
            ivChargeHint.setImageResource(R.drawable.icon_home_charge_ing);
            tvChargeHint.setText("充电中");
        }
    }

    private void saveChargingStatus(boolean isCharging) {
        SharedPreferencesUtils.putData(getContext(), FLAG_CHARGE, isCharging);
    }

    private boolean getChargingStatus() {
        return (boolean)SharedPreferencesUtils.getData(getContext(), FLAG_CHARGE, false);
    }

    private void showAuthDialog(View.OnClickListener listener) {

        View dialogView;
        LinearLayout parentView;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialogAuth = new Dialog(getActivity(), R.style.finger_dialog);
        mDialogAuth.setCancelable(false);

        dialogView = inflater.inflate(R.layout.sirun_dialog_title, null);
        parentView = (LinearLayout) dialogView.findViewById(R.id.dialog_layout);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView dialogContent = (TextView) dialogView.findViewById(R.id.dialog_content);
        TextView tvSure = (TextView) dialogView.findViewById(R.id.dialog_sure);
        TextView tvCancle = (TextView) dialogView.findViewById(R.id.dialog_cancle);
        View vInterval = dialogView.findViewById(R.id.vInterval);

        tvTitle.setText("激活SIM卡");
        tvCancle.setText("取消");
        tvSure.setText("去激活");
        dialogContent.setText("当前车辆尚未激活，请去激活认证才可正常使用");

        tvCancle.setVisibility(View.VISIBLE);
        vInterval.setVisibility(View.GONE);

        tvSure.setOnClickListener(listener);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogAuth != null) {
                    mDialogAuth.cancel();
                }
            }
        });

        mDialogAuth.setContentView(parentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mDialogAuth.show();
    }

}
