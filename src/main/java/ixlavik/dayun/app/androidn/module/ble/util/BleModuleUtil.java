package ixlavik.dayun.app.androidn.module.ble.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvavel.service.BleManager;

import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxStartScanType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkConnectType;
import ixlavik.dayun.app.androidn.utils.AwLog;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's bridge to the Bluetooth key SDK ({@link BleManager}): SDK answers arrive on a
 * main-thread Handler and are posted on EventBus as RxBleSdk*Type(code, msg).
 * (Only the calls the start path makes are here so far; the key issue completes it.)
 */
public class BleModuleUtil {

    private static volatile BleModuleUtil instance;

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

    /** Answers of a connect request → RxBleSdkConnectType(what, msg). */
    private final Handler connectHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AwLog.d("BleModuleUtil connect answer: " + msg.what + " " + msg.obj);
            BleConfig.lastConnectStatus = msg.what;
            BleConfig.isHandleConnectBle = false;
            EventBus.getDefault().post(new RxBleSdkConnectType(msg.what, msg.obj == null ? null : String.valueOf(msg.obj)));
        }
    };

    /**
     * Asks the SDK to scan for and connect to the car (source 0 = the user or the app, 1 = the
     * screen went on).
     */
    public void bleModuleRequestConnect(int source) {
        AwLog.d("BleModuleUtil bleModuleRequestConnect source: " + source);
        BleConfig.isHandleConnectBle = true;
        EventBus.getDefault().post(new RxStartScanType());
        SirunAppAplication app = SirunAppAplication.getInstance();
        BleManager.getInstance().requestConn(app.getmUserInfo().getPhoneNum(), PrefHelper.getVehicleVin(app),
                BleConfig.CONNECT_TIMEOUT_SECONDS, BleConfig.BLE_HOST, connectHandler);
    }

    /** Drops the connection to the car. */
    public void bleModuleDisConnect() {
        AwLog.d("BleModuleUtil bleModuleDisConnect");
        BleManager.getInstance().disconnect();
    }
}
