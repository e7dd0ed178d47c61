/*
 * Static helpers for the car's Bluetooth features. They decide whether the current car supports
 * Bluetooth, check that location permission, phone location and phone Bluetooth are on before a
 * Bluetooth action, and turn a cached car state into yes/no callbacks. All Bluetooth prompt
 * dialogs share one slot on the application singleton: the dialog in mDialog and its text in
 * mCurrentDialogContent. The show methods use that slot to drop a repeat prompt and to close the
 * old one before opening a new one. Errors and hint messages are sent to other screens as sticky
 * EventBus events.
 */
package ixlavik.dayun.app.androidn.module.ble.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.dorvavel.bean.CarStateNew;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.interfaces.IDialogCallback;
import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorLoginInvalidType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorNeedReConnectType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorNoLoginType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorServerCommonType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkHomeBottomMsgType;
import ixlavik.dayun.app.androidn.module.ble.fragment.BleUnconnectDialogFragment;
import ixlavik.dayun.app.androidn.module.interfaces.IBleCarStatusListener;
import ixlavik.dayun.app.androidn.module.interfaces.IBleDialogListener;
import ixlavik.dayun.app.androidn.module.interfaces.IBlePermissionListener;
import ixlavik.dayun.app.androidn.utils.AwLog;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.IntentUtil;
import ixlavik.dayun.app.androidn.utils.LoginUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.widget.DialogUtil;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no state of its own; every method works on the application singleton, BleConfig flags and
 * the calling Android context.
 */
public class BleUtil {

    /**
     * 判断当前车是否支持蓝牙功能
     * 车辆信息为空或蓝牙字段为空时, 使用本地缓存的isSupportBleCar判断
     */
    public static boolean isBleCar() {
        // The vehicle info may be null, for example before it has been loaded, so the cached flag
        // in PrefHelper stands in for it.
        UserVehicleInfo vehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();

        // With no vehicle info, the answer comes only from the locally cached support flag.
        if (vehicleInfo == null) {
            if (PrefHelper.isSupportBleCar()) {
                AwLog.d("isBleCar vehicleInfo == null PrefHelper.isSupportBleCar is true");
                return true;
            } else {
                AwLog.d("isBleCar vehicleInfo is null");
                return false;
            }
        }
        // TextUtils.isEmpty covers both null and "", so a vehicle whose bluetooth field is "" also
        // falls back to the cache. Example: bluetooth "" and cached flag true returns true. Only a
        // non-empty field lets isCarSupportBle() decide.
        if (TextUtils.isEmpty(vehicleInfo.getBluetooth())) {
            if (PrefHelper.isSupportBleCar()) {
                AwLog.d("isBleCar vehicleInfo != null PrefHelper.isSupportBleCar is true");
                return true;
            } else {
                AwLog.d("isBleCar vehicleInfo != null vehicleInfo.getBluetooth() is null isSupportBleCar is false");
                return false;
            }
        } else {
            AwLog.d("isBleCar isBleCar: " + vehicleInfo.isCarSupportBle());
            return vehicleInfo.isCarSupportBle();
        }
    }

    /**
     * 定位服务是否开启
     */
    public static boolean isLocServiceEnable(Context context) {
        // A null context counts as "location enabled", so this check never blocks on its own when
        // no context is available.
        if(context == null) return true;
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider is enough. Example: GPS off and network location on returns true.
        return gps || network;
    }

    /**
     * 延时500ms后显示蓝牙提示框, 相同内容的弹框正在显示时不重复展示
     */
    public static void showBleDialog(final Context context, final String title, final String content, final String leftTxt, final String rightTxt, final IDialogCallback callback) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread. The duplicate check runs when the Runnable
        // fires, 500 ms later, not at call time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Duplicate rules: same text and still showing means the new request is dropped.
                // Same text but hidden, or different text, means the old dialog is dismissed and
                // the slot cleared before the new one is shown. This keeps at most one tracked
                // Bluetooth dialog.
                if (SirunAppAplication.getInstance().mDialog != null) {
                    // Calls equals on the stored text, which relies on mCurrentDialogContent being
                    // non-null whenever mDialog is set; the assignments below always write a
                    // string before or with mDialog.
                    if (SirunAppAplication.getInstance().mCurrentDialogContent.equals(content)) {
                        if (SirunAppAplication.getInstance().mDialog.isShowing()) {
                            AwLog.d("BLESDK 弹框内容重复, 不展示新弹框");
                            return;
                        } else {
                            SirunAppAplication.getInstance().mDialog.dismiss();
                            SirunAppAplication.getInstance().mDialog = null;
                            AwLog.d("BLESDK 弹框内容重复, 重置弹框");
                        }
                    } else {
                        SirunAppAplication.getInstance().mDialog.dismiss();
                        SirunAppAplication.getInstance().mDialog = null;
                        AwLog.d("BLESDK 弹框内容不重复, 展示新弹框, 重置弹框");
                    }
                }

                // The text is recorded before the dialog is built. If DialogUtil returns null it
                // is reset to "" below, so the text and the dialog reference stay paired.
                SirunAppAplication.getInstance().mCurrentDialogContent = content;
                AwLog.d("BLESDK 准备显示蓝牙提示框, 弹框内容: " + content + " ,当前对话框缓存内容: " + SirunAppAplication.getInstance().mCurrentDialogContent);
                SirunAppAplication.getInstance().mDialog = DialogUtil.showCommonDialog(context, title, content, leftTxt, rightTxt, callback);

                if (SirunAppAplication.getInstance().mDialog != null) {
                    SirunAppAplication.getInstance().mCurrentDialogContent = content;
                    // Side effects are keyed on substrings of the text. A "logged in on another
                    // device" message resets LoginUtil.isClickReLogin, and a "Bluetooth connection
                    // lost" message sets BleConfig.isShowDisconnectDialog. Changing either wording
                    // elsewhere breaks these hooks.
                    if (SirunAppAplication.getInstance().mCurrentDialogContent.contains("已经在其他设备登录")) {
                        LoginUtil.isClickReLogin = false;
                    } else if (content.contains("蓝牙连接已断开")) {
                        BleConfig.isShowDisconnectDialog = true;
                    }
                } else {
                    // No dialog was created, so the stored text is blanked and the next call skips
                    // the duplicate check because mDialog is null.
                    SirunAppAplication.getInstance().mCurrentDialogContent = "";
                }
            }
        }, 500);
    }

    /**
     * 立即显示蓝牙提示框, 相同内容的弹框正在显示时不重复展示
     */
    public static void showBleDialogNoDelay(Context context, String title, String mCurrentDialogContent, String leftTxt, String rightTxt, IDialogCallback callback) {
        // Same duplicate and side-effect rules as showBleDialog, but it runs at once on the
        // caller's thread with no 500 ms delay.
        if (SirunAppAplication.getInstance().mDialog != null) {
            if (SirunAppAplication.getInstance().mCurrentDialogContent.equals(mCurrentDialogContent)) {
                if (SirunAppAplication.getInstance().mDialog.isShowing()) {
                    AwLog.d("BLESDK 弹框内容重复, 不展示新弹框");
                    return;
                } else {
                    SirunAppAplication.getInstance().mDialog.dismiss();
                    SirunAppAplication.getInstance().mDialog = null;
                    AwLog.d("BLESDK 弹框内容重复, 重置弹框");
                }
            } else {
                SirunAppAplication.getInstance().mDialog.dismiss();
                SirunAppAplication.getInstance().mDialog = null;
                AwLog.d("BLESDK 弹框内容不重复, 展示新弹框, 重置弹框");
            }
        }

        SirunAppAplication.getInstance().mCurrentDialogContent = mCurrentDialogContent;
        AwLog.d("BLESDK 准备显示蓝牙提示框, 弹框内容: " + mCurrentDialogContent + " ,当前对话框缓存内容: " + SirunAppAplication.getInstance().mCurrentDialogContent);
        // The parameter named mCurrentDialogContent is the dialog's message text, not the
        // singleton field of the same name.
        SirunAppAplication.getInstance().mDialog = DialogUtil.showCommonDialog(context, title, mCurrentDialogContent, leftTxt, rightTxt, callback);

        if (SirunAppAplication.getInstance().mDialog != null) {
            SirunAppAplication.getInstance().mCurrentDialogContent = mCurrentDialogContent;
            if (SirunAppAplication.getInstance().mCurrentDialogContent.contains("已经在其他设备登录")) {
                LoginUtil.isClickReLogin = false;
            } else if (mCurrentDialogContent.contains("蓝牙连接已断开")) {
                BleConfig.isShowDisconnectDialog = true;
            }
        } else {
            SirunAppAplication.getInstance().mCurrentDialogContent = "";
        }
    }

    /**
     * 关闭弹框
     */
    public static void dismissBleDialog() {
        // The dialog is dismissed only if it is still showing, but the reference is always
        // dropped. The stored text is left as is, which does no harm because later show calls only
        // compare text when mDialog is non-null.
        if (SirunAppAplication.getInstance().mDialog != null) {
            if (SirunAppAplication.getInstance().mDialog.isShowing()) {
                SirunAppAplication.getInstance().mDialog.dismiss();
            }
            SirunAppAplication.getInstance().mDialog = null;
        }
    }

    /**
     * 关闭蓝牙连接已断开的弹框
     */
    public static void dismissConnectInterruptDialog() {
        // Clears the shared slot only when the tracked dialog is the "connection lost" prompt. Any
        // other Bluetooth dialog stays up. BleConfig.isShowDisconnectDialog is not reset here.
        if (SirunAppAplication.getInstance().mDialog != null &&
                SirunAppAplication.getInstance().mCurrentDialogContent != null
                && SirunAppAplication.getInstance().mCurrentDialogContent.contains("蓝牙连接已断开")) {
            if (SirunAppAplication.getInstance().mDialog.isShowing()) {
                SirunAppAplication.getInstance().mDialog.dismiss();
            }
            SirunAppAplication.getInstance().mDialog = null;
        }
    }

    /**
     * 展示蓝牙未连接弹窗
     */
    public static void showBleUnConnectDialog(FragmentManager fragmentManager, IBleDialogListener listener) {
        // Does nothing without a FragmentManager.
        if(fragmentManager == null) return;
        BleUnconnectDialogFragment unconnectDialog = new BleUnconnectDialogFragment(listener);
        // Style 0 is DialogFragment.STYLE_NORMAL, paired with a full-screen theme.
        unconnectDialog.setStyle(0, R.style.dialogFullScreen);
        // The tag "bleUnConnectDialog" must match the one dismissUnConnectDialog looks up.
        unconnectDialog.show(fragmentManager, "bleUnConnectDialog");
    }

    /**
     * 隐藏蓝牙未连接弹框
     */
    public static void dismissUnConnectDialog(FragmentManager fragmentManager) {
        if(fragmentManager == null) return;
        // Finds the fragment by the shared tag. The cast assumes only a BleUnconnectDialogFragment
        // is ever added under this tag.
        Fragment bleUnConnectFragment = fragmentManager.findFragmentByTag("bleUnConnectDialog");
        if (bleUnConnectFragment != null) {
            ((BleUnconnectDialogFragment) bleUnConnectFragment).dismiss();
        }
    }

    /**
     * 当蓝牙已连接时获取车辆所有状态
     */
    public static void getBleCarStatus(IBleCarStatusListener listener) {
        // With no listener, not connected, or no cached state, no callback fires at all. Callers
        // get either the full set of callbacks or none.
        if(listener == null) return;
        if (BleConfig.isAlreadyConnected()) {
            CarStateNew carState = SirunAppAplication.getInstance().getBleCarStatus();
            if (carState == null) return;
            AwLog.d("BLESDK车锁 getBleCarStatus getBCM_KeyStatus: " + carState.getBCM_KeyStatus());
            AwLog.d("BLESDK车锁 getBleCarStatus getBCM_DriverDoorLockStatus: " + carState.getBCM_DriverDoorLockStatus());
            AwLog.d("BLESDK车窗 getBleCarStatus 左前窗: " + carState.getPWU_LFWindPositionStatus() + " ,左后窗: " +
                    carState.getPWU_LRWindPositionStatus() + " ,右前窗: " + carState.getPWU_RFWindPositionStatus() + " ,右后窗: " + carState.getPWU_RRWindPositionStatus());
            AwLog.d("BLESDK车后备箱防盗 getBleCarStatus getBCM_TrunkAlarmModeStatus: " + carState.getBCM_TrunkAlarmModeStatus());
            AwLog.d("BLESDK车后备箱门碰 getBleCarStatus getBCM_TrunkAjarStatus: " + carState.getBCM_TrunkAjarStatus());
            AwLog.d("BLESDK车授权启动 getBleCarStatus getBCM_VirtualKeyStartStatus: " + carState.getBCM_VirtualKeyStartStatus());
            AwLog.d("BLESDK车寻车 getBleCarStatus 左灯: " + carState.getBCM_LeftTurnLightStatus() + " ,右灯: " + carState.getBCM_RightTurnLightStatus());

            // A lock status of "0" means unlocked, which reports lockStatus(true). Null or any
            // other value, such as "1", reports false.
            if (carState.getBCM_DriverDoorLockStatus() != null && carState.getBCM_DriverDoorLockStatus().equals("0")) {
                //0代表开  1代表锁
                listener.lockStatus(true);
            } else {
                listener.lockStatus(false);
            }

            // If any of the four window values is null, windowStatus is not called. Otherwise a
            // window counts as closed on "0%" or "00". Example: LF "15%" with the other three "0%"
            // reports windowStatus(true), meaning some window is open.
            if (carState.getPWU_LFWindPositionStatus() != null &&
                    carState.getPWU_LRWindPositionStatus() != null &&
                    carState.getPWU_RFWindPositionStatus() != null &&
                    carState.getPWU_RRWindPositionStatus() != null) {
                //0%或00代表车窗关闭
                if ((carState.getPWU_LFWindPositionStatus().equals("0%") || carState.getPWU_LFWindPositionStatus().equals("00")) &&
                        (carState.getPWU_LRWindPositionStatus().equals("0%") || carState.getPWU_LRWindPositionStatus().equals("00")) &&
                        (carState.getPWU_RFWindPositionStatus().equals("0%") || carState.getPWU_RFWindPositionStatus().equals("00")) &&
                        (carState.getPWU_RRWindPositionStatus().equals("0%") || carState.getPWU_RRWindPositionStatus().equals("00"))) {
                    listener.windowStatus(false);
                } else {
                    listener.windowStatus(true);
                }
            }

            // Only the exact string "1" means trunk anti-theft is on; null or "0" reports false.
            if (carState.getBCM_TrunkAlarmModeStatus() != null && carState.getBCM_TrunkAlarmModeStatus().equals("1")) {
                //0代表 未开启后备箱防盗  1代表开启后备箱防盗
                listener.backbagControlStatus(true);
            } else {
                listener.backbagControlStatus(false);
            }

            // backbagStatus is true only when the anti-theft mode is "1" and the trunk-ajar value
            // is "1". Example: ajar "1" with alarm mode "0" reports false.
            if (carState.getBCM_TrunkAlarmModeStatus() != null && carState.getBCM_TrunkAlarmModeStatus().equals("1")
                    && carState.getBCM_TrunkAjarStatus() != null && carState.getBCM_TrunkAjarStatus().equals("1")) {
                //1代表开启后备箱门碰
                listener.backbagStatus(true);
            } else {
                listener.backbagStatus(false);
            }

            // Authorized start is on only for "1"; null or anything else reports false.
            if (carState.getBCM_VirtualKeyStartStatus() != null && carState.getBCM_VirtualKeyStartStatus().equals("1")) {
                //0代表关闭授权启动  1代表开启授权启动
                listener.authStartStatus(true);
            } else {
                listener.authStartStatus(false);
            }

            // Find-car counts as active only when both turn lights are "1". Example: left "1" and
            // right "0" reports false.
            if (carState.getBCM_LeftTurnLightStatus() != null && carState.getBCM_LeftTurnLightStatus().equals("1") &&
                    carState.getBCM_RightTurnLightStatus() != null && carState.getBCM_RightTurnLightStatus().equals("1")) {
                listener.findCarStatus(true);
            } else {
                listener.findCarStatus(false);
            }
        }
    }

    /**
     * 全局post发送错误消息的弹框
     */
    public static void postCommonErrorMsg(int code, String msg) {
        AwLog.d("全局post, commonErrorMsg");
        // postSticky keeps the latest event of this type in EventBus, so a subscriber that
        // registers later still receives it and can show the error.
        EventBus.getDefault().postSticky(new RxBleSdkErrorServerCommonType(code, msg));
    }

    /**
     * 全局post发送未登录的弹框
     */
    public static void postNoLogin() {
        AwLog.d("全局post, ble nologin");
        EventBus.getDefault().postSticky(new RxBleSdkErrorNoLoginType());
    }

    /**
     * 全局post发送登录失效的弹框
     */
    public static void postLoginValid() {
        AwLog.d("全局post, loginValid");
        EventBus.getDefault().postSticky(new RxBleSdkErrorLoginInvalidType());
    }

    /**
     * 全局post发送需要重新连接的消息弹框
     */
    public static void postNeedReConnect() {
        AwLog.d("全局post, needReConnect");
        EventBus.getDefault().postSticky(new RxBleSdkErrorNeedReConnectType());
    }

    /**
     * 展示bottomHintView的消息
     */
    public static void postBottomHintMsg(boolean isSuccess, String msg) {
        AwLog.d("全局post, postBottomHintMsg, isSuccess: " + isSuccess + " ,msg: " + msg);
        // Sticky as well, so a home screen that registers afterward still gets the last hint and
        // its success flag.
        EventBus.getDefault().postSticky(new RxBleSdkHomeBottomMsgType(isSuccess, msg));
    }

    /**
     * 检查定位、蓝牙权限、手机蓝牙是否按预期开启
     */
    public static boolean checkCommonBlePrePass(Activity activity) {
        // Checks run in a fixed order: permission flag, then phone location service, then phone
        // Bluetooth. The first that fails shows its own dialog and returns false, so a single call
        // shows at most one prompt.
        if (!BleConfig.isHasBlePermission) {
            showPermissionDialog(activity);
            return false;
        }

        if (!isLocServiceEnable(activity)) {
            showMobileLocationDialog(activity);
            return false;
        }

        // Only result 1 (Bluetooth off) blocks. Result 2 (no adapter) already showed a toast
        // inside checkBleDevice and still passes.
        if (checkBleDevice(activity) == 1) {
            showBleCloseDialog(activity);
            return false;
        }

        return true;
    }

    public static boolean turnOnBluetooth() {
        // BluetoothAdapter.enable() returns true when adapter startup has begun, not when
        // Bluetooth is fully on; false is returned when the device has no adapter.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.enable();
        }
        return false;
    }

    public static void applyPermission(IBlePermissionListener listener) {
        try {
            // Needs the current activity to be a FragmentActivity. A null or other activity throws
            // here and lands in the catch below. requestEachCombined emits one combined Permission
            // for both location permissions, granted only if both are.
            new RxPermissions((FragmentActivity) SirunAppAplication.currentActivity)
                    .requestEachCombined(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            // On grant the permission flag is set first, then location service and
                            // phone Bluetooth are checked. The listener is called only when both
                            // are on; otherwise the matching dialog is shown instead.
                            if (permission.granted) {
                                // `permission.name` is granted !
                                AwLog.d("BLESDK applyPermission granted");
                                BleConfig.isHasBlePermission = true;

                                // 手机系统是否已经打开定位开关
                                if (!isLocServiceEnable(SirunAppAplication.currentActivity)) {
                                    showMobileLocationDialog(SirunAppAplication.currentActivity);
                                } else {
                                    // 手机系统是否已经打开蓝牙选项
                                    if (checkBleDevice(SirunAppAplication.currentActivity) == 1) {
                                        showBleCloseDialog(SirunAppAplication.currentActivity);
                                    } else {
                                        if (listener != null) {
                                            // isHasOpenMobileBle is set only when a listener
                                            // exists to be told.
                                            BleConfig.isHasOpenMobileBle = true;
                                            listener.permissionGrant();
                                        }
                                    }
                                }
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // Denied permission without ask never again
                                AwLog.d("BLESDK applyPermission shouldShowRequestPermissionRationale");
                                // Denied but still askable: with an activity, a settings prompt is
                                // shown and the listener is not called. Without one, the listener
                                // is still told permissionGrant and isHasOpenMobileBle is set.
                                if (SirunAppAplication.currentActivity != null) {
                                    showPermissionDialog(SirunAppAplication.currentActivity);
                                    AwLog.d("BLESDK applyPermission shouldShowRequestPermissionRationale showPermissionDialog");
                                } else {
                                    if (listener != null) {
                                        BleConfig.isHasOpenMobileBle = true;
                                        listener.permissionGrant();
                                    }
                                }
                            } else {
                                // Denied permission with ask never again
                                // Need to go to the settings
                                AwLog.d("BLESDK applyPermission other");
                                // Denied with "don't ask again" follows the same rule as above: a
                                // prompt when an activity exists, otherwise the listener is still
                                // called.
                                if (SirunAppAplication.currentActivity != null) {
                                    showPermissionDialog(SirunAppAplication.currentActivity);
                                    AwLog.d("BLESDK applyPermission other showPermissionDialog");
                                } else {
                                    if (listener != null) {
                                        BleConfig.isHasOpenMobileBle = true;
                                        listener.permissionGrant();
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the listener is called without setting isHasBlePermission or
            // isHasOpenMobileBle.
            if (listener != null) {
                listener.permissionGrant();
            }
        }
    }

    public static void showPermissionDialog(final Activity activity) {
        // With no activity, a toast replaces the dialog.
        if (activity == null) {
            AwToastUtil.showShort("蓝牙功能需要定位权限，请至设置-应用权限中打开相关权限");
            return;
        }

        // Goes through showBleDialog, so the prompt appears after 500 ms and is dropped if the
        // same text is already showing. The right button opens app settings; the left button does
        // nothing.
        BleUtil.showBleDialog(activity, "提示", "蓝牙功能需要定位权限，请至设置-应用权限中打开相关权限", "取消", "确认", new IDialogCallback() {
            @Override
            public void onClickRight() {
                //跳转设置
                IntentUtil.toSetting(activity);
            }

            @Override
            public void onClickLeft() {

            }
        });
    }

    /**
     * 没打开手机GPS定位功能
     */
    public static void showMobileLocationDialog(final Activity activity) {
        // With no activity, a toast replaces the dialog.
        if (activity == null) {
            AwToastUtil.showShort("蓝牙功能需要定位功能，请打开手机GPS定位");
            return;
        }

        // Right button opens the system location settings; same delay and duplicate rules as
        // above.
        BleUtil.showBleDialog(activity, "提示", "蓝牙功能需要定位功能，请打开手机GPS定位", "取消", "确认", new IDialogCallback() {
            @Override
            public void onClickRight() {
                //跳转设置
                IntentUtil.toLocationSetting(activity);
            }

            @Override
            public void onClickLeft() {

            }
        });
    }

    public static void showBleCloseDialog(final Activity activity) {
        // With no activity, a toast replaces the dialog.
        if (activity == null) {
            AwToastUtil.showShort("系统蓝牙未开启");
            return;
        }

        BleUtil.showBleDialog(activity, "提示", "系统蓝牙未开启", "取消", "去开启", new IDialogCallback() {
            @Override
            public void onClickRight() {
                // Tries to enable the adapter directly. The result is only logged and no further
                // dialog follows either way.
                if (BleUtil.turnOnBluetooth()) {
                    AwLog.d("蓝牙打开成功");
                } else {
                    AwLog.d("蓝牙打开失败");
                }
            }

            @Override
            public void onClickLeft() {

            }
        });
    }

    public static void showOfflineLoginDialog(Activity activity) {
        // Uses the delayed, de-duplicated path; neither button runs any action.
        showBleDialog(activity, "提示", "请确认网络畅通后，在线登录", null, "确认",new IDialogCallback() {
            @Override
            public void onClickLeft() {

            }

            @Override
            public void onClickRight() {

            }
        });
    }

    public static void showBleAuthFailDialog(Context context) {
        // The flag is set before the dialog appears 500 ms later. It is cleared only by the right
        // button; the left handler leaves it true.
        BleConfig.isShowAuthFailDialog = true;
        showBleDialog(context, "提示", "蓝牙连接鉴权失败，请重新更新蓝牙钥匙", null, "确认", new IDialogCallback() {
            @Override
            public void onClickRight() {
                BleConfig.isShowAuthFailDialog = false;
            }

            @Override
            public void onClickLeft() {

            }
        });
    }

    /**
     * 返回值为0是打开了蓝牙, 1是蓝牙没被打开, 2是没有蓝牙设备
     */
    public static int checkBleDevice(Context context){
        // Return codes: 0 means Bluetooth is on, 1 means it is off, and 2 means there is no
        // adapter, which also shows a toast. The context must be non-null.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                AwToastUtil.showShort("手机不支持蓝牙");
                return 2;
            }

            // Ensures Bluetooth is enabled on the device.
            if (!mBluetoothAdapter.isEnabled()) {
                // Off is reported as 1, which checkCommonBlePrePass and applyPermission treat as a
                // blocker.
                return 1;
            }
        }
        // A null BluetoothManager also falls through to 0, so it counts as Bluetooth on.
        return 0;
    }
}
