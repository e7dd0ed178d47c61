/*
 * Abstract base for fragments. onCreateView inflates getLayoutId, binds ButterKnife and registers
 * on EventBus, then runs initView, initData, loading-dialog creation and initListener in that
 * order; onDestroyView unbinds and unregisters. Bluetooth error events are handled here only when
 * the host is not a BaseActivity, with the same dialogs as the activity. The loading-dialog
 * helpers run on the caller's thread, while toasts go through the host activity's UI thread when
 * one is attached.
 */
package ixlavik.dayun.app.androidn.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;
import ixlavik.dayun.app.androidn.interfaces.IDialogCallback;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorLoginInvalidType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorNeedReConnectType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorNoLoginType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.error.RxBleSdkErrorServerCommonType;
import ixlavik.dayun.app.androidn.module.ble.util.BleUtil;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.LoginUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach and null until then, which showMsg checks for.
     */
    protected Activity mActivity;
    protected View view;
    protected Dialog mLoadingDialog;
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(getLayoutId(), container, false);
        //绑定到Butterknife
        unbinder = ButterKnife.bind(this, view);
        // Registration happens per view and is paired with the unregister in onDestroyView, so a
        // recreated view registers again only after the previous unregister.
        EventBus.getDefault().register(this);
        initView();
        initData();
        // The dialog is created after initData, so a showLoading() call inside initData builds its
        // own dialog because mLoadingDialog is still null.
        initLoadingView();
        initListener();
        // A clickable root consumes touches, so taps on empty areas of this fragment do not reach
        // views layered beneath it.
        view.setClickable(true);
        return view;
    }

    //处理eventbus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshByBus(RxBaseType bus) {
        // A BaseActivity host already subscribes to the same events, so returning here keeps one
        // event from producing two toasts or dialogs; only fragments in other activities react.
        if (mActivity instanceof BaseActivity) {
            return;
        }
        if (bus instanceof RxBleSdkErrorServerCommonType) {
            String msg = ((RxBleSdkErrorServerCommonType) bus).getMsg();
            showMsg(msg);
        } else if (bus instanceof RxBleSdkErrorLoginInvalidType) {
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != unbinder) {
            unbinder.unbind();
        }
        if (EventBus.getDefault() != null)
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the context is an Activity; the cast throws otherwise.
        mActivity = (Activity) context;
    }

    protected void initView() {

    }

    protected abstract int getLayoutId();

    protected void initData() {

    }

    protected void initListener() {

    }

    private void initLoadingView() {
        mLoadingDialog = CommonUtils.createLoadingDialog(getActivity(), "请稍等.....");
    }

    public void showLoading() {
        // Builds the dialog only if it is missing. Unlike the activity version, it reshows an
        // existing dialog without rebuilding it and does not switch to the UI thread.
        if (mLoadingDialog == null) {
            mLoadingDialog = CommonUtils.createLoadingDialog(getActivity(), "请稍等.....");
        }
        mLoadingDialog.show();
    }

    public void showLoading(String msg) {
        // The dialog is always replaced so that the new message appears.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        mLoadingDialog = CommonUtils.createLoadingDialog(getActivity(), msg);
        mLoadingDialog.show();
    }

    public void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    public void showMsg(final String msg) {
        // Before attach there is no activity to post to, so the toast is shown on the current
        // thread using the application instance.
        if (mActivity == null) {
            AwToastUtil.showShort(SirunAppAplication.getInstance(), msg);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AwToastUtil.showShort(SirunAppAplication.getInstance(), msg);
            }
        });
    }

    public void showMsg(
            final int msgId) {
        if (mActivity == null) {
            // The id is passed to AwToastUtil unresolved, whereas the activity version resolves it
            // with getString first.
            AwToastUtil.showShort(SirunAppAplication.getInstance(), msgId);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AwToastUtil.showShort(SirunAppAplication.getInstance(), msgId);
            }
        });
    }
}
