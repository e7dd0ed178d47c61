package ixlavik.dayun.app.androidn.module.ble.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.BleLisener;
import com.dorvavel.Interface.CarStatusListener;
import com.dorvavel.Interface.ConnectStatusInterface;
import com.dorvavel.Utils.SettingUtils;
import com.dorvavel.bean.CarStateNew;
import com.dorvavel.service.BleManager;

import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppMobileBleCloseType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppRefreshCarStatusType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppRequestBindType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxStartScanType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkAuthListType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkAuthType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkBaseType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkBindType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkConnectType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkControlType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkLoginType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkUnAuthType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkHomeBottomMsgType;
import ixlavik.dayun.app.androidn.receiver.ScreenStatusReceiver;
import ixlavik.dayun.app.androidn.utils.AwLog;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's bridge to the Bluetooth key SDK ({@link BleManager}): SDK answers arrive on main-thread
 * Handlers and are posted on EventBus as RxBleSdk*Type(code, msg) with the SDK's own codes; the SDK's
 * connect callbacks become RxBleSdkConnectType with the app codes 10000 (scanning), 10001
 * (disconnected), 10002 (connected and authenticated), 10003 (connect failed); car states are kept on
 * the Application and announced with RxBleAppRefreshCarStatusType.
 */
public class BleModuleUtil {

    /** Connect codes of the app (HomeOneFragment, HomeControl2Fragment). */
    public static final int CONNECT_SCANNING = 10000;
    public static final int CONNECT_DISCONNECTED = 10001;
    public static final int CONNECT_CONNECTED = 10002;
    public static final int CONNECT_FAILED = 10003;
    /** userType of a grant made by the owner. */
    private static final String GRANT_USER_TYPE = "2";

    private static volatile BleModuleUtil instance;

    private ScreenStatusReceiver screenStatusReceiver;

    public static BleModuleUtil getInstance() {
        if (instance == null) {
            synchronized (BleModuleUtil.class) {
                if (instance == null) {
                    instance = new BleModuleUtil();
                }
            }
        }
        return instance;
    }

    private BleModuleUtil() {
    }

    /** A main-thread Handler that posts each SDK answer as the event the factory makes. */
    private interface EventFactory {
        RxBleSdkBaseType make(int code, String msg);
    }

    private static Handler poster(final EventFactory factory) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AwLog.d("BleModuleUtil SDK answer: " + msg.what + " " + msg.obj);
                EventBus.getDefault().post(factory.make(msg.what, msg.obj == null ? null : String.valueOf(msg.obj)));
            }
        };
    }

    private final Handler loginHandler = poster(RxBleSdkLoginType::new);
    private final Handler controlHandler = poster(RxBleSdkControlType::new);
    private final Handler authListHandler = poster(RxBleSdkAuthListType::new);
    private final Handler authHandler = poster(RxBleSdkAuthType::new);
    private final Handler unAuthHandler = poster(RxBleSdkUnAuthType::new);
    private final Handler bindHandler = poster(RxBleSdkBindType::new);
    /** Answers of the auto-reconnect switch (logs only). */
    private final Handler switchHandler = new Handler(Looper.getMainLooper());
    /**
     * The SDK reports a lost link (connFiled, onAuthChange 2) before it clears its connected state: the
     * event goes out from here, once that callback has returned.
     */
    private final Handler disconnectHandler = new Handler(Looper.getMainLooper());

    /** Answers of a connect request → RxBleSdkConnectType(what, msg). */
    private final Handler connectHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AwLog.d("BleModuleUtil connect answer: " + msg.what + " " + msg.obj);
            BleConfig.lastConnectStatus = msg.what;
            BleConfig.isHandleConnectBle = false;
            String text = msg.obj == null ? null : String.valueOf(msg.obj);
            if (msg.what == 9) {
                BleUtil.postNoLogin();
            }
            EventBus.getDefault().post(new RxBleSdkConnectType(msg.what, text));
        }
    };

    private static String phone() {
        SirunAppAplication app = SirunAppAplication.getInstance();
        if (app.getmUserInfo() != null && app.getmUserInfo().getPhoneNum() != null) {
            return app.getmUserInfo().getPhoneNum();
        }
        return PrefHelper.getPhoneNum(app);
    }

    private static String vin() {
        return PrefHelper.getVehicleVin(SirunAppAplication.getInstance());
    }

    private static void postConnect(int code, String msg) {
        BleConfig.lastConnectStatus = code;
        if (code != CONNECT_SCANNING) {
            BleConfig.isHandleConnectBle = false;
        }
        EventBus.getDefault().post(new RxBleSdkConnectType(code, msg));
    }

    private void postDisconnected() {
        disconnectHandler.post(() -> postConnect(CONNECT_DISCONNECTED, "蓝牙连接已断开"));
    }

    /**
     * Starts the SDK (services, receivers, send loop) with the app's key platform identity, hands it the
     * listeners that feed the screens, and registers ScreenStatusReceiver (screen on → connect).
     */
    public void bleModuleInit() {
        AwLog.d("BleModuleUtil bleModuleInit");
        Context app = SirunAppAplication.getInstance();
        BleManager manager = BleManager.getInstance();
        // initManager registers this listener for the adapter's state (once, with the manager's context)
        manager.bleLisener = new BleLisener() {
            @Override
            public void onBleOpen() {
                BleConfig.isHasOpenMobileBle = true;
            }

            @Override
            public void onBleClose() {
                BleConfig.isHasOpenMobileBle = false;
                BleConfig.isHandleConnectBle = false;
                EventBus.getDefault().post(new RxBleAppMobileBleCloseType());
            }
        };
        if (manager.context == null) {
            manager.initManager(app, BleConfig.APP_ID, BleConfig.SECRET_KEY);
        }
        manager.setBleConnlistener(new ConnectStatusInterface() {
            @Override
            public void onAuthChange(int status) {
                if (status == 1) {
                    postConnect(CONNECT_CONNECTED, "蓝牙已连接");
                } else {
                    postDisconnected();
                }
            }

            @Override
            public void scanning(int status) {
                if (status == 1) {
                    if (BleConfig.lastConnectStatus != CONNECT_SCANNING) {
                        postConnect(CONNECT_SCANNING, "蓝牙正在扫描中");
                    }
                } else if (status == 2) {
                    postConnect(CONNECT_FAILED, "蓝牙正在扫描中且已被连接");
                } else {
                    postConnect(CONNECT_FAILED, "扫描设备超时，未找到对应设备");
                }
            }

            @Override
            public void connFiled(int status) {
                postDisconnected();
            }

            @Override
            public void connSucc(int status) {
            }

            @Override
            public void onItemClick(int position, String bid, boolean state) {
            }

            @Override
            public void onRssiChange(int status) {
            }
        });
        manager.setCarStateLisener(new CarStatusListener() {
            @Override
            public void carState(CarStateNew carState) {
                SirunAppAplication.getInstance().setBleCarStatus(carState);
                EventBus.getDefault().post(new RxBleAppRefreshCarStatusType());
            }
        });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (screenStatusReceiver == null) {
            screenStatusReceiver = new ScreenStatusReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            app.registerReceiver(screenStatusReceiver, filter);
        }
    }

    /** Key platform login with the checkCode of the app's login → RxBleSdkLoginType. */
    public void bleModuleLogin(String checkCode) {
        AwLog.d("BleModuleUtil bleModuleLogin");
        BleManager.getInstance().sdkLogin(phone(), vin(), checkCode, BleConfig.BLE_HOST, loginHandler);
    }

    /** Login from the bind list kept by the last online login → RxBleSdkLoginType 5/6/7. */
    public void bleModuleOfflineLogin() {
        AwLog.d("BleModuleUtil bleModuleOfflineLogin");
        BleManager manager = BleManager.getInstance();
        manager.OffLinegetBindList(vin(), SettingUtils.getParam(manager.context, "bindList", "").toString(),
                loginHandler);
    }

    /** Keeps the connection watched: the SDK rescans by itself after a lost connection. */
    public void startBleLoopListener() {
        AwLog.d("BleModuleUtil startBleLoopListener");
        BleManager.getInstance().SDKSetReconnSwitch(true, switchHandler);
    }

    /**
     * Asks the SDK to scan for and connect to the car (source 0 = the user or the app, 1 = the
     * screen went on).
     */
    public void bleModuleRequestConnect(int source) {
        AwLog.d("BleModuleUtil bleModuleRequestConnect source: " + source);
        BleConfig.isHandleConnectBle = true;
        EventBus.getDefault().post(new RxStartScanType());
        BleManager.getInstance().requestConn(phone(), vin(), BleConfig.CONNECT_TIMEOUT_SECONDS,
                BleConfig.BLE_HOST, connectHandler);
    }

    /** Drops the connection to the car. */
    public void bleModuleDisConnect() {
        AwLog.d("BleModuleUtil bleModuleDisConnect");
        BleManager.getInstance().disconnect();
    }

    /** Sends a command to the car (SDK cmdType: 1 unlock, 2 lock, 4 trunk, 6 find car, 8 start, 10/11 windows). */
    public void bleModuleSendInfo(int cmdType) {
        AwLog.d("BleModuleUtil bleModuleSendInfo: " + cmdType);
        BleManager.getInstance().sendInfo(cmdType, controlHandler);
    }

    /** The grants of this car → RxBleSdkAuthListType (1: {"authBks":[...]}). */
    public void bleModuleAuthList() {
        BleManager.getInstance().SDKAuthList(BleConfig.BLE_HOST, authListHandler);
    }

    /** Grants the key to userPhone from startMillis to endMillis → RxBleSdkAuthType. */
    public void bleModuleAuth(String vin, String userPhone, String userName, String startMillis, String endMillis) {
        BleManager.getInstance().sdkAuthBLE(phone(), vin, userPhone, GRANT_USER_TYPE, userName,
                Long.valueOf(startMillis), Long.valueOf(endMillis), BleConfig.BLE_HOST, authHandler);
    }

    /** Revokes the grant of userPhone, found in the SDK's last grant list → RxBleSdkUnAuthType. */
    public void bleModuleAuthCancel(String vin, String userPhone) {
        BleManager manager = BleManager.getInstance();
        String bindNo = "";
        String authCode = "";
        String list = SettingUtils.getParam(manager.context, "SDKOFFLineAuthList", "").toString();
        if (!list.isEmpty()) {
            JSONArray grants = JSON.parseObject(list).getJSONArray("authBks");
            for (int i = 0; grants != null && i < grants.size(); i++) {
                JSONObject grant = grants.getJSONObject(i);
                if (userPhone != null && userPhone.equals(grant.getString("phone"))) {
                    bindNo = grant.getString("bindNo");
                    authCode = grant.getString("authCode");
                }
            }
        }
        manager.SDKRealseAuthVehicle(bindNo, authCode, vin, BleConfig.BLE_HOST, unAuthHandler);
    }

    /** The help pages ask to create the key: bind the car's module (automatic search) → RxBleSdkBindType. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRequestBind(RxBleAppRequestBindType request) {
        EventBus.getDefault().removeStickyEvent(request);
        AwLog.d("BleModuleUtil bind request");
        BleConfig.isBindDeviceOperate = true;
        BleManager.getInstance().bindDevice(vin(), "0", BleConfig.BLE_HOST, bindHandler);
    }

    /** The key messages meant for the bottom of the main screen (BleUtil.postBottomHintMsg), shown as a toast. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBottomMsg(RxBleSdkHomeBottomMsgType hint) {
        EventBus.getDefault().removeStickyEvent(hint);
        AwToastUtil.showShort(hint.getMsg());
    }
}
