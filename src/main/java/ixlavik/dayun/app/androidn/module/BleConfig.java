package ixlavik.dayun.app.androidn.module;

import android.bluetooth.BluetoothAdapter;

import com.dorvavel.service.BleManager;

import ixlavik.dayun.app.androidn.config.Urls;

/**
 * Process-wide state of the Bluetooth key, shared by the screens and BleModuleUtil.
 */
public class BleConfig {

    /** Address of the key platform handed to the SDK (it appends "/bt/..."): the app server. */
    public static final String BLE_HOST = Urls.WEB_ULR.endsWith("/")
            ? Urls.WEB_ULR.substring(0, Urls.WEB_ULR.length() - 1) : Urls.WEB_ULR;
    /** The app's identity at the key platform (SDK initManager: request signs). */
    public static final String APP_ID = "dayun-app";
    public static final String SECRET_KEY = "dayun-key-secret";
    /** Seconds the SDK scans for the car before giving up a connect. */
    public static final int CONNECT_TIMEOUT_SECONDS = 20;

    /** Location permission granted (needed for Bluetooth scans). */
    public static boolean isHasBlePermission = false;
    /** The phone's Bluetooth is on. */
    public static boolean isHasOpenMobileBle = false;
    /** The "蓝牙连接已断开" dialog is showing. */
    public static boolean isShowDisconnectDialog = false;
    /** The key authentication failure dialog is showing. */
    public static boolean isShowAuthFailDialog = false;
    /** A Bluetooth key exists (is bound) for this user and car. */
    public static boolean isAlreadyCreateDevcie = false;
    public static boolean isBindDeviceOperate = false;
    public static boolean isFirstTimeoutInner = false;
    /** A connect was asked for and is in progress. */
    public static boolean isHandleConnectBle = false;
    public static boolean isBleScanningAnim = false;
    public static boolean isBleScanningAnimControl = false;
    public static boolean isControlCarByBle = false;
    public static boolean isAlreadyShowBleSuccessMsg = false;
    public static boolean isAlreadyShowBleConnectByOtherDevice = false;
    /** Code of the last connect callback (logs only). */
    public static int lastConnectStatus = 0;

    /** The SDK holds a connection to the car. */
    public static boolean isAlreadyConnected() {
        return BleManager.mInstance != null && BleManager.mInstance.isConnect;
    }

    /** A connect may be started now: a key exists, nothing connected or connecting, Bluetooth on. */
    public static boolean isAllowConnect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return isAlreadyCreateDevcie && !isAlreadyConnected() && !isHandleConnectBle
                && adapter != null && adapter.isEnabled();
    }

    /** Back to the state of a fresh start (after a logout). */
    public static void resetBleBoolean() {
        isHasOpenMobileBle = false;
        isShowDisconnectDialog = false;
        isShowAuthFailDialog = false;
        isAlreadyCreateDevcie = false;
        isBindDeviceOperate = false;
        isFirstTimeoutInner = false;
        isHandleConnectBle = false;
        isBleScanningAnim = false;
        isBleScanningAnimControl = false;
        isControlCarByBle = false;
        isAlreadyShowBleSuccessMsg = false;
        isAlreadyShowBleConnectByOtherDevice = false;
        lastConnectStatus = 0;
    }
}
