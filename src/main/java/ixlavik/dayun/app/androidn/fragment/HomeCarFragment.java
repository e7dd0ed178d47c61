/*
 * Runs a remote diagnosis screen for one vehicle: eight fixed ECU rows, status readings and a
 * score. The rows start as placeholders built from mCheckStrings. handleData matches a report from
 * diagnosis/{user}/{vin}/getDiagnosisReport against them by ECU id, copies each state, sums the
 * grades into a score and refreshes the HomeCarAdapter2 list. sendCheckRequest posts a
 * startDiagnosis request and, when the reply's head status is 0, starts a 30-second MyCountTime
 * whose ticks re-fetch the report. One shared mLoadingDialog is shown before each post and
 * cancelled on failure or when a reply is handled; status readings come from the application's
 * cached VehicleStatusDomain, or from a listener callback when nothing is cached.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CarMaintainActivity;
import ixlavik.dayun.app.androidn.adapter.HomeCarAdapter2;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.DiagnoseDomain;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.CountDownTimer;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.CustomListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HomeCarFragment extends Fragment implements View.OnClickListener, SirunAppAplication.NotificationVehicleListener {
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
    private HomeCarAdapter2 mCarAdapter;
    // 故障提示List域
    private List<DiagnoseDomain> mDiagnoseDomains;
    // 车辆状态
    private VehicleStatusDomain mStatusDomain;
    // loading窗体
    private Dialog mLoadingDialog;
    // 倒计时
    private MyCountTime mCountTime;
    // 当前时间
    private long mCurTime;
    //是否完成
    private boolean mFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One dialog is made for the life of the fragment and reused by every request, unlike a
        // dialog rebuilt for each check.
        mLoadingDialog = CommonUtils.createLoadingDialog(getActivity(), "请稍等.....");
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
        // Acts only when the tab becomes visible; it shows cached readings at once, or registers
        // for notificationDataChange and requests fresh status.
        if (isVisibleToUser) {
            // 获取缓存车辆状态
            mStatusDomain = SirunAppAplication.getInstance().getmVehicleStatusDomain();
            if (mStatusDomain != null) {
                setDatatToView();
            } else {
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
                DiagnoseDomain checkDomain = mDiagnoseDomains.get(position);
                int mState = checkDomain.getState();
                if (mState != 0) {
                    mState = checkDomain.getState();
                }
            }
        });

        mCheckView.setOnClickListener(this);
        mControlLayout.setOnClickListener(this);
        mHelpLayout.setOnClickListener(this);
        // initData must run after mListView is bound, because initDataToView sets the adapter on
        // it.
        initData();

    }

    /**
     * Requires mStatusDomain to be non-null. Each reading falls back to "--" when null or empty;
     * coolant temperature, average fuel consumption and fuel level fill the views bound as oil,
     * voltage and temperature respectively.
     */
    private void setDatatToView() {
        if (!TextUtils.isEmpty(mStatusDomain.getOdometer())) {
            // A non-empty odometer must parse as a number or this throws. It is divided by 1000 for
            // display, e.g. "12345" shows as 12.345.
            double value = Double.parseDouble(mStatusDomain.getOdometer());
            mKmView.setText(value / 1000f + "");
        } else {
            mKmView.setText("--");
        }
        if (!TextUtils.isEmpty(mStatusDomain.getEngineCoolantTemperature())) {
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

    // 名称:ECU编号:图片资源id
    private String[] mCheckStrings = {"发动机管理系统:107:2131493079", "变速器控制单元:106:2131493078",
            "电子稳定系统:105:2131493081", "电动助力转向系统:102:2131493080",
            "胎压检测系统:1889:2131493085", "安全气囊系统:104:2131493074",
            "智能泊车辅助:3:2131493083", "全景式监控影像系统:2:2131493075"

    };

    /**
     * Each entry in mCheckStrings is split on ':' into a display name, an ECU id kept as a string
     * and an int passed to setImageId. Every entry needs at least three fields with a numeric
     * third, or this throws. State -1 is the starting value, which handleData overwrites when the
     * report contains a matching ECU id.
     */
    private void initData() {
        mDiagnoseDomains = new ArrayList<DiagnoseDomain>();
        for (int i = 0; i < mCheckStrings.length; i++) {
            DiagnoseDomain diagnoseDomain = new DiagnoseDomain();
            String[] strings = mCheckStrings[i].split(":");
            diagnoseDomain.setDescription(strings[0]);
            diagnoseDomain.setEcuId(strings[1]);
            diagnoseDomain.setImageId(Integer.parseInt(strings[2]));
            diagnoseDomain.setState(-1);
            mDiagnoseDomains.add(diagnoseDomain);
        }

        initDataToView(mDiagnoseDomains);
    }

    /**
     * The first call creates and attaches the adapter. Later calls hand the list over again and
     * notify, which is how handleData's in-place state changes reach the screen.
     */
    private void initDataToView(List<DiagnoseDomain> diagnoseDomains) {
        if (mCarAdapter == null) {
            mCarAdapter = new HomeCarAdapter2();
            mCarAdapter.setmDiagnoseDomains(diagnoseDomains);
            mListView.setAdapter(mCarAdapter);
        } else {
            mCarAdapter.setmDiagnoseDomains(diagnoseDomains);
            mCarAdapter.notifyDataSetChanged();
        }

    }

    private void maintainIntent() {
        startActivity(new Intent(getActivity(), CarMaintainActivity.class));
    }

    /**
     * 发送车况检查请求
     */
    private void sendCheckRequest() {
        // With no connection, only a toast is shown and the dialog stays closed.
        if (CommonUtils.isNetworkConnection()) {
            mLoadingDialog.show();
            String user = PrefHelper.getUserId(getActivity());
            String vin = PrefHelper.getVehicleVin(getActivity());
            // The current epoch time in milliseconds becomes a path segment of the start request
            // and is kept in mCurTime.
            mCurTime = System.currentTimeMillis();
            SirunHttpClient.post("diagnosis/" + user + "/" + vin + "/" + mCurTime + "/startDiagnosis",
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
        } else AwToastUtil.showShort(R.string.network_error);
    }

    // 处理开始诊断结果
    private void handleCheckResultString(String resultString) {

        DLog.e(resultString);
        JSONObject jsonBean = (JSONObject) JSON.parse(resultString);
        // On success the dialog is left open so it stays up through the polling countdown; it is
        // cancelled here only when the start fails.
        int result = (Integer) jsonBean.get("result");

        if (result == 1) {// 请求成功
            String srresultString = jsonBean.getString("srresult");
            JSONObject srresultJson = (JSONObject) JSON
                    .parse(srresultString);

            // srresult and its head are nested JSON strings that are parsed in turn. A head status
            // of 0 starts polling; any other status closes the dialog and toasts the server's
            // reason.
            JSONObject headJson = (JSONObject) JSON.parse(srresultJson.getString("head"));
            int status = headJson.getIntValue("status");
            if (status == 0) {
                // Polls for 30000 ms at 5000 ms intervals, and each tick calls
                // sendCheckListRequest.
                mCountTime = new MyCountTime(30000, 5000);
                mCountTime.start();
            } else {
                mLoadingDialog.cancel();
                AwToastUtil.showShort(headJson.getString("reason"));
            }
        } else {
            // A result other than 1 closes the dialog without any message.
            mLoadingDialog.cancel();
        }
    }

    /**
     * 获取诊断报告
     */
    private void sendCheckListRequest() {
        if (CommonUtils.isNetworkConnection()) {
            // Shown before posting. During polling, each tick shows it again after the previous
            // reply has cancelled it.
            mLoadingDialog.show();
            String user = PrefHelper.getUserId(getActivity());
            String vin = PrefHelper.getVehicleVin(getActivity());
            SirunHttpClient.post("diagnosis/" + user + "/" + vin + "/getDiagnosisReport",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            handleCheckListResultString(new String(responseBody));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            mLoadingDialog.cancel();
                        }

                    });
        } else AwToastUtil.showShort(R.string.network_error);
    }

    // 处理诊断报告结果
    private void handleCheckListResultString(String resultString) {
        DLog.e(resultString);
        // Cancelled before parsing so the dialog closes on every reply, whatever its content.
        mLoadingDialog.cancel();
        JSONObject jsonBean = (JSONObject) JSON.parse(resultString);
        int result = (Integer) jsonBean.get("result");

        if (result == 1) {// 请求成功
            JSONObject srresultJson = (JSONObject) JSON.parse(jsonBean.getString("srresult"));
            JSONObject headJson = (JSONObject) JSON.parse(srresultJson.getString("head"));
            int status = headJson.getIntValue("status");
            // Status 0 toasts the reason, then reads body.ecuGrade as a JSON array of
            // DiagnoseDomain. An empty array changes nothing, and a missing or empty ecuGrade
            // toasts 暂无数据.
            if (status == 0) {
                AwToastUtil.showShort(headJson.getString("reason"));
                JSONObject body = (JSONObject) JSON.parse(srresultJson.getString("body"));
                String ecu = body.getString("ecuGrade");
                if (!TextUtils.isEmpty(ecu)) {
                    List<DiagnoseDomain> diagnoseDomains = JSON
                            .parseArray(ecu, DiagnoseDomain.class);
                    if (diagnoseDomains != null && diagnoseDomains.size() > 0) {
                        handleData(diagnoseDomains);
                    }
                } else {
                    AwToastUtil.showShort("暂无数据");
                }
            } else {
                AwToastUtil.showShort(headJson.getString("reason"));
            }
        } else {
            // A result other than 1 toasts 诊断失败 instead of the server's reason.
            AwToastUtil.showShort("诊断失败");
        }
    }

    /**
     * For each placeholder row, this scans every report entry with the same ECU id, copies its
     * state and adds its grade. Report ids that match no placeholder add nothing, and unmatched
     * placeholders keep their earlier state. An id repeated in the report adds each of its grades,
     * and its last state wins. For example, grades 30 and 45.127 on two matched ECUs sum to
     * 75.127, which is shown as 75.13.
     */
    private void handleData(List<DiagnoseDomain> diagnoseDomains) {
        float scores = 0;
        for (int i = 0; i < mDiagnoseDomains.size(); i++) {
            DiagnoseDomain diagnoseDomain = mDiagnoseDomains.get(i);
            for (int j = 0; j < diagnoseDomains.size(); j++) {
                DiagnoseDomain oldDomain = diagnoseDomains.get(j);
                if (oldDomain.getEcuId().equals(diagnoseDomain.getEcuId())) {
                    diagnoseDomain.setState(oldDomain.getState());
                    scores += oldDomain.getGrade();
                }
            }

        }
        // The float is widened to double and its exact binary value is rounded HALF_UP to two
        // decimals, then converted back to float for display.
        BigDecimal b = new BigDecimal(scores);
        scores = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        mCheck2View.setVisibility(View.VISIBLE);
        // The text is set plainly first, then set again as a SpannableString whose span covers all
        // of it; for example, "75.13分" is drawn at 80 px.
        mScoreView.setText(scores + "分");
        // 通过SpannableString定义字体大小
        SpannableString ss = new SpannableString(mScoreView.getText());
        ss.setSpan(new AbsoluteSizeSpan(80), 0, mScoreView.getText().length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mScoreView.setText(ss);

        // The same list instance is passed back, so the adapter only re-renders the states updated
        // above.
        initDataToView(mDiagnoseDomains);


    }

    @Override
    public void notificationDataChange() {
        mStatusDomain = SirunAppAplication.getInstance().getmVehicleStatusDomain();
        setDatatToView();
    }

    @Override
    public void onClick(View arg0) {
        // Only the maintenance and check layouts have cases. The check layout fetches the existing
        // report directly, without posting a new startDiagnosis request.
        switch (arg0.getId()) {
            // 车辆维护
            case R.id.car_control_layout:
                maintainIntent();
                break;
            // 车况检查
            case R.id.car_check_view:
                sendCheckListRequest();
                break;
        }
    }

    /**
     * 自定义倒计时类，继承自CountDownTimer类 重写onTick方法 每隔countDownInterval毫秒会回调一次onTick()方法
     * 重写onFinish方法 当前计时器结束时，回调该方法
     */
    class MyCountTime extends CountDownTimer {
        public MyCountTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // mFinish records that the polling has run its full length; the dialog is cancelled
            // here regardless of whether a report request is still in flight.
            mLoadingDialog.cancel();
            mFinish = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Logs the whole 5-second intervals left (for example, 25000 ms logs 5), then fetches
            // the report again, so the score and rows are updated on every tick.
            DLog.e("countTime" + millisUntilFinished / 5000);
            sendCheckListRequest();

        }

    }


}
