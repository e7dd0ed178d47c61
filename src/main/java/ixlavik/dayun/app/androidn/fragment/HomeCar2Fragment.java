/*
 * Shows a vehicle's status readings and its latest alert list on one tab. Status values come from
 * the application's cached VehicleStatusDomain. When none is cached, the fragment registers itself
 * as the application's NotificationVehicleListener and asks for a fresh status, and
 * notificationDataChange fills the views once it arrives. Alerts are fetched from the
 * vehicles/{user}/{vin}/alerts endpoint once when the view is built, and again when the check
 * button's three-second countdown ends. A loading dialog built in checkDialog is shown during that
 * countdown, and the reply is parsed with fastjson into CarCheckDomain rows for the list.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CarMaintainActivity;
import ixlavik.dayun.app.androidn.adapter.HomeCarCheckAdapter;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.CarCheckDomain;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.CountDownTimer;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.CustomListView;

import java.util.List;

import org.apache.http.Header;

//汽车检查
public class HomeCar2Fragment extends Fragment implements View.OnClickListener, SirunAppAplication.NotificationVehicleListener {
    // 最近体检时间
    private TextView mTimeView;
    // 里程
    private TextView mKmView;
    // 机油量
    private TextView mOilView;
    // 电瓶电压
    private TextView mVoltageView;
    // 发动机水箱温度
    private TextView mTempView;
    // 体检分数
    private TextView mScoreView;
    // 重新体检
    private TextView mCheck2View;
    // 汽车保养
    private LinearLayout mControlLayout;
    // 车况体检
    private LinearLayout mCheckView;
    // 紧急救援
    private LinearLayout mHelpLayout;
    // listview
    private CustomListView mListView;
    // 故障提示适配器
    private HomeCarCheckAdapter mAdapter;
    // 故障提示List域
    private List<CarCheckDomain> mCheckDomains;
    // 车辆状态
    private VehicleStatusDomain mStatusDomain;
    // loading窗体
    private Dialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds mLoadingDialog here so it already exists when initView sends the first alert
        // request, whose reply and failure handlers both cancel it.
        checkDialog();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout params are not resolved against
        // container.
        View mTypeView = LayoutInflater.from(getActivity()).inflate(R.layout.sirun_car_layout, null);
        initView(mTypeView);
        return mTypeView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the tab becomes visible, and the cache is re-read on each such call, so
        // the readings refresh every time the user switches to this tab.
        if (isVisibleToUser) {
            // 获取缓存车辆状态
            mStatusDomain = SirunAppAplication.getInstance().getmVehicleStatusDomain();
            if (mStatusDomain != null) {
                setDatatToView();
            } else {
                // The listener is registered before the request is sent, so the application can
                // call notificationDataChange on this fragment once the status is stored.
                SirunAppAplication.getInstance().setNotificationVehicleListener(this);
                SirunAppAplication.getInstance().sendVehicleStatusRequest(null);


            }

        }
    }

    private void initView(View view) {
        mControlLayout = (LinearLayout) view.findViewById(R.id.car_control_layout);
        mCheckView = (LinearLayout) view.findViewById(R.id.car_check_view);
        mHelpLayout = (LinearLayout) view.findViewById(R.id.car_help_layout);
        mTimeView = (TextView) view.findViewById(R.id.car_update_time_view);
        mKmView = (TextView) view.findViewById(R.id.car_km_view);
        mOilView = (TextView) view.findViewById(R.id.car_machine_oil_view);
        mVoltageView = (TextView) view.findViewById(R.id.car_voltage_view);
        mTempView = (TextView) view.findViewById(R.id.car_temp_view);
        mScoreView = (TextView) view.findViewById(R.id.car_check_score_view);
        mCheck2View = (TextView) view.findViewById(R.id.car_check_again_view);

        // 故障提示
        mListView = (CustomListView) view.findViewById(R.id.car_malfunction_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarCheckDomain checkDomain = mCheckDomains.get(position);

                checkDomain.getValue();
            }
        });
        mCheckView.setOnClickListener(this);
        mControlLayout.setOnClickListener(this);
        mHelpLayout.setOnClickListener(this);

        // Starts the alert fetch as soon as the views are bound, without showing the loading
        // dialog; only the check-button countdown shows it.
        sendCheckRequest();

    }

    /**
     * Requires mStatusDomain to be non-null and the views to be bound. Each of the four readings
     * is shown exactly as returned, or as "--" when null or empty, because TextUtils.isEmpty
     * covers both cases; only the odometer is converted.
     */
    private void setDatatToView() {
        if (!TextUtils.isEmpty(mStatusDomain.getOdometer())) {
            // A non-empty odometer must parse as a number or this throws. It is divided by 1000 for
            // display, e.g. "12345" shows as 12.345.
            double value= Double.parseDouble(mStatusDomain.getOdometer());
            mKmView.setText(value/1000f+"");
        } else {
            mKmView.setText("--");
        }
        if (!TextUtils.isEmpty(mStatusDomain.getEngineCoolantTemperature())) {
            // Engine coolant temperature is written to the view bound to car_machine_oil_view;
            // below, average fuel consumption fills the voltage view and fuel level fills the
            // temperature view.
            mOilView.setText(mStatusDomain.getEngineCoolantTemperature());
        } else {
            mOilView.setText("--");
        }
        if (!TextUtils.isEmpty(mStatusDomain.getAverageFuelConsumption())) {
            mVoltageView.setText(mStatusDomain.getAverageFuelConsumption());
        } else {
            mVoltageView.setText("--");
        }
        if (!TextUtils.isEmpty(mStatusDomain.getFuelAmountLevel())) {
            mTempView.setText(mStatusDomain.getFuelAmountLevel());
        } else {
            mTempView.setText("--");
        }
    }

    /**
     * Each call inflates a new layout, starts the spinning image's animation and replaces
     * mLoadingDialog with a new non-cancelable dialog, so any earlier dialog object is no longer
     * referenced here.
     */
    private void checkDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.car_check_loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView proImage = (ImageView) v.findViewById(R.id.img);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.car_check_loading_animation);
        // The linear interpolator makes the loading animation run at a constant rate.
        LinearInterpolator lin = new LinearInterpolator();
        hyperspaceJumpAnimation.setInterpolator(lin);
        proImage.startAnimation(hyperspaceJumpAnimation);
        // 创建自定义样式dialog
        mLoadingDialog = new Dialog(getActivity(), R.style.finger_dialog);
        mLoadingDialog.setCancelable(false);// 不可以用"返回键"取消
        mLoadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
    }

    /**
     * 发送车况检查请求
     */
    private void sendCheckRequest() {
        // With no connection, only a toast is shown and no request is sent; the user id and VIN
        // read from preferences form the request path.
        if (CommonUtils.isNetworkConnection())
            SirunHttpClient.post("vehicles/" + PrefHelper.getUserId(getActivity()) + "/" + PrefHelper.getVehicleVin(getActivity()) + "/alerts",
                    new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    handleCheckResultString(new String(responseBody));
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    mLoadingDialog.cancel();
                }


            });
        else AwToastUtil.showShort(R.string.network_error);
    }

    // 处理车况检查结果
    private void handleCheckResultString(String resultString) {
        // The dialog is cancelled before parsing so that it closes whatever the reply contains.
        mLoadingDialog.cancel();
        DLog.e(resultString);
        JSONObject jsonBean = (JSONObject) JSON.parse(resultString);
        // The reply must carry an integer "result"; only 1 proceeds, and any other value leaves
        // every view unchanged.
        int result = (Integer) jsonBean.get("result");

        if (result == 1) {// 请求成功
            String srresultString = jsonBean.getString("srresult");
            // 且返回正常（有可能是body里面为空）
            if (!TextUtils.isEmpty(srresultString)) {
                JSONObject srresultJson = (JSONObject) JSON
                        .parse(srresultString);

                // The timestamp is shown exactly as the server sent it, with no formatting.
                mTimeView.setText("最近车况检查时间：" + srresultJson.getString("timestamp"));
                String body = srresultJson.getString("alertsV2");
                if (!TextUtils.isEmpty(body)) {
                    mCheckDomains = JSON
                            .parseArray(body, CarCheckDomain.class);
                    // A new adapter is made for each non-empty alert array; an empty array leaves
                    // the previously shown list on screen.
                    if (mCheckDomains != null && mCheckDomains.size() > 0) {
                        mAdapter = new HomeCarCheckAdapter();
                        mAdapter.setmCheckDomains(mCheckDomains);
                        mListView.setAdapter(mAdapter);
                        // Replays the list's layout animation so that the new rows animate in.
                        mListView.startLayoutAnimation();
                    }
                }
            }
        }
    }

    private void maintainIntent() {
        startActivity(new Intent(getActivity(), CarMaintainActivity.class));
    }

    @Override
    public void notificationDataChange() {
        mStatusDomain = SirunAppAplication.getInstance().getmVehicleStatusDomain();
        setDatatToView();
    }

    @Override
    public void onClick(View arg0) {
        // Only the maintenance and check layouts have cases; a click with any other id falls
        // through with no action.
        switch (arg0.getId()) {
            // 车辆维护
            case R.id.car_control_layout:
                maintainIntent();
                break;
            // 车况检查
            case R.id.car_check_view:

                // Runs a 3000 ms countdown with 1000 ms ticks. The constructor shows the loading
                // dialog at once, and the alert request is sent only when the countdown finishes.
                new MyCountTime(3000, 1000).start();
                break;
        }
    }

    /**
     * 自定义倒计时类，继承自CountDownTimer类 重写onTick方法 每隔countDownInterval毫秒会回调一次onTick()方法
     * 重写onFinish方法 当前计时器结束时，回调该方法
     */
    class MyCountTime extends CountDownTimer {
        /**
         * Rebuilds and shows the loading dialog inside the constructor, so each press gets its own
         * dialog, which the later alert reply or failure cancels.
         */
        public MyCountTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            checkDialog();
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            // Sending the request here delays it until the whole countdown has run.
            sendCheckRequest();

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Logs whole seconds left, truncated by integer division; for example, 2500 ms logs 2.
            DLog.e("countTime" + millisUntilFinished / 1000);


        }

    }

    @Override
    public void onResume() {
        // Both lifecycle hooks only delegate to the superclass.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
