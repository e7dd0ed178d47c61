/*
 * Sends one Bluetooth command to the car and shows its progress until the outcome is known; the
 * command is one of lock, window, trunk, authorized start or find car, chosen by the "controltype"
 * intent extra. initPageData picks the labels, then either shows the open/close buttons (lock,
 * window) or sends the command right away and starts a 20-second countdown (trunk, authorized
 * start, find car). EventBus events and the countdown share isHandling and isOpenOperate. A
 * matching status refresh ends the run as a success, and a listed result code or the countdown's
 * end ends it as a failure; each path goes through showResultView, which stops the countdown. A
 * self-rescheduling handler task also posts a user-info request every 2 seconds until onDestroy.
 */
package ixlavik.dayun.app.androidn.module.ble.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.bean.rx.RxBaseType;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.interfaces.IDialogCallback;
import ixlavik.dayun.app.androidn.module.BleConfig;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppMobileBleCloseType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.app.RxBleAppRefreshCarStatusType;
import ixlavik.dayun.app.androidn.module.ble.bean.rx.blesdk.RxBleSdkControlType;
import ixlavik.dayun.app.androidn.module.ble.util.BleModuleUtil;
import ixlavik.dayun.app.androidn.module.ble.util.BleUtil;
import ixlavik.dayun.app.androidn.module.interfaces.IBleCarStatusListener;
import ixlavik.dayun.app.androidn.module.interfaces.IBlePermissionListener;
import ixlavik.dayun.app.androidn.utils.ActivityManager;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.AwLog;
import ixlavik.dayun.app.androidn.utils.CountDownTimer;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.PasswordView;

import org.apache.http.Header;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleControlCarActivity extends BaseActivity {
    /**
     * With the 1000 ms interval used below, this gives about 20 onTick calls before onFinish.
     */
    private final static int DEFALUT_COUNTDOWN_TIME = 20 * 1000;         // 倒计时的时间
    private MyCountTime mCountTime;                                     // 倒计时类
    private Handler mHandler = new Handler();
    private int mExecuteType;
    /**
     * Never null after initPageData, because a missing extra becomes "". Every status callback
     * compares it with fixed type strings, so an unknown type matches none of them.
     */
    private String mControlType;
    TextView mTvBarStatus;
    ProgressBar mProgressBar;
    TextView mTvBarConfirm;
    TextView mTvBarPercent;
    RelativeLayout mRlBarLayout;
    RelativeLayout mRlControlLayout;
    TextView mTvModuleNameStatus;
    TextView mTvCarModuleStatus;
    TextView mTvUpdateTime;
    ImageView mIvOpen;
    ImageView mIvClose;
    ImageView mIvBack;
    TextView mTxtCancle;
    PasswordView mPasswordView;
    LinearLayout mLlPinLayout;


    /**
     * Text for the progress view; setBarProgress writes it again on every tick, so whatever was
     * assigned last is what stays on screen.
     */
    private String mBarText = "";
    /**
     * Starts at 60 and is not reset by showResultView (which passes 100 without storing it), so a
     * second command in the same page continues from the value the first one reached.
     */
    private int progress = 60;
    /**
     * True while a sent command awaits its outcome; the status callbacks only report success while
     * it is true, so later refreshes cannot show the result twice.
     */
    private boolean isHandling = false;
    /**
     * Direction of the last lock or window command, set by the open/close buttons before sending;
     * refreshed states are matched against it to decide success.
     */
    private boolean isOpenOperate = false;


    /**
     * Reaching the end without any result counts as a failure with no result object, so
     * showResultView picks its message from the phone Bluetooth state and the control type.
     */
    class MyCountTime extends CountDownTimer {

        public MyCountTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            showResultView(false, null);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set again on each tick, so the progress run counts as pending for as long as the
            // countdown is running.
            isHandling = true;
            long second = millisUntilFinished / 1000;

            // Adds 2 per tick until the value reaches 95 or more: 60, 62 … 94, 96, so from 60 it
            // stops at 96 after 18 ticks, leaving 100 for showResultView.
            if (progress < 95) {
                progress += 2;
            }
            setBarProgress(progress);
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_ble_control_car);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshByBus(RxBaseType mRxBaseType) {
        super.refreshByBus(mRxBaseType);
        // Only the listed codes end the run, and always as a failure showing the result's message;
        // any other code is ignored and the countdown keeps running.
        if (mRxBaseType instanceof RxBleSdkControlType) {                   // 车钥匙蓝牙控制结果
            RxBleSdkControlType result = (RxBleSdkControlType) mRxBaseType;
            int resultCode = result.getCode();
            if (resultCode == 1 || resultCode == 2 || resultCode == 3 || resultCode == 4 || resultCode == 8
                    || resultCode == 505 || resultCode == 506 || resultCode == 507) {                   // 控制完成
                showResultView(false, result);
            }
        } else if (mRxBaseType instanceof RxBleAppRefreshCarStatusType) {          // 刷新车钥匙各种状态
            // Status is only queried while the module reports a connection; otherwise this refresh
            // event does nothing.
            if (BleConfig.isAlreadyConnected()) {
                BleUtil.getBleCarStatus(new IBleCarStatusListener() {
                    @Override
                    public void lockStatus(boolean isClose) {
                        // Each callback acts only for its own control type. For the lock, an open
                        // command succeeds when the lock reports not closed, and a close command
                        // succeeds when it reports closed.
                        if (mControlType.equals("type_control_lock")) {
                            // 锁的状态
                            if (isHandling) {
                                if (isOpenOperate && !isClose) {
                                    showResultView(true, null);
                                } else if (!isOpenOperate && isClose) {
                                    showResultView(true, null);
                                }
                            }
                            // The label follows the latest state even when no command is pending.
                            mTvCarModuleStatus.setText(isClose ? "关闭" : "打开");
                        }
                    }

                    @Override
                    public void windowStatus(boolean isOpen) {
                        if (mControlType.equals("type_control_window")) {
                            // 车窗的状态
                            if (isHandling) {
                                // Window success needs the reported open state to equal the
                                // requested direction.
                                if (isOpenOperate && isOpen) {
                                    showResultView(true, null);
                                } else if (!isOpenOperate && !isOpen) {
                                    showResultView(true, null);
                                }
                            }
                            mTvCarModuleStatus.setText(isOpen ? "打开" : "关闭");
                        }
                    }

                    @Override
                    public void backbagStatus(boolean isOpen) {
                        // Only updates the label; trunk success is decided by backbagControlStatus
                        // below.
                        if (mControlType.equals("type_control_backbag")) {
                            // 后备箱的状态
                            mTvCarModuleStatus.setText(isOpen ? "打开" : "关闭");
                        }
                    }

                    @Override
                    public void authStartStatus(boolean isOpen) {
                        if (mControlType.equals("type_control_auth_start")) {
                            // 授权的状态
                            if (isHandling && isOpen) {
                                showResultView(true, null);
                            }
                            mTvCarModuleStatus.setText("授权当前状态：" + (isOpen ? "打开" : "关闭"));
                        }
                    }

                    @Override
                    public void findCarStatus(boolean isFindCar) {
                        if (mControlType.equals("type_control_find_car")) {
                            // 寻车的状态
                            if (isHandling && isFindCar) {
                                showResultView(true, null);
                            }
                            mTvCarModuleStatus.setText("寻车当前状态：" + (isFindCar ? "已寻车" : "未寻车"));
                        }
                    }

                    @Override
                    public void backbagControlStatus(boolean isSuccessed) {
                        if (mControlType.equals("type_control_backbag")) {
                            // 后备箱控制的状态
                            if (isHandling && isSuccessed) {
                                showResultView(true, null);
                            }
                        }
                    }
                });
            }
        } else if (mRxBaseType instanceof RxBleAppMobileBleCloseType) {         // 手机蓝牙已经关闭
            // Ignores the event unless this activity is on top, so an instance in the back stack
            // shows no dialog.
            String localName = ActivityManager.getInstance().getTopActivity().getLocalClassName();
            if (!localName.equals(mActivity.getLocalClassName())) {
                return;
            }

            // If a command is still waiting on the progress view, its outcome can no longer be
            // confirmed, so it ends as a failure. isHasOpenMobileBle then picks the "Bluetooth closed" text.
            if (mRlBarLayout.getVisibility() == View.VISIBLE && isHandling) {
                showResultView(false, null);
            } else {
                // The right-hand button closes this page; the left one does nothing.
                BleUtil.showBleDialog(mActivity, "提示", "手机蓝牙已关闭，请打开重新连接后操作",
                        null, "确认", new IDialogCallback() {
                            @Override
                            public void onClickLeft() {
                            }

                            @Override
                            public void onClickRight() {
                                finish();
                            }
                        });
            }
        }
    }

    @Override
    protected void initPageData() {
        super.initPageData();
        // Starts the 2-second polling loop, which runs until onDestroy clears the handler.
        refreshLogin();
        // Created here; cancelCountdown nulls it after each run and startCountDown creates a new
        // one.
        mCountTime = new MyCountTime(DEFALUT_COUNTDOWN_TIME, 1000);
        mControlType = getIntent().getStringExtra("controltype");
        // With "", no branch below matches: neither layout's visibility is changed here and no
        // command is sent.
        if (null == mControlType) {
            mControlType = "";
        }
        if (mControlType.equals("type_control_lock")) {                 // 车锁
            mTvModuleNameStatus.setText("车锁当前状态：");
            mBarText = "指令已发送，正执行操作...";
            mExecuteType = 10000;
            // Lock and window wait for the user to press open or close before anything is sent.
            showControlView(true);
        } else if (mControlType.equals("type_control_window")) {        // 车窗
            mTvModuleNameStatus.setText("车窗当前状态：");
            mBarText = "指令已发送，正执行操作...";
            mExecuteType = 10007;
            showControlView(true);
        } else if (mControlType.equals("type_control_backbag")) {          // 后备箱
            mTvModuleNameStatus.setText("后备箱当前状态：");
            mBarText = "指令已发送，正执行操作...";
            mExecuteType = 10011;
            // Trunk, authorized start and find car send their command on entry, so the progress
            // view replaces the buttons at once.
            showControlView(false);
            startCountDown();
            BleModuleUtil.getInstance().bleModuleSendInfo(4);
        } else if (mControlType.equals("type_control_auth_start")) {                 // 授权
            // This branch writes the prefix into the status text itself; the status callback later
            // replaces it with the prefix plus the state.
            mTvCarModuleStatus.setText("授权当前状态：");
            mBarText = "指令已发送，正执行操作...";
            mExecuteType = 10033;

            showControlView(false);
            startCountDown();
            BleModuleUtil.getInstance().bleModuleSendInfo(8);
        } else if (mControlType.equals("type_control_find_car")) {          // 寻车
            mTvCarModuleStatus.setText("寻车当前状态：");
            mBarText = "指令已发送，正执行操作...";
            mExecuteType = 10030;

            showControlView(false);
            startCountDown();
            BleModuleUtil.getInstance().bleModuleSendInfo(6);
        }

        // Initial fill of the status text and the open/close icon pair. The find-car and
        // trunk-control callbacks do nothing on this first read.
        if (BleConfig.isAlreadyConnected()) {
            BleUtil.getBleCarStatus(new IBleCarStatusListener() {
                @Override
                public void lockStatus(boolean isClose) {
                    // 锁的状态
                    if (mControlType.equals("type_control_lock")) {
                        mTvCarModuleStatus.setText(isClose ? "关闭" : "打开");
                        mIvOpen.setBackgroundResource(R.mipmap.icon_unlock);
                        mIvClose.setBackgroundResource(R.mipmap.icon_lock);
                    }
                }

                @Override
                public void windowStatus(boolean isOpen) {
                    // 车窗的状态
                    if (mControlType.equals("type_control_window")) {
                        mTvCarModuleStatus.setText(isOpen ? "打开" : "关闭");
                        mIvOpen.setBackgroundResource(R.mipmap.ic_dy_window_opens);
                        mIvClose.setBackgroundResource(R.mipmap.ic_dy_window_closes);
                    }
                }

                @Override
                public void backbagStatus(boolean isOpen) {
                    // 后备箱的状态
                    if (mControlType.equals("type_control_backbag")) {
                        mTvCarModuleStatus.setText(isOpen ? "打开" : "关闭");
                        mIvOpen.setBackgroundResource(R.mipmap.ic_dy_backbag_open);
                        mIvClose.setBackgroundResource(R.mipmap.ic_dy_backbag_close);
                    }
                }

                @Override
                public void authStartStatus(boolean isOpen) {
                    // 授权的状态
                    if (mControlType.equals("type_control_auth_start")) {
                        mTvCarModuleStatus.setText("授权当前状态：" + (isOpen ? "打开" : "关闭"));
                        mIvOpen.setBackgroundResource(R.mipmap.ic_dy_inner_open);
                        mIvClose.setBackgroundResource(R.mipmap.ic_dy_inner_close);
                    }
                }

                @Override
                public void findCarStatus(boolean isFindCar) {
                    // 寻车的状态
                }

                @Override
                public void backbagControlStatus(boolean isSuccessed) {
                    // 后备箱控制的状态
                }
            });
        }
    }


    private void refreshLogin() {
        // Each run schedules the next one, so the request repeats every 2 seconds until onDestroy
        // removes pending callbacks.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getUserInfoRequest();
                refreshLogin();
            }
        }, 2000);
    }


    public void getUserInfoRequest() {
        // Headers are added to the shared client before each post. Both response callbacks are
        // empty, so the response is discarded.
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), mActivity);
        SirunHttpClient.post("user/" + PrefHelper.getUserId(mActivity)
                        + "/info",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                    }
                });
    }


    @Override
    protected void initPageListener() {
        super.initPageListener();
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvBarConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AwLog.d("BleControlCar initPageListener mIvOpen, type: " + mControlType);
                // The command is sent only after permission is granted. isOpenOperate is set
                // before sending so the next status refresh compares against this direction.
                BleUtil.applyPermission(new IBlePermissionListener() {
                    @Override
                    public void permissionGrant() {
                        isOpenOperate = true;
                        if (mControlType.equals("type_control_lock")) {                 // 车锁
                            BleModuleUtil.getInstance().bleModuleSendInfo(1);
                        } else if (mControlType.equals("type_control_window")) {        // 车窗
                            BleModuleUtil.getInstance().bleModuleSendInfo(10);
                        }
                        // For a type other than lock or window no command is sent, yet the
                        // progress view still appears and the countdown runs to its failure
                        // message.
                        showControlView(false);
                        startCountDown();
                    }
                });
            }
        });

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AwLog.d("BleControlCar initPageListener mIvClose, type: " + mControlType);
                BleUtil.applyPermission(new IBlePermissionListener() {
                    @Override
                    public void permissionGrant() {
                        isOpenOperate = false;
                        if (mControlType.equals("type_control_lock")) {                 // 车锁
                            BleModuleUtil.getInstance().bleModuleSendInfo(2);
                        } else if (mControlType.equals("type_control_window")) {        // 车窗
                            BleModuleUtil.getInstance().bleModuleSendInfo(11);
                        }
                        showControlView(false);
                        startCountDown();
                    }
                });
            }
        });


    }

    private void setTestData(boolean bool) {
        int progress = this.progress;
    }

    /**
     * The control buttons and the progress view are never both visible: true shows the buttons,
     * false shows the progress.
     */
    private void showControlView(boolean isShow) {
        if (isShow) {
            mRlBarLayout.setVisibility(View.GONE);
            mRlControlLayout.setVisibility(View.VISIBLE);
        } else {
            mRlBarLayout.setVisibility(View.VISIBLE);
            mRlControlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示结果页面
     *
     * @param isSuccess
     */
    private void showResultView(boolean isSuccess, RxBleSdkControlType result) {
        if (isSuccess) {
            if (mControlType.equals("type_control_backbag")) {          // 后备箱
                mBarText = "操作成功，请手动开门";
            } else {
                mBarText = "操作成功";
            }
        } else {
            if (null == result) {
                boolean isMobileBleOpen = BleConfig.isHasOpenMobileBle;
                if (!isMobileBleOpen) {
                    mBarText = "控制结果未知，手机蓝牙已关闭，请重新连接或实车查看";
                } else {
                    if (mControlType.equals("type_control_window")) {
                        mBarText = "控制失败, 请检查车门及车辆状态";
                    } else {
                        mBarText = "控制失败，请检查电源模式或车辆其他状态";
                    }
                }
            } else {
                mBarText = "控制失败：" + result.getMsg();
            }
        }
        // Cleared first so status callbacks that arrive later are ignored.
        isHandling = false;
        mTvBarStatus.setText(mBarText);
        // Shows 100% without changing the progress field.
        setBarProgress(100);
        mTvBarConfirm.setVisibility(View.VISIBLE);
        // Stops the countdown so its onFinish cannot replace a success with the timeout failure.
        cancelCountdown();
    }

    private void setBarProgress(int progress) {
        mTvBarStatus.setText(mBarText);
        mProgressBar.setProgress(progress);
        mTvBarPercent.setText(progress + "%");
    }

    /**
     * 开启倒计时
     */
    private void startCountDown() {
        // Recreated when an earlier cancelCountdown has set it to null.
        if (null == mCountTime) {
            mCountTime = new MyCountTime(DEFALUT_COUNTDOWN_TIME, 1000);
        }
        isHandling = true;
        mCountTime.start();
    }

    /**
     * 取消倒计时
     */
    private void cancelCountdown() {
        // Guarded, so a repeated call does nothing; nulling the field makes the next
        // startCountDown build a fresh timer.
        if (null != mCountTime) {
            mCountTime.cancel();
            mCountTime = null;
            isHandling = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer and the polling handler are stopped before super.onDestroy so neither can post
        // work to this destroyed activity.
        cancelCountdown();
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }
}
