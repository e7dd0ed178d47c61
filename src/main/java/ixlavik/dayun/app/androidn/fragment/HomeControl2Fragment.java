/*
 * Shows a vehicle control screen that switches between a network-control panel and a
 * Bluetooth-control panel. Vehicle status held by the SirunAppAplication singleton is turned by
 * setDatatToView into labels, colours, icons, int states and "0"/"1" flag strings. Taps read those
 * fields and pass them as intent extras to ControlCarActivity and other activities, which carry
 * out the command. Bluetooth events arrive through EventBus in refreshByBus and toggle the panels
 * and a blinking scan animation, whose running state is kept in static BleConfig flags shared with
 * other code. HTTP calls through SirunHttpClient read and toggle car wifi, load the service list
 * and query charge reservations; each fastjson reply is checked for result == 1 before its
 * srresult payload is read.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CarReChargeActivity;
import ixlavik.dayun.app.androidn.activity.ControlCarAcAirActivity;
import ixlavik.dayun.app.androidn.activity.ControlCarActivity;
import ixlavik.dayun.app.androidn.activity.ControlPhotoActivity;
import ixlavik.dayun.app.androidn.activity.OwnSettingRailActivity;
import ixlavik.dayun.app.androidn.adapter.HomeControl2Adapter;
import ixlavik.dayun.app.androidn.base.BaseFragment;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;
import ixlavik.dayun.app.androidn.bean.rx.RxSwitchControlCarTabType;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.AppointmentRechargeDomain;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.domian.VehicleServiceDomain;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.activity.BleControlCarActivity;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppMobileBleCloseType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppRefreshCarStatusType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppStatusType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppSwitchControlType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxStartScanType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkConnectType;
import ixlavik.dayun.app.androidn.module.ble.util.BleModuleUtil;
import ixlavik.dayun.app.androidn.module.ble.util.BleUtil;
import ixlavik.dayun.app.androidn.module.interfaces.IBleCarStatusListener;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.AwLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.BounceScrollView;
import ixlavik.dayun.app.androidn.widget.CustomGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the two SirunAppAplication listener interfaces so that the application object can
 * call notificationDataChange and notificationUserInfo once it holds fresh vehicle status or user
 * data. The fragment registers itself for both each time it becomes visible. It is also the single
 * click listener for most network-panel views, and onClick tells them apart by view id.
 */
public class HomeControl2Fragment extends BaseFragment implements SirunAppAplication.NotificationVehicleListener, View.OnClickListener, SirunAppAplication.NotificationUserInfoListener {

    /**
     * Latest vehicle status snapshot, taken from the application in setUserVisibleHint and
     * notificationDataChange. It is null until a status has been loaded, and controlCarNode and
     * the air branch of controlCar return early while it is null.
     */
    private VehicleStatusDomain mStatusDomain;
    private TextView mDoorView,mEngineView,mWindowView,mSkyView,mTrunkView,mAirView;
    private HomeControl2Adapter mAdapter;
    /**
     * Per-feature states written by setDatatToView, normally 0 for closed and 1 for open.
     * handleNeedService copies them into the grid's service items. mAirStatus can instead hold an
     * air mode from 1 to 6 when mIsAirOpenMode is set.
     */
    private int mDoorStatus = 0,mSkyStatus=0,mTrunkStatus=0,mWindowStatus=0,
            mEngineStatus=0,mAirStatus=0,mSeatStatus=0;
    /**
     * Service config codes the grid may show, in display order. handleNeedService loops over this
     * array in its outer loop, so grid order follows this array and not the server list. Each
     * value is compared with == against getServiceConfigCode.
     */
    private double [] mServiceCode = new double[]{
            10004,10010,10007,10008,10009,10006,10031
    };
    /**
     * Full service list parsed by handleServiceRestltString and also stored in the application.
     * setDatatToView rebuilds the grid only when this list is non-null and non-empty.
     */
    private  List<VehicleServiceDomain> mAllServiceDomains ;
    /**
     * Filtered and ordered subset that the grid adapter shows. The grid item click indexes it by
     * position, so it has to stay the same list the adapter was given.
     */
    private List<VehicleServiceDomain> mNeedServiceDomains ;
    private CustomGridView mGridView;
    private RelativeLayout mRl_carcontrol_centerlock,mRl_carcontrol_windows ,mRl_carcontrol_backbag,mRl_carcontrol_sdmd,
       mRl_car_recharge,rlCancelRecharge;
    private RelativeLayout mRl_fence ;
    private ImageView mImg_carcontrol_centerlock,mImg_car_windows,mImg_carcontrol_backbag,mImg_carcontrol_sdmd,img_carcontrol_ac,img_control_phote;
    private ImageView mImg_dy_dianji,mImg_wifi_control,cancle_yycd,img_car_type;
    private ImageView img_dy_help;
    private BounceScrollView bounceScrollView;
    private Dialog mDialog;
    private RelativeLayout mRl_carcontrol_suroorf;
    /**
     * Air mode string from the status. It is passed on as the "airMode" extra and parsed to an int
     * when mIsAirOpenMode is true.
     */
    private String mAirMode;
    /**
     * Set to true in handleNeedService when a selected service with code 10033 is matched. Nothing
     * in this class clears it, so once set it stays true for the life of the fragment instance.
     */
    private boolean mIsAirOpenMode;
    /**
     * String mirrors of the lock, window, trunk, engine and auth states, "1" for open and "0"
     * otherwise, written by setDatatToView. The control methods send them as the "flagcenter"
     * extra or use them to choose between the open and close commands.
     */
    private String mFlagCenterLock = "",mFlagWindow = "",mFlagBackBag="",mFlagEngine = "",mFlagAuth = "";
    /**
     * Car wifi state from the last wifistatus reply. A successful switch in
     * handleSwitchResultString flips it, and sendSwitchRequest reads it to choose between the
     * wifiOff and wifiOn triggers.
     */
    private boolean mIsWifiConnect;
    private TextView tvStartEngine ,tvStopEngine,mTxt_show_photo;
    private ImageView mRefreshView;
    /**
     * Loading dialog created in initData. The request methods show it, and their handlers cancel
     * it. sendVehicleStatusRequest is also given this dialog.
     */
    private Dialog mLoadingDialog;
    private UserVehicleInfo vehicleInfo;
    /**
     * Goes false when the Bluetooth status callback reports the trunk as open. While it is false,
     * the Bluetooth trunk button shows a message instead of opening the control screen.
     */
    private boolean isEnableClickBackbag = true;

    /**
     * Views for the net/Bluetooth switch row and the Bluetooth panel. mLlSwitchLayout is hidden
     * when the phone's Bluetooth is reported off, or when BleConfig.isAlreadyCreateDevcie is false
     * and Bluetooth control is not selected.
     */
    LinearLayout mLlBleConnect;
    TextView mTvToConnectBle;
    LinearLayout mLlSwitchLayout;
    ImageView mIvControlNet;
    ImageView mIvControlBle;
    LinearLayout mLlNetControlLayout;
    LinearLayout mLlBleControlLayout;
    RelativeLayout mRlBleLock;
    RelativeLayout mRlBleWindow;
    RelativeLayout mRlBleCarBackbag;
    RelativeLayout mRlBleAuthStart;
    RelativeLayout mRlBleFindCar;
    ImageView mIvBleLock;
    ImageView mIvBleWindow;
    ImageView mIvBleCarBackbag;
    ImageView mIvBleAuthStart;
    ImageView mIvBleFindCar;
    TextView mTxtBottomOwn;

    /**
     * Records which panel showCurrentModuleView last displayed. setBleControlView does nothing
     * unless this is true, so the connect prompt can only appear while the Bluetooth panel is
     * showing.
     */
    private boolean isCurrentBleTag = false;
    /**
     * Runs the base initialisation and then binds this class's views from the inherited view
     * field.
     */
    @Override
    protected void initView(){
        super.initView();
        initView(view);
    }

    // 接受公共类型广播
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshByBus(RxBaseType rxBaseType){
        super.refreshByBus(rxBaseType);
        // Each branch handles one concrete event type and only changes visibility, icons or the
        // scan animation. The MAIN thread mode lets the branches touch views directly.
        if(rxBaseType instanceof RxBleAppStatusType){
            // A Bluetooth status of 0 hides the switch row; any other value shows it.
            if(((RxBleAppStatusType) rxBaseType).getBleStatus() == 0){ // 手机蓝牙未打开
                mLlSwitchLayout.setVisibility(View.GONE);
            }else {
                mLlSwitchLayout.setVisibility(View.VISIBLE);
            }
        }else if(rxBaseType instanceof RxBleAppSwitchControlType){
            // Applies the same panel choice as initData. The Bluetooth panel is shown when
            // BleConfig.isControlCarByBle is set. Otherwise the network panel is shown, and the
            // switch row appears only if a device has already been created.
            if(BleConfig.isControlCarByBle){
                showCurrentModuleView(true);
                mLlSwitchLayout.setVisibility(View.VISIBLE);
            }else {
                if(BleConfig.isAlreadyCreateDevcie){
                    mLlSwitchLayout.setVisibility(View.VISIBLE);
                }else {
                    mLlSwitchLayout.setVisibility(View.GONE);
                }
                showCurrentModuleView(false);
            }
        }else if(rxBaseType instanceof RxSwitchControlCarTabType){
            // A tab-switch event forces the network panel but leaves BleConfig.isControlCarByBle
            // unchanged, so the next switch event or initData can bring the Bluetooth panel back.
            showCurrentModuleView(false);
        }else if(rxBaseType instanceof RxStartScanType){
            startAnim();
        } else if (rxBaseType instanceof RxBleAppRefreshCarStatusType) {
            // The status query runs only while connected. Each callback updates one
            // Bluetooth-panel icon from the boolean it receives.
            if (BleConfig.isAlreadyConnected()) {
                BleUtil.getBleCarStatus(new IBleCarStatusListener() {
                    @Override
                    public void lockStatus(boolean openStauts) {
                        mIvBleLock.setImageResource(openStauts ? R.mipmap.ic_hccar_zkclose: R.mipmap.ic_hccar_zkopen);
                    }

                    @Override
                    public void windowStatus(boolean openStauts) {
                        mIvBleWindow.setImageResource(openStauts ? R.mipmap.ic_hccar_windowsopen : R.mipmap.ic_hccar_windowsclose);
                    }

                    @Override
                    public void backbagStatus(boolean openStauts) {
                        // Blocks the Bluetooth trunk button while the trunk is open; the click
                        // handler in initListener checks this field.
                        isEnableClickBackbag = !openStauts;
                        mIvBleCarBackbag.setImageResource(openStauts ? R.mipmap.ic_dy_backbag_open : R.mipmap.ic_dy_backbag_close);
                    }

                    @Override
                    public void backbagControlStatus(boolean openStauts) {
                    }

                    @Override
                    public void authStartStatus(boolean openStauts) {
                        mIvBleAuthStart.setImageResource(openStauts ? R.mipmap.ic_dy_control_authopen : R.mipmap.ic_dy_control_auth);
                    }

                    @Override
                    public void findCarStatus(boolean openStauts) {
                        // Shows the closed lamp icon whatever value the callback receives.
                        mIvBleFindCar.setImageResource(R.mipmap.ic_dy_lamp_close);
                    }
                });
            }
        }else if(rxBaseType instanceof RxBleAppMobileBleCloseType){ // 手机蓝牙状态已关闭
            AwLog.d("BLESDKNEW RxBleAppMobileBleCloseType HomeControl2 ");
            stopAnim();
        }else if(rxBaseType instanceof RxBleSdkConnectType){
            RxBleSdkConnectType rxbleSdkConnect = (RxBleSdkConnectType) rxBaseType;
            AwLog.d("BLESDKNEW RxBleSdkConnectType HomeControl2 code: " + rxbleSdkConnect.getCode() + " ,msg: " + rxbleSdkConnect.getMsg());
            // Codes 8 and 10005 drop back to the network panel and stop the animation. Any other
            // code refreshes the Bluetooth panel first. Then, only when a device has been created,
            // 10000 starts the animation and 10001 to 10003 stop it; other codes leave the
            // animation as it is. For example, code 10002 with a created device calls
            // setBleControlView and then stopAnim.
            if(rxbleSdkConnect.getCode() == 8 || rxbleSdkConnect.getCode() == 10005){
                showCurrentModuleView(false);
                stopAnim();
            }else{
                setBleControlView();
                if(BleConfig.isAlreadyCreateDevcie){
                    switch (rxbleSdkConnect.getCode()){
                        case 10000:
                            startAnim();
                            break;
                        case 10001:
                        case 10002:
                        case 10003:
                            stopAnim();
                            break;
                    }
                }
            }
        }
    }

    private void startAnim(){
        // Only animates after the user has chosen to connect; otherwise startAnim returns without
        // drawing anything.
        if(!BleConfig.isHandleConnectBle){ // 如果点击了不连接蓝牙 不转圈
            return;
        }
        // The static flag stops a second start while one animation is running. Because it lives in
        // BleConfig, it is shared beyond this fragment.
        if(BleConfig.isBleScanningAnimControl) return;
        AlphaAnimation mBlinkAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(mActivity, R.anim.bg_ble_scanning_control);//获取动画资源
        mIvControlBle.startAnimation(mBlinkAnimation);
        // Set after the animation starts so that stopAnim knows there is something to clear.
        BleConfig.isBleScanningAnimControl = true;
    }

    private void stopAnim(){
        // Returns at once when no animation is recorded as running. This keeps stopAnim cheap when
        // it is called repeatedly from events and from onDestroy.
        if(!BleConfig.isBleScanningAnimControl) return;

        // Guards against the view not being bound yet and against the view carrying no animation.
        if(mIvControlBle != null && mIvControlBle.getAnimation() != null){
            mIvControlBle.clearAnimation();
        }
        // Reset even when there was no view to clear. A stale true value would make the next
        // startAnim return without animating.
        BleConfig.isBleScanningAnimControl = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared animation flag so a later screen can start the scan animation again.
        stopAnim();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sirun_control_layout2;
    }

    /**
     * Binds the network-panel views from the inflated layout. The help icon gets its click
     * listener here, while every other listener is attached in initListener.
     */
    public void initView(View view){

        mEngineView = (TextView) view.findViewById(R.id.control_engine_status);
        mDoorView = (TextView) view.findViewById(R.id.control_door_status);
        mWindowView = (TextView) view.findViewById(R.id.control_window_status);
        mTrunkView = (TextView) view.findViewById(R.id.control_trunk_status);
        mSkyView = (TextView) view.findViewById(R.id.control_sky_status);
        mAirView = (TextView) view.findViewById(R.id.control_air_status);
        tvStartEngine = (TextView)view.findViewById(R.id.tvStartEngine);
        tvStopEngine = (TextView)view.findViewById(R.id.tvStopEngine);
        mGridView = (CustomGridView) view.findViewById(R.id.control_gridview);
        mRefreshView = (ImageView) view.findViewById(R.id.control_refresh_view);
        mRl_carcontrol_centerlock = (RelativeLayout) view.findViewById(R.id.rl_carcontrol_centerlock);
        mRl_carcontrol_windows = (RelativeLayout) view.findViewById(R.id.rl_carcontrol_windows);
        mRl_carcontrol_backbag = (RelativeLayout) view.findViewById(R.id.rl_carcontrol_backbag);
        mRl_carcontrol_sdmd = (RelativeLayout) view.findViewById(R.id.rl_carcontrol_sdmd);
        mImg_carcontrol_centerlock = (ImageView) view.findViewById(R.id.img_carcontrol_centerlock);
        mImg_car_windows = (ImageView) view.findViewById(R.id.img_car_windows);
        mImg_carcontrol_backbag = (ImageView) view.findViewById(R.id.img_carcontrol_backbag);
        mImg_carcontrol_sdmd = (ImageView) view.findViewById(R.id.img_carcontrol_sdmd);
        mRl_carcontrol_suroorf = (RelativeLayout) view.findViewById(R.id.rl_carcontrol_suroorf);
        mImg_dy_dianji = (ImageView)view.findViewById(R.id.img_dy_dianji);
        mImg_wifi_control = (ImageView)view.findViewById(R.id.img_wifi_control);
        mRl_car_recharge = (RelativeLayout)view.findViewById(R.id.rl_car_recharge);
        rlCancelRecharge = (RelativeLayout) view.findViewById(R.id.rlCancelRecharge);
        mRl_fence = (RelativeLayout)view.findViewById(R.id.rl_fence);
        img_carcontrol_ac =(ImageView)view.findViewById(R.id.img_carcontrol_sunroof);
        img_control_phote = (ImageView)view.findViewById(R.id.img_control_phote);
        mTxt_show_photo = (TextView) view.findViewById(R.id.txt_show_photo);
        img_dy_help = (ImageView)view.findViewById(R.id.img_dy_help);
        cancle_yycd = (ImageView) view.findViewById(R.id.cancle_yycd);
        img_car_type = (ImageView)view.findViewById(R.id.img_car_type);

        img_dy_help.setOnClickListener(this);
      bounceScrollView = (BounceScrollView) view.findViewById(R.id.bounceScrollView);
    }

    @Override
    protected void initData() {
        // Chooses the starting panel from the global BleConfig flags, using the same rules as the
        // RxBleAppSwitchControlType event.
        if(BleConfig.isControlCarByBle){
            showCurrentModuleView(true);
            mLlSwitchLayout.setVisibility(View.VISIBLE);
        }else {
            if(BleConfig.isAlreadyCreateDevcie){
                mLlSwitchLayout.setVisibility(View.VISIBLE);
            }else {
                mLlSwitchLayout.setVisibility(View.GONE);
            }
            showCurrentModuleView(false);
        }
        // The methods that show mLoadingDialog rely on this call having run before them.
        mLoadingDialog = CommonUtils.createLoadingDialog(getActivity(), "请稍等.....");
        // Vehicle info can be null before user data has loaded. In that case the photo and car
        // image settings are left alone until notificationUserInfo runs.
        vehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();
        if (vehicleInfo!=null) {
            // Both branches hide the photo button and its label, so they stay hidden whatever
            // isCarSupportPhotograph returns.
            if (vehicleInfo.isCarSupportPhotograph()) {
                img_control_phote.setVisibility(View.GONE);
                mTxt_show_photo.setVisibility(View.GONE);
            } else {
                img_control_phote.setVisibility(View.GONE);
                mTxt_show_photo.setVisibility(View.GONE);
            }


            String series = vehicleInfo.getSeries();
            // Stores the series in preferences before choosing the image, so other screens can
            // read it.
            PrefHelper.setCarType(series);
            // Constant-first equals handles a null series. For example, "SC191" or null selects
            // ic_dy_car_bg, and only "M171" selects ic_dy_mcar.
            if ("S171".equals(series) || "SC191".equals(series)) {
                img_car_type.setBackgroundResource(R.mipmap.ic_dy_car_bg);
            } else if ("M171".equals(series)) {
                img_car_type.setBackgroundResource(R.mipmap.ic_dy_mcar);
            } else {
                img_car_type.setBackgroundResource(R.mipmap.ic_dy_car_bg);
            }
        }
    }



    @Override
    protected void initListener() {
        // Tapping the connect prompt only hides it.
        mLlBleConnect.setOnClickListener(view -> {
            mLlBleConnect.setVisibility(View.GONE);
        });
        mTvToConnectBle.setOnClickListener(view -> { // 点击连接
            // A connect request is sent only when the phone is not connected and the user has not
            // already asked to connect, so repeated taps do not send it again. The prompt is
            // refreshed afterwards in either case.
            if(!BleConfig.isAlreadyConnected() && !BleConfig.isHandleConnectBle){
                BleModuleUtil.getInstance().bleModuleRequestConnect(0);
            }

            setBleControlView();
        });
        mIvControlNet.setOnClickListener(view -> {
            // Writes the global flag so that initData and the switch event keep this choice.
            BleConfig.isControlCarByBle = false;
            showCurrentModuleView(false);
        });
        mIvControlBle.setOnClickListener(view -> {
            BleConfig.isControlCarByBle = true;
            showCurrentModuleView(true);
        });
        // Each Bluetooth button first checks the connection and shows a message when it is down.
        // Otherwise it opens BleControlCarActivity, and the "controltype" extra names the action
        // to perform.
        mRlBleLock.setOnClickListener(view -> {
            if(!BleConfig.isAlreadyConnected()){
                showMsg("蓝牙未连接");
                return;
            }
            startActivity(new Intent(getActivity(), BleControlCarActivity.class)
                    .putExtra("controltype", "type_control_lock"));
        });
        mRlBleWindow.setOnClickListener(view -> {
            if(!BleConfig.isAlreadyConnected()){
                showMsg("蓝牙未连接");
                return;
            }
            startActivity(new Intent(getActivity(), BleControlCarActivity.class)
                    .putExtra("controltype", "type_control_window"));
        });
        mRlBleCarBackbag.setOnClickListener(view -> {
            if(!BleConfig.isAlreadyConnected()){
                showMsg("蓝牙未连接");
                return;
            }
            // The trunk button is the only one with a second check, which uses the state set by
            // the backbagStatus callback.
            if(!isEnableClickBackbag){
                showMsg("后备箱已经打开了");
                return;
            }
            startActivity(new Intent(getActivity(), BleControlCarActivity.class)
                    .putExtra("controltype", "type_control_backbag"));
        });

        mRlBleAuthStart.setOnClickListener(view -> {
            if(!BleConfig.isAlreadyConnected()){
                showMsg("蓝牙未连接");
                return;
            }
            startActivity(new Intent(getActivity(), BleControlCarActivity.class)
                    .putExtra("controltype", "type_control_auth_start"));
        });
        mRlBleFindCar.setOnClickListener(view -> {
            if(!BleConfig.isAlreadyConnected()){
                showMsg("蓝牙未连接");
                return;
            }
            startActivity(new Intent(getActivity(), BleControlCarActivity.class)
                    .putExtra("controltype", "type_control_find_car"));
        });
        // The remaining network-panel views share this.onClick, which dispatches by view id.
        img_control_phote.setOnClickListener(this);
        tvStartEngine.setOnClickListener(this);
        tvStopEngine.setOnClickListener(this);
        mRl_fence.setOnClickListener(this);
        mRl_car_recharge.setOnClickListener(this);
        mImg_wifi_control.setOnClickListener(this);
        mImg_dy_dianji.setOnClickListener(this);
        mRl_carcontrol_suroorf.setOnClickListener(this);
        mRl_carcontrol_sdmd.setOnClickListener(this);
        mRl_carcontrol_backbag.setOnClickListener(this);
        mRl_carcontrol_windows.setOnClickListener(this);
        mRl_carcontrol_centerlock.setOnClickListener(this);
        rlCancelRecharge.setOnClickListener(this);
        mRefreshView.setOnClickListener(this);
        // The clicked position arg2 indexes mNeedServiceDomains. The chosen service item is passed
        // as a Serializable, together with the current air mode, and "isRefresh" is false.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(getActivity(), ControlCarActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("status_domain",mNeedServiceDomains.get(arg2));
                intent.putExtras(bundle);
                intent.putExtra("isRefresh",false);
                intent.putExtra("airMode",mAirMode);
                startActivity(intent);
            }
        });
        // Only logs when the view is at the top or bottom edge. For example, scrollY 400 plus
        // height 800 against a child measured at 1200 counts as the bottom. Returning false leaves
        // the scrolling itself to the scroll view.
        bounceScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int scrollY = v.getScrollY();
                        int height = v.getHeight();
                        int scrollViewMeasuredHeight = bounceScrollView.getChildAt(0).getMeasuredHeight();
                        if(scrollY == 0){
                            System.out.println("滑动到了顶端 view.getScrollY()="+scrollY);
                            Log.e("xqm","滑动到了顶端");
                        }
                        if((scrollY+height) == scrollViewMeasuredHeight){
                            System.out.println("滑动到了底部 scrollY="+scrollY);
                            System.out.println("滑动到了底部 height="+height);
                            System.out.println("滑动到了底部 scrollViewMeasuredHeight="+scrollViewMeasuredHeight);
                            Log.e("xqm","滑动到了底部");
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 切换显示蓝牙控车或网络控车界面
     */
    private void showCurrentModuleView(boolean isCurrentBleTag){
        // Stored first because setBleControlView, called below, reads it.
        this.isCurrentBleTag = isCurrentBleTag;
        // The Bluetooth layout is made visible, but setBleControlView may hide it again and show
        // the connect prompt when there is no connection and no connect request.
        if(isCurrentBleTag){
            mIvControlNet.setImageResource(R.mipmap.icon_control_net_close);
            mIvControlBle.setImageResource(R.mipmap.icon_control_ble_open);
            mLlBleControlLayout.setVisibility(View.VISIBLE);
            mLlNetControlLayout.setVisibility(View.GONE);
            setBleControlView();
        }else {
            mIvControlNet.setImageResource(R.mipmap.icon_control_net_open);
            mIvControlBle.setImageResource(R.mipmap.icon_control_ble_close);
            mLlBleControlLayout.setVisibility(View.GONE);
            mLlNetControlLayout.setVisibility(View.VISIBLE);
            // The network panel always hides the Bluetooth connect prompt and shows the bottom
            // text.
            mLlBleConnect.setVisibility(View.GONE);
            mTxtBottomOwn.setVisibility(View.VISIBLE);
        }
    }

    private void setBleControlView(){
        // Returns early while the network panel is showing, so Bluetooth events cannot change the
        // network panel's layout.
        if(!isCurrentBleTag){
            return;
        }
        // Controls are shown once connected or once the user has asked to connect. Otherwise only
        // the connect prompt is shown, and the bottom text is hidden with the controls.
        if(BleConfig.isAlreadyConnected() || BleConfig.isHandleConnectBle){
            mLlBleControlLayout.setVisibility(View.VISIBLE);
            mTxtBottomOwn.setVisibility(View.VISIBLE);
            mLlBleConnect.setVisibility(View.GONE);
        }else {
            mLlBleControlLayout.setVisibility(View.GONE);
            mTxtBottomOwn.setVisibility(View.GONE);
            mLlBleConnect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible it refreshes wifi, registers itself with the
        // application for status and user-info changes, and asks for fresh user info.
        if (isVisibleToUser){
            sendWifiStatusRequest();
            SirunAppAplication.getInstance().setNotificationVehicleListener(this);
            mStatusDomain =  SirunAppAplication.getInstance().getmVehicleStatusDomain();
            // Cached status is drawn right away. When there is none, a status request is sent
            // instead, and the screen is drawn later through notificationDataChange.
            if (null!=mStatusDomain) {
                setDatatToView();
            }else {
                SirunAppAplication.getInstance().sendVehicleStatusRequest(mLoadingDialog);
            }
            if(BleConfig.isAlreadyCreateDevcie){
                mLlSwitchLayout.setVisibility(View.VISIBLE);
            }else {
                mLlSwitchLayout.setVisibility(View.GONE);
            }

            SirunAppAplication.getInstance().setNotificationUserInofListener(this);
            SirunAppAplication.getInstance().getUserInfoRequest();
        }
    }

    /**
     * 设置参数
     */
    private void setDatatToView(){
        // A start-up status of "0" highlights the start text in blue (#179bee) and turns the stop
        // text white. Any other value, or null, highlights the stop text instead.
        if (null!=mStatusDomain.getStartUpStatus()) {
            String startUpStatus = mStatusDomain.getStartUpStatus();
            Log.e("xqm","允许行使禁止行驶"+startUpStatus);
            if (startUpStatus.equals("0")) {
                tvStartEngine.setTextColor(Color.parseColor("#179bee"));
                tvStopEngine.setTextColor(Color.parseColor("#ffffff"));
            }else {
                tvStartEngine.setTextColor(Color.parseColor("#ffffff"));
                tvStopEngine.setTextColor(Color.parseColor("#179bee"));
            }
        }else {
            tvStartEngine.setTextColor(Color.parseColor("#ffffff"));
            tvStopEngine.setTextColor(Color.parseColor("#179bee"));
        }
        // Only the exact string "1" counts as auth on. A null or any other value sets mFlagAuth to
        // "0" and shows the auth-off icon.
        if (null!=mStatusDomain.getAuthStatus()) {
            if (mStatusDomain.getAuthStatus().equals("1")) {
                mFlagAuth = "1";
                cancle_yycd.setBackgroundResource(R.mipmap.ic_dy_control_authopen);

            }else {
                mFlagAuth = "0";
                cancle_yycd.setBackgroundResource(R.mipmap.ic_dy_control_auth);

            }
        }else {
            mFlagAuth = "0";
            cancle_yycd.setBackgroundResource(R.mipmap.ic_dy_control_auth);
        }
        //车锁 0关闭1打开
        if (null!=mStatusDomain.getDoors()) {
            // When getDoors is null, both the lock and the trunk are shown as closed, and their
            // int and flag states are set to 0.
            if (mStatusDomain.getDoors().isCarLock()) {
                mFlagCenterLock = "1";
                mDoorView.setText("车锁 "+"开启");
                mDoorView.setTextColor(getResources().getColor(R.color.coal_b53));
                mDoorStatus = 1;
                mImg_carcontrol_centerlock.setBackgroundResource(R.mipmap.ic_hccar_zkopen);
            } else {
                mFlagCenterLock = "0";
                mDoorView.setTextColor(getResources().getColor(R.color.coal_b0));
                mDoorView.setText("车锁 "+"关闭");
                mDoorStatus = 0;
                mImg_carcontrol_centerlock.setBackgroundResource(R.mipmap.ic_hccar_zkclose);
            }
        }else {
            mFlagCenterLock = "0";
            mDoorView.setTextColor(getResources().getColor(R.color.coal_b0));
            mDoorView.setText("车锁 "+"关闭");
            mDoorStatus = 0;
            mImg_carcontrol_centerlock.setBackgroundResource(R.mipmap.ic_hccar_zkclose);
        }
        //  后备箱
        if (null!=mStatusDomain.getDoors()) {
            if (mStatusDomain.getDoors().isTailgateOpen()) {
                mTrunkView.setText("后备箱 "+"开启");
                mTrunkStatus = 1;
                mTrunkView.setTextColor(getResources().getColor(R.color.coal_b53));
                mFlagBackBag = "1";
                mImg_carcontrol_backbag.setBackgroundResource(R.mipmap.ic_dy_backbag_open);
            }else {
                mTrunkView.setTextColor(getResources().getColor(R.color.coal_b0));
                mTrunkView.setText("后备箱 "+"关闭");
                mTrunkStatus = 0;
                mFlagBackBag = "0";
                mImg_carcontrol_backbag.setBackgroundResource(R.mipmap.ic_dy_backbag_close);
            }
        }else {
            mTrunkView.setTextColor(getResources().getColor(R.color.coal_b0));
            mTrunkView.setText("后备箱 "+"关闭");
            mTrunkStatus = 0;
            mFlagBackBag = "0";
            mImg_carcontrol_backbag.setBackgroundResource(R.mipmap.ic_dy_backbag_close);
        }
        // The sunroof string counts as open only when it is "true" or "1". For example, "false",
        // "0", an empty string and null all give mSkyStatus 0.
        if(TextUtils.isEmpty(mStatusDomain.getSunroofOpen())){
            mSkyView.setTextColor(getResources().getColor(R.color.coal_b0));
            mSkyView.setText("天窗"+" 关闭");
            mSkyStatus = 0;
        }else{
            if (mStatusDomain.getSunroofOpen().equals("true") || mStatusDomain.getSunroofOpen().equals("1")) {
                mSkyView.setText("天窗"+" 开启");
                mSkyStatus = 1;
                mSkyView.setTextColor(getResources().getColor(R.color.coal_b53));
            } else {
                mSkyView.setTextColor(getResources().getColor(R.color.coal_b0));
                mSkyView.setText("天窗"+" 关闭");
                mSkyStatus = 0;
            }
        }
        //车窗
        if (mStatusDomain.getWindows().getWindowStatus()) {
            mWindowView.setText("车窗 "+"开启");
            mWindowStatus = 1;
            mWindowView.setTextColor(getResources().getColor(R.color.coal_b53));
            mFlagWindow = "1";
            mImg_car_windows.setBackgroundResource(R.mipmap.ic_hccar_windowsopen);
        }else {
            mWindowView.setText("车窗 "+"关闭");
            mWindowStatus = 0;
            mWindowView.setTextColor(getResources().getColor(R.color.coal_b0));
            mFlagWindow = "0";
            mImg_car_windows.setBackgroundResource(R.mipmap.ic_hccar_windowsclose);
        }
        //发动机
        if(TextUtils.isEmpty(mStatusDomain.getEngineOn())){
            mEngineView.setText("发动机"+" 关闭");
            mEngineStatus = 0;
            mEngineView.setTextColor(getResources().getColor(R.color.coal_b0));
        }else{



            // Uses the same "true"/"1" test as the sunroof. mFlagEngine is written only on this
            // non-empty path, so an empty engine value leaves its previous flag in place.
            if (mStatusDomain.getEngineOn().equals("true") || mStatusDomain.getEngineOn().equals("1")) {
                mEngineView.setText("发动机"+" 开启");
                mEngineStatus = 1;
                mEngineView.setTextColor(getResources().getColor(R.color.coal_b53));
                mFlagEngine = "1";
            } else {
                mEngineView.setText("发动机"+" 关闭");
                mEngineStatus = 0;
                mEngineView.setTextColor(getResources().getColor(R.color.coal_b0));
                mFlagEngine = "0";
            }
        }
        // A null air mode keeps the previous mAirMode.
        if (null!=mStatusDomain.getAirMode()) {
            mAirMode = mStatusDomain.getAirMode();
        }
        // A missing heater or an empty heater status is shown as air off.
        if(mStatusDomain.getHeater()==null||TextUtils.isEmpty(mStatusDomain.getHeater().getStatus())){
            mAirView.setText("空调"+" 关闭");
            mAirStatus = 0;
            mAirView.setTextColor(getResources().getColor(R.color.coal_b0));
            img_carcontrol_ac.setBackgroundResource(R.mipmap.ic_dy_air_closetwo);
        }else{
            if (mStatusDomain.getHeater().getStatus().equals("true") || mStatusDomain.getHeater().getStatus().equals("1")) {
                img_carcontrol_ac.setBackgroundResource(R.mipmap.ic_dy_air_open_tt);
                mAirView.setText("空调 "+"开启");
                mAirStatus = 1;
                mAirView.setTextColor(getResources().getColor(R.color.coal_b53));
                // Here the air mode is copied even when it is null, unlike the guarded copy above.
                mAirMode = mStatusDomain.getAirMode();
                Log.e("xqm","sdsdd"+mAirMode);
                // When air-mode services are on, mAirStatus becomes the parsed mode. Modes 1 to 5
                // each get a fixed label, and both 0 and 6 become 6 with the full-auto label; for
                // example, airMode "0" ends with mAirStatus 6. parseInt throws
                // NumberFormatException on a null or non-numeric mode. notificationDataChange
                // catches that exception, but the call from setUserVisibleHint does not.
                if (mIsAirOpenMode) {
                    mAirStatus = Integer.parseInt(mAirMode);
                    if (mAirStatus==1) {
                        mAirView.setText("一键除霜");
                    }else if (mAirStatus==2) {
                        mAirView.setText("最大制冷");
                    }else if (mAirStatus==3) {
                        mAirView.setText("最大制热");
                    }else if (mAirStatus==4) {
                        mAirView.setText("负离子");
                    }else if (mAirStatus==5) {
                        mAirView.setText("座舱清洁");
                    }else if (mAirStatus==6||mAirStatus==0){
                        mAirStatus = 6;
                        mAirView.setText("全自动");
                    }
                }

            } else {
                mAirView.setText("空调"+" 关闭");
                mAirStatus = 0;
                mAirView.setTextColor(getResources().getColor(R.color.coal_b0));
                img_carcontrol_ac.setBackgroundResource(R.mipmap.ic_dy_air_closetwo);

            }
        }
                // The heated seat uses the same "true"/"1" rule and only sets mSeatStatus, which
                // handleNeedService copies into service code 10031.
                if (!TextUtils.isEmpty(mStatusDomain.getHeatedSeatStatus())) {
                    if(mStatusDomain.getHeatedSeatStatus().equals("true") || mStatusDomain.getHeatedSeatStatus().equals("1")){
                        mSeatStatus = 1;
                    }else{
                        mSeatStatus = 0;
                    }
                }else{
                    mSeatStatus = 0;
                }

        // The grid is rebuilt last because handleNeedService copies the int states computed above
        // into the service items.
        if (null!=mAllServiceDomains ) {
            if (mAllServiceDomains.size()>0) {
                handleNeedService();
            }
        }

    }
    private void sendGetServiceRequest() {
        // Adds request headers to the shared client before the POST. The path is built from the
        // stored user id and VIN.
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), getActivity());
        SirunHttpClient.post("vehicles/"+PrefHelper.getUserId(getActivity())+"/"+PrefHelper.getVehicleVin(getActivity())+"/service", new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseBody) {
                handleServiceRestltString(new String(responseBody));
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }

    /**
     * The reply is nested: result must be 1, then srresult holds a JSON string with a data string,
     * which in turn holds a serviceList array. Any empty level stops without changing the list. If
     * the result key is missing, the Integer unboxing throws a NullPointerException.
     */
    private void handleServiceRestltString(String response){
        DLog.e(response);
        JSONObject serviceResult = (JSONObject) JSON.parse(response);
        if ((Integer)serviceResult.get("result")==1) {
            String serviceDetail = serviceResult.getString("srresult");
            if (!TextUtils.isEmpty(serviceDetail)) {
                JSONObject userVehicleResult = (JSONObject) JSON.parse(serviceDetail);
                String services  = userVehicleResult.getString("data");
                if (!TextUtils.isEmpty(services)) {
                    JSONObject servicesResult = (JSONObject) JSON.parse(services);
                    String serviceList = servicesResult.getString("serviceList");
                    if (!TextUtils.isEmpty(serviceList)) {
                        // The parsed list replaces the whole previous list and is also handed to
                        // the application.
                        mAllServiceDomains = JSONArray.parseArray(serviceList, VehicleServiceDomain.class);
                        //保存好车务列表
                        SirunAppAplication.getInstance().setmAllServiceDomains(mAllServiceDomains);
                    }
                }
            }

        }
    }

    private void handleNeedService(){
        // Builds a fresh list on every call, so an adapter created earlier keeps its old list.
        mNeedServiceDomains = new ArrayList<VehicleServiceDomain>();
        // A service is kept only when its code matches the current array entry and
        // getServiceSelected is 1. Two server items with the same code are both added.
        for (int j = 0; j < mServiceCode.length; j++) {
            double serviceCode = mServiceCode[j];
            for (int i = 0; i < mAllServiceDomains.size(); i++) {
                VehicleServiceDomain serviceDomain = mAllServiceDomains.get(i);
                // For example, a selected item with code 10007 gets mWindowStatus and the window
                // timestamp, and then lands in the third grid slot if 10004 and 10010 were matched
                // before it.
                if(serviceCode == serviceDomain.getServiceConfigCode() && serviceDomain.getServiceSelected() == 1){

                    // Each known code takes its status from one int field and its timestamp from
                    // the matching part of mStatusDomain. Code 10033 instead switches on
                    // mIsAirOpenMode.
                    if (serviceDomain.getServiceConfigCode() == 10006) {
                        serviceDomain.setServiceStatus(mTrunkStatus);
                        serviceDomain.setServiceTimestamp(mStatusDomain.getTrunkOpenTimestamp());
                    }else if(serviceDomain.getServiceConfigCode() == 10007){
                        serviceDomain.setServiceStatus(mWindowStatus);
                        serviceDomain.setServiceTimestamp(mStatusDomain.getWindows().getTimestamp());
                    }
                    else if(serviceDomain.getServiceConfigCode() == 10008){
                        serviceDomain.setServiceStatus(mAirStatus);
                        serviceDomain.setServiceTimestamp(mStatusDomain.getHeater().getTimestamp());
                    }else if(serviceDomain.getServiceConfigCode() == 10009){
                        serviceDomain.setServiceStatus(mSkyStatus);
                        serviceDomain.setServiceTimestamp(mStatusDomain.getSunroofOpenTimestamp());
                    }else if(serviceDomain.getServiceConfigCode() == 10010){
                        serviceDomain.setServiceStatus(mEngineStatus);
                        serviceDomain.setServiceTimestamp(mStatusDomain.getEngineOnTimestamp());
                    }
                    else if(serviceDomain.getServiceConfigCode() == 10004){
                        serviceDomain.setServiceStatus(mDoorStatus);
                        serviceDomain.setServiceTimestamp(mStatusDomain.getCarLockedTimestamp());
                    }else if(serviceDomain.getServiceConfigCode() == 10031){
                        serviceDomain.setServiceStatus(mSeatStatus);
                        serviceDomain.setServiceTimestamp(mStatusDomain.getTime());
                    }else if(serviceDomain.getServiceConfigCode() == 10033){
                        mIsAirOpenMode = true;
                    }

                    mNeedServiceDomains.add(serviceDomain);
                }
            }
        }
        // A new adapter is made on every rebuild and receives both the list and the air-mode flag
        // before being attached.
        mAdapter = new HomeControl2Adapter();
        mAdapter.setmNeedServiceDomains(mNeedServiceDomains);
        mAdapter.setmIsAirOpenMode(mIsAirOpenMode);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void notificationDataChange() {
        // Called by the application after a status refresh. Any exception from rendering is
        // printed and swallowed, so a bad status value does not end the app.
        mStatusDomain =  SirunAppAplication.getInstance().getmVehicleStatusDomain();
        try {
            setDatatToView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View arg0) {
        // Lock, window, wifi and cancel-recharge go through controlCarNode, which needs a loaded
        // status. The other buttons go through controlCar. Both img_dy_dianji and tvStartEngine
        // send "7", and the sunroof layout sends "6", which opens the air screen.
        switch (arg0.getId()) {
            case R.id.rl_carcontrol_centerlock:
                controlCarNode("0");
                break;
            case R.id.rl_carcontrol_windows:
                controlCarNode("3");
                break;
            case R.id.rl_carcontrol_backbag:
                controlCar("5");
                break;
            case R.id.rl_carcontrol_sdmd:
                controlCar("1");
                break;
            case R.id.rl_carcontrol_suroorf:
                controlCar("6");
                break;
            case R.id.img_wifi_control:
                controlCarNode("8");
                break;
            case R.id.img_dy_dianji:
                controlCar("7");
                break;
            case R.id.rlCancelRecharge:
                controlCarNode("9");
                break;
            case R.id.rl_car_recharge:
                startActivity(new Intent(getActivity(),CarReChargeActivity.class));
                break;
            case R.id.rl_fence:
                railIntent();
                break;
            case R.id.control_refresh_view:
                Intent intent = new Intent(getActivity(), ControlCarActivity.class);
                intent.putExtra("isRefresh",true);
                startActivity(intent);
                break;
            case R.id.tvStartEngine:
                controlCar("7");
                break;
            case R.id.tvStopEngine:
                controlCar("8");
                break;
            case R.id.img_dy_help:
                showDeleteDialog();
                break;
            case R.id.img_control_phote:
                startActivity(new Intent(getActivity(),ControlPhotoActivity.class));
                break;

        }
    }

    private void controlCarNode(String nodeCode){
        // Returns without any message until a status has loaded, because every branch reads
        // mStatusDomain.getTime().
        if(mStatusDomain == null) return;
        switch (nodeCode) {
            case "0": { // 集中锁/车锁
                Intent intent0 = new Intent(getActivity(), ControlCarActivity.class);
                intent0.putExtra("isRefresh",false);
                intent0.putExtra("controltype", "centerLock");
                // Concatenating with "" turns the flag into a string extra. For example, a locked
                // state gives "0".
                intent0.putExtra("flagcenter", "" + mFlagCenterLock);
                intent0.putExtra("flagtime", "" + mStatusDomain.getTime());
                startActivity(intent0);
            }
            break;
            case "3": { // 车窗
                Intent intent0 = new Intent(getActivity(), ControlCarActivity.class);
                intent0.putExtra("isRefresh",false);
                intent0.putExtra("controltype", "windows");
                intent0.putExtra("flagcenter", "" + mFlagWindow);
                intent0.putExtra("flagtime", "" + mStatusDomain.getTime());
                startActivity(intent0);
            }
            break;
            case "5": { // 后备箱
                Intent intent0 = new Intent(getActivity(), ControlCarActivity.class);
                intent0.putExtra("isRefresh",false);
                intent0.putExtra("controltype", "backbag");
                intent0.putExtra("flagcenter", "" + mFlagBackBag);
                intent0.putExtra("flagtime", "" + mStatusDomain.getTime());
                startActivity(intent0);
            }
            break;
            case "6": { // 空调
                Intent intent0 = new Intent(getActivity(), ControlCarActivity.class);
                intent0.putExtra("isRefresh",false);
                intent0.putExtra("controltype", "accontrols");
                intent0.putExtra("airMode",mAirMode);
                intent0.putExtra("airStatus",mAirStatus);
                intent0.putExtra("flagcenter", "" + mAirStatus);
                intent0.putExtra("flagtime", "" + mStatusDomain.getTime());
                Log.e("xqm","airmodes"+mAirMode);
                startActivity(intent0);
            }
            break;
            case "8": { // wifi
                Intent intent0 = new Intent(getActivity(), ControlCarActivity.class);
                intent0.putExtra("isRefresh",false);
                intent0.putExtra("controltype", "wifistatus");
                // Concatenating the boolean gives the string "true" or "false", not "1" or "0".
                intent0.putExtra("flagcenter", "" + mIsWifiConnect);
                intent0.putExtra("flagtime", "" + mStatusDomain.getTime());
                startActivity(intent0);
            }
            break;
            case "9": {
                // The auth update passes only the time and has no flag.
                Intent intent0 = new Intent(getActivity(), ControlCarActivity.class);
                intent0.putExtra("isRefresh",false);
                intent0.putExtra("controltype", "centerAuthUpdate");
                intent0.putExtra("flagtime", "" + mStatusDomain.getTime());
                startActivity(intent0);
            }
            break;
            default:break;
        }
    }

    /**
     * Maps a code to a "controltype" extra. Only code "6" needs a loaded status. Code "0" chooses
     * open when mFlagCenterLock is "0", and code "3" chooses close for any window flag other than
     * "0". Unknown codes do nothing.
     */
    private void controlCar(String controlCode){
        switch (controlCode) {
            case "7": { // 发动机开
                Intent intent1 = new Intent(getActivity(), ControlCarActivity.class);
                intent1.putExtra("isRefresh",false);
                intent1.putExtra("controltype", "engineopen");
                startActivity(intent1);
            }
            break;
            case "1": { // 闪灯鸣笛
                Intent intent1 = new Intent(getActivity(), ControlCarActivity.class);
                intent1.putExtra("isRefresh",false);
                intent1.putExtra("controltype", "controlmd");
                startActivity(intent1);
            }
            break;
            case "0": { // 车锁
                if(mFlagCenterLock.equals("0")){
                    Intent intent1 = new Intent(getActivity(), ControlCarActivity.class);
                    intent1.putExtra("isRefresh",false);
                    intent1.putExtra("controltype", "centerlockopen");
                    startActivity(intent1);
                }else{
                    Intent intent1 = new Intent(getActivity(), ControlCarActivity.class);
                    intent1.putExtra("isRefresh",false);
                    intent1.putExtra("controltype", "centerlockclose");
                    startActivity(intent1);
                }
            }
            break;
            case "3": { // 车窗
                if(!mFlagWindow.equals("0")){
                    Intent intent1 = new Intent(getActivity(), ControlCarActivity.class);
                    intent1.putExtra("isRefresh",false);
                    intent1.putExtra("controltype", "windowsclose");
                    startActivity(intent1);
                }else{
                    Intent intent1 = new Intent(getActivity(), ControlCarActivity.class);
                    intent1.putExtra("isRefresh",false);
                    intent1.putExtra("controltype", "windowsopen");
                    startActivity(intent1);
                }
            }
            break;
            case "5": { // 后备箱开
                Intent intent1 = new Intent(getActivity(), ControlCarActivity.class);
                intent1.putExtra("isRefresh",false);
                intent1.putExtra("controltype", "backbagopen");
                startActivity(intent1);
            }
            break;
            case "6": { // 空调
                // The air control opens ControlCarAcAirActivity instead of ControlCarActivity.
                if(mStatusDomain == null) return;
                Intent intent0 = new Intent(getActivity(), ControlCarAcAirActivity.class);
                intent0.putExtra("isRefresh",false);
                intent0.putExtra("controltype", "accontrols");
                intent0.putExtra("airMode",mAirMode);
                intent0.putExtra("flagcenter", "" + mAirStatus);
                intent0.putExtra("flagtime", "" + mStatusDomain.getTime());
                Log.e("xqm","airmodes"+mAirMode);
                startActivity(intent0);
            }
            break;
            case "8": { // 发动机关
                Intent intent1 = new Intent(getActivity(), ControlCarActivity.class);
                intent1.putExtra("isRefresh",false);
                intent1.putExtra("controltype", "engineclose");
                startActivity(intent1);
            }
            break;
            default:break;
        }
    }

    private void sendWifiStatusRequest(){
        // Sends a GET to the wifistatus path of the stored user id and VIN. It runs on resume and
        // each time the fragment becomes visible.
        SirunHttpClient.get("vehicles/"+PrefHelper.getUserId(getActivity())
                +"/"+PrefHelper.getVehicleVin(getActivity())+"/wifistatus", new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseBody) {
                handleWifiStatusResultString(new String(responseBody));
            }
            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }

    private void handleWifiStatusResultString(String response){
        DLog.e(response);
        JSONObject updateResult = (JSONObject) JSON.parse(response);
        // fastjson's getBooleanValue gives false when srresult is missing. A result other than 1
        // also resets the state to off and shows the closed icon.
        if ((Integer)updateResult.get("result")==1) {
            mIsWifiConnect = updateResult.getBooleanValue("srresult");
            if (mIsWifiConnect) {
                mImg_wifi_control.setBackgroundResource(R.mipmap.icon_wifi_open);
            }else {
                mImg_wifi_control.setBackgroundResource(R.mipmap.icon_wifi_close);
            }
        }else{
            mIsWifiConnect = false;
            mImg_wifi_control.setBackgroundResource(R.mipmap.icon_wifi_close);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the wifi icon each time the fragment resumes, in addition to the refresh in
        // setUserVisibleHint.
        sendWifiStatusRequest();
    }
    private void sendSwitchRequest(){

        // Shows the loading dialog; the success or failure handler cancels it.
        mLoadingDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // Requests the opposite of the current state. For example, with mIsWifiConnect true the
        // body sent is {"executionTrigger":"wifiOff"}.
        if(mIsWifiConnect){ // 已打开再传关闭
            params.put("executionTrigger", "wifiOff");
        }else{
            params.put("executionTrigger", "wifiOn");
        }
        String serveryUrl = "execute/"+PrefHelper.getVehicleVin(getActivity())+"/vehicleControl/wifiSwitch";
        try {
            // Unlike the other calls, this one posts a JSON body to an absolute URL built from
            // Urls.WEB_ULR.
            SirunHttpClient.post(getActivity(), Urls.WEB_ULR + serveryUrl, new StringEntity(CommonUtils.mapToJson(params), "UTF-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    handleSwitchResultString(responseBody);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    showMsg("设置失败，请重试");
                    mLoadingDialog.cancel();
                }
            });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }
    }

    private void handleSwitchResultString(String response){
        // The dialog is cancelled first, so it closes on every outcome that reaches this handler.
        mLoadingDialog.cancel();
        DLog.e(response);
        JSONObject updateResult = (JSONObject) JSON.parse(response);
        if ((Integer)updateResult.get("result")==1) {
            String resultString = updateResult.getString("srresult");
            JSONObject switchResult = (JSONObject) JSON.parse(resultString);
            // Only a true executeResult flips the stored state and its icon. A false result leaves
            // both unchanged and shows no message.
            if(switchResult.getBoolean("executeResult")){
                if(mIsWifiConnect){
                    mIsWifiConnect = false;
                    mImg_wifi_control.setBackgroundResource(R.mipmap.icon_wifi_close);
                }else{
                    mIsWifiConnect = true;
                    mImg_wifi_control.setBackgroundResource(R.mipmap.icon_wifi_open);
                }
            }
        }else{
            showMsg("设置失败，请重试");
        }
    }

    private void railIntent() {
        startActivity(new Intent(getActivity(), OwnSettingRailActivity.class));
    }

    private void onClickCancelRecharge() {

        // Both branches query the reservation list. A status other than "2" only adds a message
        // first.
        if ("2".equals(mStatusDomain.getElectricizeStatus())) {
            getRechargeListData();
        }else{
            showMsg("当前车辆不在充电状态");
            getRechargeListData();
        }
    }
    private void getRechargeListData(){
        // The dialog is cancelled in both the success and the failure handler.
        mLoadingDialog.show();
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), getContext());
        // Posts to the queryOrderCarChargeMap path of the stored user id and VIN after adding
        // headers.
        String serveryUrl = "execute/"+PrefHelper.getUserId(getContext())+"/"+PrefHelper.getVehicleVin(getContext())+"/vehicleControl/queryOrderCarChargeMap";
        SirunHttpClient.post(serveryUrl, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                mLoadingDialog.cancel();
                handleRechargeListDataResultString(new String(responseBody));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mLoadingDialog.cancel();
            }
        });
    }
    private void handleRechargeListDataResultString(String response) {
        // Only the first reservation is checked. Status 1 or 3 opens the cancel screen with that
        // reservation's id. Any other status shows the not-charging message, and an empty list or
        // a result other than 1 shows the failure message.
        JSONObject listResult = (JSONObject) JSON.parse(response);
        if ((Integer) listResult.get("result") == 1) {
            String rechargeListDetail = listResult.getString("srresult");
            AppointmentRechargeDomain appointmentRecharge = JSONArray.parseObject(rechargeListDetail, AppointmentRechargeDomain.class);
            if (appointmentRecharge!=null&&appointmentRecharge.getList()!=null&&appointmentRecharge.getList().size()>0) {

                if (appointmentRecharge.getList().get(0).getStatus()==1||appointmentRecharge.getList().get(0).getStatus()==3) {
                    Intent intent0 = new Intent(getActivity(), ControlCarActivity.class);
                    intent0.putExtra("isRefresh",false);
                    intent0.putExtra("controltype", "cancelRechargeReservation");
                    intent0.putExtra("rechargeId", appointmentRecharge.getList().get(0).getId());
                    startActivity(intent0);

                }else{
                    showMsg("当前车辆不在充电状态");
                }
            }else{
                showMsg("取消充电失败,请重试");
            }
        }else{
            showMsg("取消充电失败,请重试");
        }
    }
    /**
     * Builds a new help dialog on every call and stores it in mDialog. Both buttons dismiss
     * whatever dialog the field holds when they are clicked.
     */
    private void showDeleteDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.sirun_help_dialog, null);
        LinearLayout dialog_layout = (LinearLayout) layout.findViewById(R.id.dialog_layout);
        TextView dialog_content = (TextView) layout.findViewById(R.id.dialog_content);
        TextView dialog_read = (TextView) layout.findViewById(R.id.dialog_sure);
        TextView dialog_cancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        dialog_read.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        dialog_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        dialog_content.setText("      远程禁止行驶、远程允许行驶，是通过App对车辆的扭矩进行控制。当选择禁止行驶后，重新上电车辆最大行驶速度为0KM/h。选择允许行驶,重新上电车辆恢复正常使用");
        mDialog = new Dialog(getActivity(), R.style.finger_dialog);
        mDialog.setCancelable(true);
        // Uses the inner dialog_layout as content, filling the whole dialog window.
        mDialog.setContentView(dialog_layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mDialog.show();
    }

    @Override
    public void notificationUserInfo() {
        // Called by the application when user info changes. It repeats the vehicle-info part of
        // initData, adding log lines that record which car image was chosen.
        vehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();
        if (vehicleInfo!=null) {
            if (vehicleInfo.isCarSupportPhotograph()) {
                img_control_phote.setVisibility(View.GONE);
                mTxt_show_photo.setVisibility(View.GONE);
            } else {
                img_control_phote.setVisibility(View.GONE);
                mTxt_show_photo.setVisibility(View.GONE);
            }


            String series = vehicleInfo.getSeries();
            AwLog.d("carSeries : " + series);
            PrefHelper.setCarType(series);
            if ("S171".equals(series) || "SC191".equals(series)) {
                AwLog.d("carBrand S车型 显示图片");
                img_car_type.setBackgroundResource(R.mipmap.ic_dy_car_bg);

            } else if ("M171".equals(series)) {
                AwLog.d("carBrand M171 显示图片");
                img_car_type.setBackgroundResource(R.mipmap.ic_dy_mcar);
            } else {
                AwLog.d("carBrand 其他车型 显示图片");
                img_car_type.setBackgroundResource(R.mipmap.ic_dy_car_bg);
            }
        }
    }
}
