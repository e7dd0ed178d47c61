/*
 * Abstract base for the app's portrait-only activities. onCreate fixes the orientation, records
 * the activity as the shared current one and builds a loading dialog. It then runs initWidget,
 * ButterKnife binding, EventBus registration, initPageData and initPageListener in that order, and
 * registers a broadcast receiver; onDestroy undoes the binding, the subscription and the receiver.
 * The static mActivity is refreshed on create and resume, so only the foremost activity reacts to
 * Bluetooth error events and hosts the location-permission request. Lifecycle changes are
 * forwarded to ActivityManager, toasts and the loading dialog are marshalled onto the UI thread,
 * and the font scale is pinned to 1.
 */
package ixlavik.dayun.app.androidn.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;
import ixlavik.dayun.app.androidn.interfaces.IDialogCallback;
import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorLoginInvalidType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorNeedReConnectType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorNoLoginType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorServerCommonType;
import ixlavik.dayun.app.androidn.module.ble.util.BleUtil;
import ixlavik.dayun.app.androidn.receiver.MyBroadReceiver;
import ixlavik.dayun.app.androidn.utils.ActivityManager;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.IntentUtil;
import ixlavik.dayun.app.androidn.utils.LoginUtil;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    private Dialog mLoadingDialog;
    /**
     * Static and shared by every subclass instance; it holds whichever activity last ran onCreate
     * or onResume, so refreshByBus, getActivity and applyPermission act on that one even when
     * called from another instance.
     */
    public static Activity mActivity;
    private MyBroadReceiver mBroadReceiver;
    private Unbinder unbinder;
    private final int SDK_PERMISSION_REQUEST = 127;
    private String permissionInfo;
    /**
     * Read only inside onCreate, so setAllowFullScreen takes effect only if a subclass calls it
     * before super.onCreate reaches that check.
     */
    private boolean mAllowFullScreen = false;
    /**
     * Set when the user is sent to system settings from the permission dialog; onResume then
     * requests once more and clears it.
     */
    private boolean isNeedRetryPermission = false;

    public void setAllowFullScreen(boolean allowFullScreen) {
        mAllowFullScreen = allowFullScreen;
    }

    @Override
    public void onClick(View v) {
        // Every click routed here goes to the subclass, so subclasses register this activity as
        // the listener and branch inside widgetClick.
        widgetClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (mAllowFullScreen) {
            // requestWindowFeature has to come before any content is added, which is why it
            // precedes initWidget.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        mActivity = this;
        ActivityManager.getInstance().onActivityCreated(this);
        mLoadingDialog = CommonUtils.createLoadingDialog(this, "请稍等.....");
        initWidget();
        // Binding happens after initWidget, so injected fields are not yet set while initWidget
        // runs but are ready in initPageData and initPageListener.
        unbinder = ButterKnife.bind(this);
        // EventBus throws if the same subscriber registers twice; this call is balanced by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        initPageData();
        initPageListener();

        // Listens for the relogin and quit-app actions; the handling lives in MyBroadReceiver, and
        // the receiver is unregistered in onDestroy.
        mBroadReceiver = new MyBroadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ixlavik.dayun.app.androidn.relogin");
        intentFilter.addAction(ixlavik.dayun.app.androidn.config.Constants.QUIT_APP_CLOSE);
        registerReceiver(mBroadReceiver, intentFilter);
    }

    //处理eventbus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshByBus(RxBaseType bus) {
        // Every live BaseActivity is subscribed, so without this guard one event would toast or
        // open a dialog once per activity in the back stack; only the current one reacts.
        if (this != mActivity) {
            return;
        }
        if (bus instanceof RxBleSdkErrorServerCommonType) {
            String msg = ((RxBleSdkErrorServerCommonType) bus).getMsg();
            showMsg(msg);
        } else if (bus instanceof RxBleSdkErrorLoginInvalidType) {
            // The right button starts the login flow; the left callback does nothing here.
            BleUtil.showBleDialog(mActivity, "提示", "蓝牙登录失效，将影响蓝牙正常使用", "取消登录", "重新登录", new IDialogCallback() {
                @Override
                public void onClickRight() {
                    LoginUtil.toLogin(false);
                }

                @Override
                public void onClickLeft() {

                }
            });
        } else if (bus instanceof RxBleSdkErrorNoLoginType) {
            BleUtil.showBleDialog(mActivity, "提示", "蓝牙未登录，将影响蓝牙正常使用", "取消登录", "重新登录", new IDialogCallback() {
                @Override
                public void onClickRight() {
                    LoginUtil.toLogin(false);
                }

                @Override
                public void onClickLeft() {

                }
            });
        } else if (bus instanceof RxBleSdkErrorNeedReConnectType) {
        }
    }

    public static Activity getActivity() {
        return mActivity;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityManager.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivity = this;
        ActivityManager.getInstance().onActivityResumed(this);
        // Returning from the settings screen lands here; the request is repeated once, and the
        // flag is cleared right away so later resumes ask again only if the dialog sets it anew.
        if (isNeedRetryPermission) {
            applyPermission();
            isNeedRetryPermission = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityManager.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing first keeps the dialog from staying attached to a window that is being
        // destroyed.
        dismissLoading();
        if (null != unbinder) {
            unbinder.unbind();
        }
        if (EventBus.getDefault() != null)
            EventBus.getDefault().unregister(this);
        ActivityManager.getInstance().onActivityDestroyed(this);
        if (null != mBroadReceiver) {
            unregisterReceiver(mBroadReceiver);
        }
    }

    public Dialog getmLoadingDialog() {
        return mLoadingDialog;
    }

    public void showLoading() {
        // Does nothing while a dialog is already showing; otherwise rebuilds it on this activity.
        if (!mLoadingDialog.isShowing()) {
            try {
                // isShowing is read on the calling thread, while the rebuild is posted to the UI
                // thread; runOnUiThread runs it at once when the caller is already on that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mLoadingDialog) {
                            mLoadingDialog.dismiss();
                        }
                        mLoadingDialog = null;
                        // A fresh dialog is created each time, so it shows the default text even
                        // if showLoading(String) changed the text earlier.
                        mLoadingDialog = CommonUtils.createLoadingDialog(BaseActivity.this, "请稍等.....");
                        mLoadingDialog.show();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unlike showLoading(), this replaces the dialog even while one is showing, so the text can
     * change in the middle of a load.
     */
    public void showLoading(final String msg) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mLoadingDialog) {
                        mLoadingDialog.dismiss();
                    }
                    mLoadingDialog = null;
                    mLoadingDialog = CommonUtils.createLoadingDialog(BaseActivity.this, msg);
                    mLoadingDialog.show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog exists or it is already hidden.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    try {
                        mLoadingDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            // Stops text from following the system font-size setting: a fontScale of 1.3, for
            // example, is reset to 1 and written back into these Resources. This check runs on
            // every getResources call, but the update happens only when the scale differs from 1.
            if (res.getConfiguration().fontScale != 1) {
                Configuration newConfig = res.getConfiguration();
                newConfig.fontScale = 1;
                res.updateConfiguration(newConfig, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * Optional hooks that onCreate calls once, after binding and registration; they are empty by
     * default.
     */
    protected void initPageData() {
    }

    protected void initPageListener() {
    }

    /**
     * Called from onCreate before ButterKnife binding; subclasses set up their views here.
     */
    public abstract void initWidget();

    public abstract void widgetClick(View v);

    public void showServerJsonParseError() {
        showMsg("服务器数据解析异常，请稍后重试");
    }

    public void showMsg(
            final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AwToastUtil.showShort(getApplicationContext(), msg);
            }
        });
    }

    public void showMsg(
            final int msgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AwToastUtil.showShort(getApplicationContext(), getString(msgId));
            }
        });
    }

    //申请定位权限，未授予时提示前往设置
    public void applyPermission() {
        // Within this class mActivity is only ever assigned BaseActivity instances, which are
        // FragmentActivity, so the cast holds for values set here.
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) mActivity);
        rxPermissions
                .requestEachCombined(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // Static flag read by the Bluetooth code; this method sets it to true
                            // but does not reset it on denial.
                            BleConfig.isHasBlePermission = true;
                        } else {
                            BleUtil.showBleDialog(mActivity, "提示", "蓝牙功能需要定位权限，请至设置-应用权限中打开相关权限", "取消", "确认", new IDialogCallback() {
                                @Override
                                public void onClickRight() {
                                    IntentUtil.toSetting(mActivity);
                                    // Tells onResume to request again when the user comes back
                                    // from settings.
                                    isNeedRetryPermission = true;
                                }

                                @Override
                                public void onClickLeft() {

                                }
                            });
                        }
                    }
                });
    }
}
