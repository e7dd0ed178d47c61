/*
 * Shows a vehicle dashboard with a health score built from the alert list, the charging connector
 * and charging state, running time, and gauges for current, speed and average consumption. Shared
 * data lives in the SirunAppAplication singleton. initData copies the user id and VIN from it, and
 * the fragment registers itself as that singleton's vehicle, user and trip listener when shown.
 * Between onResume and onStop a runnable asks the singleton for fresh vehicle status every 5
 * seconds, and notificationDataChange then redraws the gauges. Alerts are fetched by POST to
 * vehicles/{userId}/{vin}/alerts, and the score is 100 minus the number of alerts whose value is
 * not "0".
 */
package ixlavik.dayun.app.androidn.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CarCheckActivity;
import ixlavik.dayun.app.androidn.activity.CarMaintainActivity;
import ixlavik.dayun.app.androidn.activity.TirePressureActivity;
import ixlavik.dayun.app.androidn.adapter.HomeServiceJxsAdapter;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain;
import ixlavik.dayun.app.androidn.domian.SrAlertSDomain;
import ixlavik.dayun.app.androidn.domian.SrVehicleAlertSDomain;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.DensityUtils;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.BounceScrollView;
import ixlavik.dayun.app.androidn.widget.CustomListViewTwo;
import ixlavik.dayun.app.androidn.widget.RoundProgressBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements click handling, the three SirunAppAplication notification callbacks and the
 * EasyPermissions result callbacks, so the singleton and the permission library call back into
 * this instance directly.
 */
public class Home3Fragment extends Fragment implements View.OnClickListener,
        SirunAppAplication.NotificationVehicleListener,
        SirunAppAplication.NotificationUserInfoListener,
        SirunAppAplication.NotificationTripInfoListener,EasyPermissions.PermissionCallbacks {
    /**
     * Null until notificationDataChange first copies it from the application; setDatToView
     * dereferences it, so it must run only after that assignment.
     */
    private VehicleStatusDomain mVehicleStatusDomain;
    private RoundProgressBar mOilBar;
    private RoundProgressBar mSpeedBar;
    private RoundProgressBar mBatteryBar;
    private TextView mLimitView;
    private TextView mCircleView1;
    private TextView mCircleView2;
    private TextView mCircleView3;
    private RoundProgressBar home_score;

    /**
     * A Handler made with no Looper argument binds to the thread that builds the fragment,
     * normally the main thread, so the runnable may touch the application and views there.
     */
    Handler handler = new Handler();
    /**
     * Reposts itself after each run, so the 5-second status polling continues until onStop removes
     * it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            SirunAppAplication.getInstance().sendVehicleStatusRequest(null);
            handler.postDelayed(this, 5000);
        }
    };
    /**
     * mUserId and mVin are set only by sendRequest; until then Java string concatenation puts the
     * text "null" into the alerts URL path.
     */
    private String mUserId;
    private String mVin;
    private TextView mTxt_score;
    private LinearLayout mLinear_score_show;
    private UserInfo userInfo;
    private UserVehicleInfo vehicleInfo;
    private CustomListViewTwo mListView;
    private HomeServiceJxsAdapter mAdapter;
    private TextView mTxt_maint_car;
    private BounceScrollView dy_scrollview;
    private LinearLayout mLinear_score_item;
    private Dialog mLoadingDialog;
    private TextView mRechargegun_status;
    private TextView mRecharge_status;
    private TextView mTxt_driver_time;
    private ImageView mImg_cdq;
    private ImageView mImg_recharge;
    private static final int APP_PERMISSION = 1000;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment; sendVehicleAlertsTwoRequest shows it, and it is cancelled only
        // on request failure or on a result of 1.
        mLoadingDialog = CommonUtils.createLoadingDialog(getActivity(), "请稍等.....");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the layout's root element are not
        // applied by a container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sirun_home3_layout, null);
        initView(view);
        return view;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the page becomes visible: it resets the score area to the summary panel,
        // refreshes the score and reattaches this fragment as the singleton's listener for vehicle
        // status, user info and trips.
        if (isVisibleToUser) {
            Log.e("home","车况检测");
            mLinear_score_show.setVisibility(View.VISIBLE);
            mLinear_score_item.setVisibility(View.GONE);
            sendVehicleAlertsRequest();
            SirunAppAplication.getInstance().setNotificationVehicleListener(this);
            SirunAppAplication.getInstance().setNotificationUserInofListener(this);
            SirunAppAplication.getInstance().setNotificationTripInofListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting keeps repeated onResume calls from stacking two self-reposting
        // chains, which would double the polling rate.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);
        Log.e("home","车况检测onResume");

        // Same reset as in setUserVisibleHint, so returning to the screen always shows the summary
        // panel with a fresh score.
        mLinear_score_show.setVisibility(View.VISIBLE);
        mLinear_score_item.setVisibility(View.GONE);
        sendVehicleAlertsRequest();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling ends here and not in onPause, so a paused but still started fragment keeps
        // requesting status.
        handler.removeCallbacks(runnable);
    }

    private void initView(View view) {
        mOilBar = (RoundProgressBar) view.findViewById(R.id.home_oil_bar);
        mSpeedBar = (RoundProgressBar) view.findViewById(R.id.home_speed_bar);
        mBatteryBar = (RoundProgressBar) view.findViewById(R.id.home_battery_bar);
        mLimitView = (TextView) view.findViewById(R.id.home_limit_num);
        mCircleView1 = (TextView) view.findViewById(R.id.home_circle_value1);
        mCircleView2 = (TextView) view.findViewById(R.id.home_circle_value2);
        mCircleView3 = (TextView) view.findViewById(R.id.home_circle_value3);
        mListView = (CustomListViewTwo) view.findViewById(R.id.driver_search_listview);
        dy_scrollview = (BounceScrollView) view.findViewById(R.id.dy_scrollview);
        home_score = (RoundProgressBar) view.findViewById(R.id.home_score);
        mTxt_score = (TextView) view.findViewById(R.id.txt_score);
        mLinear_score_show = (LinearLayout) view.findViewById(R.id.linear_score_show);
        mLinear_score_item = (LinearLayout) view.findViewById(R.id.linear_score_item);
        mTxt_maint_car = (TextView) view.findViewById(R.id.txt_maint_car);
        mRechargegun_status = (TextView) view.findViewById(R.id.rechargegun_status);
        mRecharge_status = (TextView) view.findViewById(R.id.recharge_status);
        mTxt_driver_time = (TextView) view.findViewById(R.id.txt_driver_time);
        mImg_cdq = (ImageView) view.findViewById(R.id.img_cdq);
        mImg_recharge = (ImageView) view.findViewById(R.id.img_recharge);
        // Both views route to onClick, which tells them apart by view id.
        mTxt_maint_car.setOnClickListener(this);
        mLinear_score_show.setOnClickListener(this);
        initData();
        // The tire entry opens TirePressureActivity directly through a lambda instead of the
        // shared onClick switch.
        view.findViewById(R.id.toTire).setOnClickListener(view1 -> {
            startActivity(new Intent(getActivity(),TirePressureActivity.class));
        });
    }

    private void initData() {
        // Asks the bounce scroll view not to steal touches on this view; returning false leaves
        // the event to the view's normal handling.
        mLimitView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dy_scrollview.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Created lazily and reused; the alert handlers guard the same way, so only one adapter
        // instance exists per fragment.
        if (mAdapter == null) {
            mAdapter = new HomeServiceJxsAdapter();
        }
        // The scroll view's interception is disabled for every action except ACTION_UP, which
        // re-enables it, so the nested list can scroll inside the outer scroll view during a
        // gesture.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dy_scrollview.requestDisallowInterceptTouchEvent(false);
                } else {
                    dy_scrollview.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Runs first so mUserId and mVin are filled before any alerts request builds its URL.
        sendRequest();

        // Immediate status request so the gauges do not wait the first 5 seconds of polling.
        SirunAppAplication.getInstance().sendVehicleStatusRequest(null);
    }
    private void sendRequest() {
        // Both the user and the vehicle must be present; otherwise mUserId and mVin keep their
        // earlier values.
        userInfo = SirunAppAplication.getInstance().getmUserInfo();
        vehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();
        if (userInfo != null && vehicleInfo != null) {
            mUserId = userInfo.getUserId();
            mVin = vehicleInfo.getVin();
            if (!TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mVin)) {

            }
        }
    }
    private void sendVehicleAlertsRequest() {
        // Asynchronous POST; on success the body is parsed by handleVehicleAlertsResultString. On
        // failure nothing happens, so the score and list keep what was last shown.
        SirunHttpClient.post("vehicles/" + mUserId + "/" + mVin + "/alerts", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseBody) {
                String resultTwoString = new String(responseBody);
                handleVehicleAlertsResultString(resultTwoString);
            }

            @Override
            public void onFailure(Throwable error, String content) {


            }
        });
    }
    /**
     * 处理调用接口返回的者一串String字符串
     *
     * @param responseString
     */
    private void handleVehicleAlertsResultString(String responseString) {
        DLog.e(responseString);
        // Expects a JSON object whose "result" field is an integer; only 1 updates the views, and
        // any other value leaves them as they were.
        JSONObject object = (JSONObject) JSON.parse(responseString);
        int result = (Integer) object.get("result");
        if (result == 1) {
            // The "srresult" field holds a JSON string that is parsed again into the alert domain.
            String srResult = object.getString("srresult");
            SrVehicleAlertSDomain alertDomain = JSONObject.parseObject(srResult, SrVehicleAlertSDomain.class);
            if (alertDomain != null) {
             if (alertDomain.getAlertsV2() != null) {
                    List<String> lists=new ArrayList<>();
                    // Counts alerts whose value is not "0". For example, values
                    // "0","1","0","2","0" give 2 entries and a score of 98.
                    for(int i=0;i<alertDomain.getAlertsV2().size();i++){
                       SrAlertSDomain value= alertDomain.getAlertsV2().get(i);
                       if(!value.getValue().equals("0")){
                           lists.add("s");
                       }
                    }
                     int score=100-lists.size();
                     mTxt_score.setText(score+"");
                     home_score.setProgress(score);
                    // Reattaches the same touch rules as initData, keeping the list's scrolling
                    // inside the outer scroll view after new data arrives.
                    mLimitView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            dy_scrollview.requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                    if (mAdapter == null) {
                        mAdapter = new HomeServiceJxsAdapter();
                    }
                    // The adapter receives every alert, including those with value "0", and is set
                    // on the list each time before notifying.
                    mAdapter.setmMainTains(alertDomain.getAlertsV2());
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                    mListView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                dy_scrollview.requestDisallowInterceptTouchEvent(false);
                            } else {
                                dy_scrollview.requestDisallowInterceptTouchEvent(true);
                            }
                            return false;
                        }
                    });

                }

            }

        }

    }


    private void sendVehicleAlertsTwoRequest() {
        // The loading dialog is shown before the request and closed by the failure callback or by
        // a result of 1.
        mLoadingDialog.show();
        SirunHttpClient.post("vehicles/" + mUserId + "/" + mVin + "/alerts", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseBody) {
                String resultTwoString = new String(responseBody);
                handleVehicleAlertsTwoResultString(resultTwoString);
            }

            @Override
            public void onFailure(Throwable error, String content) {

                mLoadingDialog.cancel();
            }
        });
    }

    /**
     * 处理调用接口返回的者一串String字符串
     *
     * @param responseString
     */
    private void handleVehicleAlertsTwoResultString(String responseString) {
        // Same parsing and scoring as handleVehicleAlertsResultString, but it also closes the
        // loading dialog, replays the list animation and switches from the summary panel to the
        // detail list.
        DLog.e(responseString);
        JSONObject object = (JSONObject) JSON.parse(responseString);
        int result = (Integer) object.get("result");
        if (result == 1) {
            mLoadingDialog.cancel();
            String srResult = object.getString("srresult");
            // Unlike the first handler, there is no null check on the parsed domain or its list
            // before the loop.
            SrVehicleAlertSDomain alertDomain = JSONObject.parseObject(srResult, SrVehicleAlertSDomain.class);
                List<String> lists=new ArrayList<>();
                for(int i=0;i<alertDomain.getAlertsV2().size();i++){
                    SrAlertSDomain value= alertDomain.getAlertsV2().get(i);
                    if(!value.getValue().equals("0")){
                        lists.add("s");
                    }
                }
                // Example: 3 of 10 alerts with a non-"0" value give a score of 97, shown as text
                // and as ring progress.
                int score=100-lists.size();
                mTxt_score.setText(score+"");
                home_score.setProgress(score);
                mLimitView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        dy_scrollview.requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
                if (mAdapter == null) {
                    mAdapter = new HomeServiceJxsAdapter();
                }
                mAdapter.setmMainTains(alertDomain.getAlertsV2());
                mListView.setAdapter(mAdapter);
                // Replays the list's layout animation so the newly bound rows animate in.
                mListView.startLayoutAnimation();
                mAdapter.notifyDataSetChanged();

                mListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            dy_scrollview.requestDisallowInterceptTouchEvent(false);
                        } else {
                            dy_scrollview.requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }
                });
                // Switches to the detailed alert list; setUserVisibleHint, onResume and
                // hideScoreItem switch back to the summary.
                mLinear_score_show.setVisibility(View.GONE);
                mLinear_score_item.setVisibility(View.VISIBLE);



        }

    }
    /**
     * Reverses the panel switch made in handleVehicleAlertsTwoResultString.
     */
    private  void hideScoreItem(){
        mLinear_score_show.setVisibility(View.VISIBLE);
        mLinear_score_item.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the score summary opens CarCheckActivity and the maintenance text
        // opens CarMaintainActivity.
        switch (v.getId()) {

            case R.id.linear_score_show:
                startActivity(new Intent(getActivity(), CarCheckActivity.class));

                break;
            case R.id.txt_maint_car:
                startActivity(new Intent(getActivity(), CarMaintainActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Requires mVehicleStatusDomain to be set and the fragment to be attached, since it reads
     * resources through getActivity().
     */
    private void setDatToView() {
        /*充电枪是否连接(pluggedIn(true/false))	情况	图标
        未连接	充电枪未连接
        连接	充电枪已连接
        */
        String pluggedIn=mVehicleStatusDomain.getPluggedIn();
         // Only the exact string "true" counts as connected; null, empty or any other text shows
         // the not-connected label and icon.
         if(!TextUtils.isEmpty(pluggedIn)){
             if(!pluggedIn.equals("true")){
                 mRechargegun_status.setText("充电枪未连接");
                 mImg_cdq.setBackgroundResource(R.mipmap.ic_cdq_un);
             }else{
                 mRechargegun_status.setText("充电枪已连接");
                 mImg_cdq.setBackgroundResource(R.mipmap.ic_dy_cdq);
             }
         }else{
             mRechargegun_status.setText("充电枪未连接");
             mImg_cdq.setBackgroundResource(R.mipmap.ic_cdq_un);

         }


        /*
       充电状态"0":"未进行","1":"未进行","2":"进行中","3":"充电完成","4":"失败"	图标
         */
        String electricizeStatus=mVehicleStatusDomain.getElectricizeStatus();
        // "0" and "1" mean not started, "3" complete and "4" failed; any other non-empty value,
        // including "2", is shown as in progress.
        if(!TextUtils.isEmpty(electricizeStatus)){
            if(electricizeStatus.equals("0")||electricizeStatus.equals("1")){
                mRecharge_status.setText("充电未进行");
                mImg_recharge.setBackgroundResource(R.mipmap.ic_cd_un);
            }else if(electricizeStatus.equals("3")){
                mRecharge_status.setText("充电完成");
                mImg_recharge.setBackgroundResource(R.mipmap.ic_cd_success);

            }else if(electricizeStatus.equals("4")){
                mRecharge_status.setText("充电失败");
                mImg_recharge.setBackgroundResource(R.mipmap.ic_cd_un);

            }else{
                mRecharge_status.setText("充电进行中");
                mImg_recharge.setBackgroundResource(R.mipmap.ic_cd_in);

            }
        }else{
            mRecharge_status.setText("充电未进行");
            mImg_recharge.setBackgroundResource(R.mipmap.ic_cd_un);
        }

        /**
         * 行驶时间	runningTime
         * 空						图标
         0min

         */
        String  runningTime=mVehicleStatusDomain.getRunningTime();
        // The raw value gets a "min" suffix; empty or null shows "0min".
        if(!TextUtils.isEmpty(runningTime)){
            mTxt_driver_time.setText(runningTime+"min");
        }else{
            mTxt_driver_time.setText("0min");
        }


                /**
                 * 车辆当前电池电流	ElecSpeed
                 */
        String  ElecSpeed=mVehicleStatusDomain.getElecSpeed();
        if(!TextUtils.isEmpty(ElecSpeed)){

            // The value must be numeric, or Float.parseFloat throws. The cast truncates toward
            // zero: "12.7" gives progress 12 while the text shows "12.7", and "-3.2" gives -3, so
            // the ring and text go to 0.
            float value= Float.parseFloat(ElecSpeed);

            int dd=(int)value;

            // A small negative such as "-0.5" truncates to 0, passes this test and is shown as
            // "-0.5" with progress 0.
            if(dd<0){
                mOilBar.setProgress(0);
                mCircleView1.setText("0");

            }else {
                mOilBar.setProgress(dd);
                DecimalFormat df = new DecimalFormat(".0");
                String dy=df.format(value);
                mCircleView1.setText(""+ElecSpeed);
            }

        }else {
            mOilBar.setProgress(0);
            mCircleView1.setText("0");
        }
        // The ring's scale is 0 to 12000 for this reading.
        mOilBar.setMax(12000);
        // A ring width of 3 dp is converted to pixels for the current screen density.
        mOilBar.setRoundWidth(DensityUtils.dip2px(getActivity(), 3));
        mOilBar.setCricleColor(getActivity().getResources().getColor(R.color.coal_b47));
        mOilBar.setCricleProgressColor(getActivity().getResources().getColor(R.color.coal_b48));
        /**
         * 车速	vehicleSpeed
         */

        int speed;
        String  vehicleSpeed=mVehicleStatusDomain.getVehicleSpeed();
        if(TextUtils.isEmpty(vehicleSpeed)){
          mCircleView2.setText("0");
            speed=0;
        }else {
            // Integer.parseInt accepts only whole numbers, so a speed like "60.5" throws
            // NumberFormatException here.
            speed=Integer.parseInt(vehicleSpeed);
            mCircleView2.setText(""+speed);
        }
        mSpeedBar.setProgress(speed);
        // The speed ring is scaled 0 to 120, and both of its colors use the same resource.
        mSpeedBar.setMax(120);
        mSpeedBar.setRoundWidth(DensityUtils.dip2px(getActivity(), 3));
        mSpeedBar.setCricleColor(getActivity().getResources().getColor(R.color.coal_b54));
        mSpeedBar.setCricleProgressColor(getActivity().getResources().getColor(R.color.coal_b54));
/**
 * 平均能耗	averagePowerConsumption
 */


        String  averagePowerConsumption=mVehicleStatusDomain.getAveragePowerConsumption();
        if(!TextUtils.isEmpty(averagePowerConsumption)){
            // Truncated to an int for both ring and text, so "7.9" shows as 7.
            float value= Float.parseFloat(averagePowerConsumption);
            int dd=(int)value;
            mBatteryBar.setProgress(dd);
            mCircleView3.setText(""+dd);
        }else {
            mBatteryBar.setProgress(0);
            mCircleView3.setText("0");
        }
        // The consumption ring is scaled 0 to 20.
        mBatteryBar.setMax(20);
        mBatteryBar.setRoundWidth(DensityUtils.dip2px(getActivity(), 3));
        mBatteryBar.setCricleColor(getActivity().getResources().getColor(R.color.coal_b51));
        mBatteryBar.setCricleProgressColor(getActivity().getResources().getColor(R.color.coal_b52));
    }

    @Override
    public void notificationDataChange() {
        // Listener callback: it pulls the latest status from the application singleton and redraws
        // every status widget.
        mVehicleStatusDomain = SirunAppAplication.getInstance().getmVehicleStatusDomain();
        setDatToView();
    }
    /**
     * 将行程信息数据列表显示在界面
     *
     * @param datas
     */
    private void initTripDataToView(List<DriverTripDomain> datas) {
        if (datas != null) {
            int count = datas.size();

        }
    }
    @Override
    public void notificationTripInfo() {
        // Passes the application's current trip list on; a null list is tolerated by
        // initTripDataToView.
        List<DriverTripDomain> datas = SirunAppAplication.getInstance().getmTripDomains();
        initTripDataToView(datas);
    }
    @Override
    public void notificationUserInfo() {
        // When user info changes, the ids are reread so later alerts requests use the new user and
        // vehicle.
        sendRequest();
    }
    /**
     * EasyPermissions calls this method again once every permission requested under APP_PERMISSION
     * has been granted.
     */
    @AfterPermissionGranted(APP_PERMISSION)
    private void requestLocationPermision() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        // Requests only when the permission is not already held; otherwise it returns without
        // doing anything.
        if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
            // 没有申请过权限，现在去申请
            /**
             *@param host Context对象
             *@param rationale  权限弹窗上的提示语。
             *@param requestCode 请求权限的求情码
             *@param perms 一串权限
             */
            EasyPermissions.requestPermissions(this, "为了保证应用功能正常，需要定位权限", APP_PERMISSION, perms);

        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The toast appears unless the code is APP_PERMISSION and exactly one permission was
        // granted.
        if (requestCode != APP_PERMISSION || perms.size() != 1) {
            AwToastUtil.showShort("您未开启权限，请在设置中开启权限。");

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial shows the same prompt to enable the permission in settings.
        AwToastUtil.showShort("您未开启权限，请在设置中开启权限。");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns the annotated method on success.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

}
