/*
 * Process-wide Application that holds app state and runs the remote vehicle-control sequence
 * against the server. A control starts after a screen registers its progress views with
 * setShowView and its command code with setCurState. sendAuthenticateRequest then leads to
 * kickTboxRequest, sendExecuteRequsetHandle and sendExecuteRequest, and sendExecuteResultRequest
 * polls the outcome; each step moves the shared progress bar and ends in setResultToView or a
 * failure prompt. Other requests fetch vehicle status, user info, trips, position, UBI trips and
 * version data, cache them in fields, and hand them to single registered listeners or EventBus.
 * onCreate sets the singleton, tracks activities and starts a 3-second status-polling loop on the
 * shared Handler.
 */
package ixlavik.dayun.app.androidn.base;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.bean.CarStateNew;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import ixlavik.dayun.app.androidn.activity.LoginActivity;
import ixlavik.dayun.app.androidn.bean.rx.RxShowReChargeSuccessDialogType;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.CarPositionDomain;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain3;
import ixlavik.dayun.app.androidn.domian.RailCycleDomain;
import ixlavik.dayun.app.androidn.domian.SeatDomain;
import ixlavik.dayun.app.androidn.domian.UBITripDomain;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.domian.VehicleServiceDomain;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.domian.VersionDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.http.RequestParams;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.AwCrashUtil;
import ixlavik.dayun.app.androidn.utils.AwLog;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.AwVersionUtil;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.DataUtil;
import ixlavik.dayun.app.androidn.utils.Md5Utils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.RomUtil;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.greenrobot.eventbus.EventBus;

/**
 * 说明：APP应用配置的一些初始化
 */
public class SirunAppAplication extends Application {

    //是否需要刷新认证状态
    public static boolean isNeedRefreshAuthStatus = true;
    /**
     * Public static flag that is only declared here; other classes set and read it.
     */
    public static boolean isUincomCard = false;
    public static List<String> mMapList = new ArrayList<>();
    public static boolean isLogoutNotify = false;
    public static boolean isAgentAuth = false;
    public static boolean isLimitNetRequest = false;//是否限制网络请求

    /**
     * Assigned as the first step of onCreate, so getInstance returns null before the application
     * has been created.
     */
    private static SirunAppAplication mInstance;
    /**
     * Set in onActivityStarted to the most recently started activity and never cleared on destroy;
     * sendVehicleStatusRequest reads it to skip polling while the login screen is on top.
     */
    public static Activity currentActivity;

    /**
     * 当前状态，控制状态
     */
    private String mPromptString;
    /**
     * Command code set by setCurState; sendExecuteRequsetHandle maps it to an endpoint, and the
     * result handlers also check it (10006, 10019, 10035) for extra steps.
     */
    private int mCurControlState;
    /**
     * Only stored and returned through its accessors in this class.
     */
    private double mCurControlConfig;
    /**
     * Set true when the status poll reports success; the vehicle-status handlers consume it once
     * to repeat the success or failure display, then reset it.
     */
    private boolean mIsControlSuccess;
    /**
     * Set only when the status poll returns code 3; the next failure prompt shows the window text
     * instead of the server message and clears it again.
     */
    private boolean mIsStatus3;
    /**
     * Logged in kickTboxRequest and reset to 0 in handleKickTboxResultString; nothing in this
     * class increments it.
     */
    private int mActivateNum;
    /**
     * 用于控制界面展示
     */
    private TextView mStateView;
    /**
     * Percent label, bar and confirm button must be registered through setShowView before a
     * control starts, because every step writes to them without a null check.
     */
    private TextView mBarPercentView;
    private ProgressBar mBarView;
    private TextView mBarSureView;

    /**
     * 预约充电信息
     */
    private int rechargeId;
    /**
     * Reservation details stored by setAppointmentRechargeData and read only by the charge
     * commands 10016 to 10019 when they build their request bodies.
     */
    private String delayedTime;
    private int durationTime;

    /**
     * 车辆详情信息
     */
    private VehicleStatusDomain mVehicleStatusDomain;
    private List<DriverTripDomain> mTripDomains;
    private List<UBITripDomain> mUbiTripDomains;
    /**
     * TreeMap so iteration follows the integer keys in ascending order; only passed through its
     * accessors here.
     */
    private TreeMap<Integer, RailCycleDomain> mCycleDomans;
    private List<VehicleServiceDomain> mAllServiceDomains;

    /**
     * Each listener slot holds one listener; calling a setter again replaces the previous one
     * rather than adding to it.
     */
    private NotificationVehicleListener mListener;
    private NotificationUserInfoListener mUserListener;
    private NotificationTripInfoListener mTripListener;
    private NotificationCarPositionListener mCarPositionListener;
    private NotificationUBITripListener mUBITripListener;
    private NotificationVersionListener mVersionListener;

    //用于拍照监听
    private OnTakePhotoListener onTakePhotoListener;

    /**
     * Created on the first showToast call and reused afterwards, so each later message replaces
     * the one on screen instead of queuing.
     */
    private Toast toast;

    private boolean mIsA12;

    /**
     * Set true when a 10019 reservation command succeeds, in setResultToView; screens read it
     * through ismFlagSuccess.
     */
    private boolean mFlagSuccess = false;

    private boolean mFlagRechargeN = false;

    public boolean mFlagPhoto = false;

    public int currentTabIndex = 0;

    public String mCurrentDialogContent = "";

    public String authTag = "0";

    public boolean ismFlagPhoto() {
        return mFlagPhoto;
    }

    public void setmFlagPhoto(boolean mFlagPhoto) {
        this.mFlagPhoto = mFlagPhoto;
    }

    public boolean ismFlagRechargeN() {
        return mFlagRechargeN;
    }

    public void setmFlagRechargeN(boolean mFlagRechargeN) {
        this.mFlagRechargeN = mFlagRechargeN;
    }

    public boolean ismFlagSuccess() {
        return mFlagSuccess;
    }

    public void setmFlagSuccess(boolean mFlagSuccess) {
        this.mFlagSuccess = mFlagSuccess;
    }

    //预约界面开启状态
    private static List<Activity> mActivityRechargr = new ArrayList<Activity>();

    /**
     * ArrayList allows duplicates, so registering the same activity twice makes
     * finshchargeActivity call finish on it twice.
     */
    public static void addRechargeActivity(Activity activity) {
        mActivityRechargr.add(activity);
    }

    //结束预约界面
    public static void finshchargeActivity() {
        for (Activity activity : mActivityRechargr) {
            activity.finish();
        }

    }

    //所有的activity
    private static List<Activity> mActivityList = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    //finish所有activity
    public static void finshAllActivity() {
        for (Activity activity : mActivityList) {
            activity.finish();
        }

    }

    public int getDurationTimeXqm() {
        return durationTimeXqm;
    }

    public void setDurationTimeXqm(int durationTimeXqm) {
        this.durationTimeXqm = durationTimeXqm;
    }

    /**
     * Only stored and returned through its accessors in this class.
     */
    private int durationTimeXqm;

    private String mFragmentScroll;

    public String getmFragmentScroll() {
        return mFragmentScroll;
    }

    public void setmFragmentScroll(String mFragmentScroll) {
        this.mFragmentScroll = mFragmentScroll;
    }

    //判断是什么位置
    private boolean mIsPosition;

    public boolean ismIsPosition() {
        return mIsPosition;
    }

    public void setmIsPosition(boolean mIsPosition) {
        this.mIsPosition = mIsPosition;
    }

    /**
     * 控制进度展示的视图：状态、百分比、进度条、确认
     */
    public void setShowView(TextView state, TextView percent, ProgressBar bar, TextView sure) {
        mStateView = state;
        mBarPercentView = percent;
        mBarView = bar;
        mBarSureView = sure;
    }

    /**
     * The prompt string is kept in mPromptString but nothing in this class reads it; the state
     * code decides the endpoint in sendExecuteRequsetHandle.
     */
    public void setCurState(String promptString, int CurControlState) {
        mPromptString = promptString;
        mCurControlState = CurControlState;
    }

    /**
     * Stores the reservation id, delay and duration that the charge commands send as tbChargeId,
     * delayedTime and durationTime.
     */
    public void setAppointmentRechargeData(int rechargeId, String delayedTime, int durationTime) {
        this.rechargeId = rechargeId;
        this.delayedTime = delayedTime;
        this.durationTime = durationTime;
    }

    /**
     * Value sent as operatingStatus when the command code is 10003.
     */
    public void setmAirMode(String airMode) {
        mAirMode = airMode;
    }

    /**
     * Kept as set by setmAirMode; no default is assigned, so it stays null until the setter runs.
     */
    private String mAirMode;

    /**
     * Step one of a control: posts {"autherContext": result} as UTF-8 JSON to
     * user/{userId}/controlAuthenticate/{controlStatus} and sets progress to 10%. The
     * controlStatus argument only goes into this URL; the command actually run later is the one
     * set by setCurState.
     */
    public void sendAuthenticateRequest(int controlStatus, String result) {
        try {
            Map<String, String> logMap = new HashMap<>();
            logMap.put("步骤", "1-控制认证");
            logMap.put("UserId：", PrefHelper.getUserId(getInstance()));
            logMap.put("Vin：", PrefHelper.getVehicleVin(getInstance()));
        } catch (Exception e) {
        }
        mStateView.setText("验证中...");
        setProgressValueToView(10);
        String userId = PrefHelper.getUserId(getInstance());
        // With user id u1 and controlStatus 3 the path is user/u1/controlAuthenticate/3, appended
        // to Urls.WEB_ULR.
        String requestUrl = "user/" + userId + "/controlAuthenticate/" + controlStatus;
        Map<String, Object> requestValues = new HashMap<>();
        requestValues.put("autherContext", result);

        StringEntity entity;
        try {
            // StringEntity with an explicit charset declares UnsupportedEncodingException; the
            // catch below ends the control with the generic failure prompt.
            entity = new StringEntity(CommonUtils.mapToJson(requestValues), HTTP.UTF_8);
            SirunHttpClient.post(SirunAppAplication.this, Urls.WEB_ULR + requestUrl, entity, "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            handleAuthenticateResultString(new String(responseString));
                        }

                        @Override
                        public void onFailure(Throwable error, String responseString) {
                            // Network errors and non-2xx responses end the sequence here, setting
                            // progress to 100% and showing the confirm button.
                            controlFailurePrompt();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
            controlFailurePrompt();
        }
    }

    /**
     * Expects {"result":1,"srresult":"..."} where srresult is itself a JSON string and is parsed a
     * second time. authResult true passes autherToken on to the next step; false shows the
     * server's failureReason; any other result shows the generic failure text.
     */
    private void handleAuthenticateResultString(String responseString) {
        DLog.e(responseString);
        JSONObject responseJson = (JSONObject) JSON.parse(responseString);
        int result = (int) responseJson.get("result");
        if (result == 1) {
            JSONObject showJson = (JSONObject) JSON.parse(responseJson.getString("srresult"));
            if (showJson.getBoolean("authResult")) {
                kickTboxRequest(showJson.getString("autherToken"));
            } else {
                controlFailurePrompt(showJson.getString("failureReason"));
            }
        } else {
            controlFailurePrompt();
        }
    }

    /**
     * Sets progress to 30% and then goes straight to sendExecuteRequsetHandle with the token; no
     * separate wake-up request is sent from here.
     */
    private void kickTboxRequest(String token) {
        mStateView.setText("正在连接车辆...");
        setProgressValueToView(30);
        DLog.e("mActivateNum" + mActivateNum);

        sendExecuteRequsetHandle(token);
    }

    /**
     * Parses an activation reply: isActived true sends the command and resets the counter; false
     * or a non-1 result calls kickTboxRequest again with the same token, so repeated inactive
     * replies keep looping.
     */
    private void handleKickTboxResultString(String responseString, String token) {
        DLog.e(responseString);
        JSONObject responseJson = (JSONObject) JSON.parse(responseString);
        int result = (int) responseJson.get("result");
        if (result == 1) {
            JSONObject showJson = (JSONObject) JSON.parse(responseJson.getString("srresult"));
            if (showJson.getBoolean("isActived")) {
                sendExecuteRequsetHandle(token);
                mActivateNum = 0;
            } else {
                kickTboxRequest(token);
            }
        } else {
            kickTboxRequest(token);
        }
    }

    /**
     * Maps mCurControlState to an execute endpoint and body. Most codes fill the String map and
     * fall through to the single send at the end. The charge codes 10016 to 10019 build an Object
     * map and return early, and 10014/10015 build a seat object. A code not listed leaves
     * requestUrl empty, so the post goes to Urls.WEB_ULR with only the token.
     */
    private void sendExecuteRequsetHandle(String token) {
        String requestUrl = "";
        String userId = PrefHelper.getUserId(getInstance());
        String vehicleVin = PrefHelper.getVehicleVin(getInstance());
        Map<String, String> requestValues = new HashMap<>();
        requestValues.put("autherToken", token);
        // Example: code 10000, user u1, vin V1 gives execute/u1/V1/vehicleControl/unlock with body
        // {"autherToken":token,"isTrunkUnlock":"false"}.
        if (mCurControlState == 10000) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/unlock";
            requestValues.put("isTrunkUnlock", "false");
        } else if (mCurControlState == 10001) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/lock";
        } else if (mCurControlState == 10003) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/startAirConditioning";
            // Both branches put mAirMode, so operatingStatus carries whatever setmAirMode last
            // stored, including null or empty.
            if (!TextUtils.isEmpty(getInstance().mAirMode)) {
                Log.e("xqm", "mAirMode" + mAirMode);
                requestValues.put("operatingStatus", mAirMode);
            } else {
                Log.e("xqm", "mAirMode" + mAirMode);
                requestValues.put("operatingStatus", mAirMode);
            }
        } else if (mCurControlState == 10004) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/closeAirConditioning";
        } else if (mCurControlState == 10005) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/engineOn";
        } else if (mCurControlState == 10006) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/engineOff";
        } else if (mCurControlState == 10007) {
            // 10007 and 10008 share the openWindow and closeWindow endpoints with 10009 and 10010;
            // only windowType differs, AllExceptSunroof here and Sunroof there.
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/openWindow";
            requestValues.put("windowType", "AllExceptSunroof");
        } else if (mCurControlState == 10008) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/closeWindow";
            requestValues.put("windowType", "AllExceptSunroof");
        } else if (mCurControlState == 10033) {
            // 10033 and 10034 share the remoteAuth endpoint and differ only by executeType,
            // authStart or authClose.
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/remoteAuth";
            requestValues.put("executeType", "authStart");
        } else if (mCurControlState == 10034) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/remoteAuth";
            requestValues.put("executeType", "authClose");
        } else if (mCurControlState == 10009) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/openWindow";
            requestValues.put("windowType", "Sunroof");
        } else if (mCurControlState == 10010) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/closeWindow";
            requestValues.put("windowType", "Sunroof");
        } else if (mCurControlState == 10011) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/openTrunk";
        } else if (mCurControlState == 10012) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/closeTrunk";
        } else if (mCurControlState == 10013) {
            // The healthStatus path has no user id segment, unlike every other command here.
            requestUrl = "execute/" + vehicleVin + "/vehicleControl/healthStatus";
        } else if (mCurControlState == 10014) {
            // Only the URL is set for 10014 and 10015; their body is built after the chain, in the
            // seat branch.
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/openHeatingSeat";
        } else if (mCurControlState == 10030) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/honkBlink";
        } else if (mCurControlState == 10035) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/openCaptureControl";
        } else if (mCurControlState == 10015) {
            requestUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/closeHeatingSeat";

        } else if (mCurControlState == 10019) {
            // A map of Object values lets durationTime be serialized as a number instead of a
            // string; the early return skips the generic send at the end of the method.
            String requstUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/openOrderCarCharge";
            Map<String, Object> logicValues = new HashMap<>();
            logicValues.put("autherToken", token);
            logicValues.put("delayedTime", delayedTime);
            logicValues.put("durationTime", durationTime);
            sendExecuteRequest(requstUrl, CommonUtils.mapToJsonObject(logicValues));
            return;
        } else if (mCurControlState == 10016) {//终止预约
            String requstUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/closeCarCharge";
            Map<String, Object> logicValues = new HashMap<>();
            logicValues.put("autherToken", token);
            logicValues.put("tbChargeId", rechargeId);
            sendExecuteRequest(requstUrl, CommonUtils.mapToJsonObject(logicValues));
            return;
        } else if (mCurControlState == 10017) {
            // 10017 hits the same endpoint as 10019 but also sends tbChargeId, so the server can
            // tell an edit of an existing reservation from a new one.
            String requstUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/openOrderCarCharge";
            Map<String, Object> logicValues = new HashMap<>();
            logicValues.put("autherToken", token);
            logicValues.put("tbChargeId", rechargeId);
            logicValues.put("delayedTime", delayedTime);
            logicValues.put("durationTime", durationTime);
            sendExecuteRequest(requstUrl, CommonUtils.mapToJsonObject(logicValues));
            return;
        } else if (mCurControlState == 10018) {
            String requstUrl = "execute/" + userId + "/" + vehicleVin + "/vehicleControl/cancelOrderCarCharge";
            Map<String, Object> logicValues = new HashMap<>();
            logicValues.put("autherToken", token);
            logicValues.put("tbChargeId", rechargeId);
            sendExecuteRequest(requstUrl, CommonUtils.mapToJsonObject(logicValues));
            return;
        }

        // Heated-seat body: 10014 sends selection_mode "1" with operation_mode "0", 10015 the
        // reverse, both wrapped under heatedSeatAll next to the token.
        if (mCurControlState == 10014 || mCurControlState == 10015) {
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("autherToken", token);
            SeatDomain mControlHeatedSeat = new SeatDomain();
            if (mCurControlState == 10014) {
                mControlHeatedSeat.setSelection_mode("1");
                mControlHeatedSeat.setOperation_mode("0");
            } else {
                mControlHeatedSeat.setSelection_mode("0");
                mControlHeatedSeat.setOperation_mode("1");
            }
            requestParams.put("heatedSeatAll", mControlHeatedSeat);
            sendExecuteRequest(requestUrl, CommonUtils.mapToJsonObject(requestParams));
        } else {
            sendExecuteRequest(requestUrl, CommonUtils.mapToJson(requestValues));
        }

    }

    /**
     * Step two: posts an already-serialized JSON body to Urls.WEB_ULR plus the relative path and
     * sets progress to 60%. It is public, so a caller can send a prepared command directly, but
     * the result handling still relies on the views and state set for the current control.
     */
    public void sendExecuteRequest(String requestUrl, String requestValues) {
        try {
            Map<String, String> logMap = new HashMap<>();
            logMap.put("步骤", "2-调用控制接口");
            logMap.put("UserId", PrefHelper.getUserId(getInstance()));
            logMap.put("Vin", PrefHelper.getVehicleVin(getInstance()));
            logMap.put("url", requestUrl);
        } catch (Exception e) {
        }
        DLog.e("requestValues====" + requestValues);
        mStateView.setText("车辆连接成功，指令发送中...");
        setProgressValueToView(60);
        String url = Urls.WEB_ULR + requestUrl;
        StringEntity entity;
        try {
            entity = new StringEntity(requestValues, HTTP.UTF_8);
            SirunHttpClient.post(SirunAppAplication.this, url, entity, "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            handleExecuteResultString(new String(responseString));
                        }

                        @Override
                        public void onFailure(Throwable error, String responseString) {
                            controlFailurePrompt();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
            controlFailurePrompt();
        }
    }

    /**
     * A result of 1 moves progress to 70%. srresult "-1" counts as failure; otherwise
     * executeResult true starts status polling with the returned customerServiceId and a retry
     * budget of 2. For a non-1 result, codes 10019 and 10035 show the server's srresult text and
     * all others show the generic message.
     */
    private void handleExecuteResultString(String responseString) {
        DLog.e("xqmm：" + responseString);
        JSONObject responseJson = (JSONObject) JSON.parse(responseString);
        int result = (int) responseJson.get("result");
        if (result == 1) {
            mStateView.setText("车辆已接受，正执行操作...");
            setProgressValueToView(70);
            String srresult = responseJson.getString("srresult");
            if ("-1".equals(srresult)) {
                controlFailurePrompt();
            } else {
                JSONObject showJson = (JSONObject) JSON.parse(srresult);
                if (showJson.getBoolean("executeResult")) {
                    sendExecuteResultRequest(showJson.getString("customerServiceId"), 2);
                } else {
                    controlFailurePrompt();
                }
            }
        } else {
            if (mCurControlState == 10019 || mCurControlState == 10035) {
                controlFailurePrompt(responseJson.getString("srresult"));
            } else {
                controlFailurePrompt();
            }
        }
    }

    /**
     * Step three: asks execute/{userId}/{vin}/controlstatus/{customerServiceId} for the outcome of
     * the command. number is the remaining retry budget, which the handler decrements on each
     * "still running" reply.
     */
    private void sendExecuteResultRequest(final String customerServiceId, final int number) {

        try {
            Map<String, String> logMap = new HashMap<>();
            logMap.put("步骤", "3-读取执行结果");
            logMap.put("UserId", PrefHelper.getUserId(getInstance()));
            logMap.put("Vin", PrefHelper.getVehicleVin(getInstance()));
        } catch (Exception e) {
        }
        // The camera command 10035 shows its own waiting text; all others show the generic
        // accepted message.
        if (mCurControlState == 10035) {
            mStateView.setText("正在打开摄像头，请耐心等待...");
        } else {
            mStateView.setText("车辆已接受，正执行操作...");
        }
        String requestUrl = "execute/" + PrefHelper.getUserId(getInstance()) + "/" + PrefHelper.getVehicleVin(getInstance()) + "/controlstatus/" + customerServiceId;
        SirunHttpClient.post(requestUrl,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        handleExecuteResultResultString(new String(responseString), customerServiceId, number);
                    }

                    @Override
                    public void onFailure(Throwable error, String responseString) {
                        controlFailurePrompt();
                    }
                });
    }

    /**
     * Reads the integer code in srresult. Trace with the initial budget 2: code 0 sets 80% and
     * retries with 1 after 8 s; code 0 again retries with 0; a third 0 gives number - 1 == -1 and
     * fails. That is at most three queries about 16 s apart in total.
     */
    private void handleExecuteResultResultString(String responseString, String customerServiceId, int number) {
        DLog.e("xqm:" + responseString);
        JSONObject responseJson = (JSONObject) JSON.parse(responseString);
        int result = (int) responseJson.get("result");
        if (result == 1) {
            // 1：执行成功；0：执行中，稍后重新查询；3：车窗防夹未学习；其他：执行失败
            int executeResult = responseJson.getIntValue("srresult");
            String errMsg = responseJson.getString("errMsg");

            if (executeResult == 1) {
                // Marks success so the next vehicle-status response repeats the success display
                // once and clears the flag.
                mIsControlSuccess = true;
                setProgressValueToView(100);
                setResultToView();
                // After engine-off (10006) the vehicle status is refreshed 10 s later through the
                // shared Handler, with no dialog.
                if (mCurControlState == 10006) {
                    mHandler.postDelayed(() -> sendVehicleStatusRequest(null), 10000);
                }
            } else if (executeResult == 0) {
                if (number - 1 != -1) {
                    setProgressValueToView(80);
                    mHandler.postDelayed(() -> sendExecuteResultRequest(customerServiceId, number - 1), 8000);
                } else {
                    controlFailurePrompt();
                }
            } else if (executeResult == 3) {
                // Setting the flag before the prompt makes the prompt show the window text instead
                // of errMsg, and the prompt then clears the flag.
                mIsStatus3 = true;
                controlFailurePrompt(errMsg);
            } else {
                controlFailurePrompt(errMsg);
            }
        } else {
            controlFailurePrompt();
        }
    }

    /**
     * Ends a control without server text: picks the window text or the generic failure, clears
     * mIsStatus3, then sets 100% and shows the confirm button so the user can dismiss the dialog.
     */
    private void controlFailurePrompt() {
        if (mIsStatus3) {
            mStateView.setText("车窗防仿夹未学习");
        } else {
            mStateView.setText("控制失败");
        }
        mIsStatus3 = false;
        setProgressValueToView(100);
        mBarSureView.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the no-argument prompt, but shows the server text when it is non-empty; the window
     * flag still takes priority over it.
     */
    private void controlFailurePrompt(String errorString) {
        if (mIsStatus3) {
            mStateView.setText("车窗防仿夹未学习");
        } else {
            if (TextUtils.isEmpty(errorString)) {
                mStateView.setText("控制失败");
            } else {
                mStateView.setText(errorString);
            }
        }
        mIsStatus3 = false;
        setProgressValueToView(100);
        mBarSureView.setVisibility(View.VISIBLE);
    }

    /**
     * For 10019 it finishes the reservation screens, sets mFlagSuccess and posts a sticky EventBus
     * event, so a subscriber that registers later still receives it; the state text is not changed
     * in that case. Other codes show the success text, and 10035 also notifies the photo listener
     * if one is set.
     */
    private void setResultToView() {
        if (mCurControlState == 10019) {
            finshchargeActivity();
            setmFlagSuccess(true);
            AwLog.d("预约充电, success");
            EventBus.getDefault().postSticky(new RxShowReChargeSuccessDialogType());
        } else {
            mStateView.setText("操作成功");
            if (mCurControlState == 10035) {
                if (onTakePhotoListener != null) {
                    onTakePhotoListener.onTakePhotoSucceed();
                }
            }
        }
    }

    /**
     * value is a percentage from 0 to 100 shown in both the label and the bar; reaching 100 also
     * reveals the confirm button, for both success and failure.
     */
    private void setProgressValueToView(int value) {
        mBarPercentView.setText(value + "%");
        mBarView.setProgress(value);
        if (value == 100) {
            mBarSureView.setVisibility(View.VISIBLE);
        }
    }


    public boolean ismIsA12() {
        return mIsA12;
    }

    public void setmIsA12(boolean mIsA12) {
        this.mIsA12 = mIsA12;
    }

    /**
     * 获取车辆信息
     */
    public void sendVehicleStatusRequest(final Dialog loadingDialog) {
        if (currentActivity != null && currentActivity.getClass().getName().equals(LoginActivity.class.getName())) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Request headers are added to the shared client before each status request, because the
        // polling loop can run after a login changed the stored credentials.
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), this);
        String requestUrl = "vehicles/" + PrefHelper.getUserId(this) + "/" + PrefHelper.getVehicleVin(this) + "/status";
        SirunHttpClient.post(requestUrl,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                            AwToastUtil.showShort("刷新成功！");
                        }
                        handleVehicleStatusResultString(new String(responseString));
                    }

                    @Override
                    public void onFailure(Throwable error, String responseString) {
                        // If a control had just succeeded and views are registered, a failed
                        // status refresh turns the display into the failure prompt and clears the
                        // success flag.
                        if (mStateView != null && mIsControlSuccess) {
                            controlFailurePrompt();
                            mIsControlSuccess = false;
                        }
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                        }
                    }
                });
    }

    /**
     * A non-empty vehicleStatus is parsed into mVehicleStatusDomain, and then the listener is
     * notified and the object is posted on EventBus without the sticky flag. After a control
     * success, the first status response repeats the success display at 100% and clears the flag;
     * a non-1 result shows the failure prompt instead.
     */
    private void handleVehicleStatusResultString(String responseString) {
        DLog.e(responseString);
        JSONObject responseJson = (JSONObject) JSON.parse(responseString);
        int result = (int) responseJson.get("result");
        if (result == 1) {
            JSONObject showJson = (JSONObject) JSON.parse(responseJson.getString("srresult"));
            String tempData = showJson.getString("vehicleStatus");
            if (!TextUtils.isEmpty(tempData)) {
                mVehicleStatusDomain = JSONObject.parseObject(tempData, VehicleStatusDomain.class);
                if (mListener != null) {
                    mListener.notificationDataChange();
                }
                EventBus.getDefault().post(mVehicleStatusDomain);
            }
            if (mStateView != null && mIsControlSuccess) {
                setProgressValueToView(100);
                setResultToView();
                mIsControlSuccess = false;
            }
        } else {
            if (mStateView != null && mIsControlSuccess) {
                controlFailurePrompt();
                mIsControlSuccess = false;
            }
        }
    }

    /**
     * 拍照
     */
    public interface OnTakePhotoListener {

        void onTakePhotoSucceed();
    }

    /**
     * Holds one listener; setResultToView calls it only when a 10035 command succeeds.
     */
    public void setOnTakePhotoListener(OnTakePhotoListener onTakePhotoListener) {
        this.onTakePhotoListener = onTakePhotoListener;

    }

    /**
     * 发送POI到车辆
     */

    public void sendPOIRequest(final Dialog loadingDialog, String name, String phone, String address, String latitude, String longitude) {
        loadingDialog.show();
        Map<String, String> logicValues = new HashMap<>();
        logicValues.put("name", name);
        logicValues.put("address", address);
        if (TextUtils.isEmpty(phone)) {
            logicValues.put("phone", "12345678901");
        } else {
            logicValues.put("phone", phone);
        }
        logicValues.put("latitude", latitude);
        logicValues.put("longitude", longitude);
        String userId = PrefHelper.getUserId(this);
        String vin = PrefHelper.getVehicleVin(this);
        String requestUrl = Urls.WEB_ULR + "vehicles/" + userId + "/" + vin + "/SendToCar";
        String requestValues = CommonUtils.mapToJson(logicValues);
        StringEntity entity;
        try {
            entity = new StringEntity(requestValues, HTTP.UTF_8);
            SirunHttpClient.post(this, requestUrl, entity, "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            handlePOIResultString(new String(responseString), loadingDialog);
                        }

                        @Override
                        public void onFailure(Throwable error, String responseString) {
                            loadingDialog.cancel();

                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }

    }

    /**
     * Cancels the dialog before parsing so it closes whatever the reply contains; result 1 gives
     * the success toast and anything else the failure toast.
     */
    private void handlePOIResultString(String responseString, Dialog loadingDialog) {
        loadingDialog.cancel();
        DLog.e(responseString);
        JSONObject responseJson = (JSONObject) JSON.parse(responseString);
        int result = (int) responseJson.get("result");
        if (result == 1) {
            AwToastUtil.showShort("发送成功");
        } else {
            AwToastUtil.showShort("发送失败");
        }
    }

    /**
     * 获取车主信息
     */
    public void getUserInfoRequest() {
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), this);
        String requestUrl = "user/" + PrefHelper.getUserId(this) + "/info";
        SirunHttpClient.post(requestUrl,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        handleUserInfoResultString(new String(responseString));
                    }

                    @Override
                    public void onFailure(Throwable error, String responseString) {
                    }
                });
    }

    /**
     * Parses srresult's user and vehicle objects, caches them in memory, and writes the user id
     * and VIN back to preferences so later request URLs use the server's values; the user listener
     * is notified last.
     */
    private void handleUserInfoResultString(String responseString) {
        DLog.e(responseString);
        JSONObject responseJson = (JSONObject) JSON.parse(responseString);
        int result = (int) responseJson.get("result");
        if (result == 1) {
            JSONObject showJson = (JSONObject) JSON.parse(responseJson.getString("srresult"));
            UserInfo info = JSONObject.parseObject(showJson.getString("user"), UserInfo.class);
            getInstance().setmUserInfo(info);
            UserVehicleInfo vehicleInfo = JSONObject.parseObject(showJson.getString("vehicle"), UserVehicleInfo.class);
            getInstance().setmVehicleInfo(vehicleInfo);
            PrefHelper.setUserId(this, info.getUserId());
            PrefHelper.setVehicleVin(this, vehicleInfo.getVin());
            if (mUserListener != null) {
                mUserListener.notificationUserInfo();
            }
        }
    }

    /**
     * 获取行驶轨迹
     */
    public void sendTripDataRequest(final Dialog mLoadingDialog) {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
        Date currentDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String stopTime = df.format(currentDate);
        String currentTime = CommonUtils.getCurrentLongTime();
        String startTime = CommonUtils.getPaddingDatesBeforeCurrent(currentTime, -30);

        String userId = PrefHelper.getUserId(this);
        String vin = PrefHelper.getVehicleVin(this);
        String requestUrl = Urls.WEB_ULR + "vehicles/" + userId + "/" + vin + "/trips";
        String requestValues;
        Map<String, String> logicValues = new HashMap<>();
        logicValues.put("startTime", startTime);
        logicValues.put("stopTime", stopTime);
        Log.e("xqm", startTime + " , " + stopTime);
        requestValues = CommonUtils.mapToJson(logicValues);
        StringEntity entity;
        try {
            entity = new StringEntity(requestValues, HTTP.UTF_8);

            SirunHttpClient.post(SirunAppAplication.this, requestUrl, entity, "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            if (mLoadingDialog != null) {
                                mLoadingDialog.cancel();
                            }
                            handleDriverDataResultString(new String(responseString));
                        }

                        @Override
                        public void onFailure(Throwable error, String responseString) {
                            if (mLoadingDialog != null) {
                                mLoadingDialog.cancel();
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }

    }

    /**
     * Trips are stored only when srresult parses and its serviceStatus status equals "OK"; the
     * trip listener is then called without a null check, so it must be registered before this
     * reply arrives.
     */
    private void handleDriverDataResultString(String responseString) {
        DLog.e(responseString);
        JSONObject responseJson = (JSONObject) JSON.parse(responseString);
        int result = (int) responseJson.get("result");
        if (result == 1) {
            String srresult = responseJson.getString("srresult");
            if (!TextUtils.isEmpty(srresult)) {
                DriverTripDomain3 domains = JSON.parseObject(srresult, DriverTripDomain3.class);
                if (domains != null) {
                    String status = domains.getServiceStatus().getStatus();
                    if (!TextUtils.isEmpty(status)) {
                        if (status.equals("OK")) {
                            mTripDomains = domains.getList();
                            mTripListener.notificationTripInfo();
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取爱车位置
     */
    public void sendCarPositionRequest() {
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), this);
        String requestUrl = "vehicles/" + PrefHelper.getUserId(this) + "/" + PrefHelper.getVehicleVin(this) + "/position";
        SirunHttpClient.post(requestUrl,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        handleCarPositionRestltString(new String(responseString));
                    }

                    @Override
                    public void onFailure(Throwable error, String responseString) {
                    }
                });
    }

    private void handleCarPositionRestltString(String responseString) {
        DLog.e(responseString);
        JSONObject responseJson = (JSONObject) JSON.parse(responseString);
        int result = (int) responseJson.get("result");
        if (result == 1) {
            CarPositionDomain positionDomain = JSONObject.parseObject(responseJson.getString("srresult"), CarPositionDomain.class);
            if (mCarPositionListener != null) {
                mCarPositionListener.notificationCarPositon(positionDomain);
            }
        }
    }

    /**
     * 获取ubi驾驶行程里程
     */
    public void sendDrivingDataRequest(String deviceId, String vin) {
        Date currentDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String endDate = df.format(currentDate);
        String currentTime = CommonUtils.getCurrentLongTime();
        String startDate = CommonUtils.getUBIPaddingDatesBeforeCurrent(currentTime, -30);
        startDate = startDate.replace("-", "");
        endDate = endDate.replace("-", "");
        String header = "{\"RequestType\":\"I4110\",\"terminalType\":\"android\"," +
                "\"applicationId\":\"YOUR_APPLICATION_ID\",\"terminalId\":\"" + deviceId + "\"}";
        SirunHttpClient.getClient().addHeader("header", header);
        String requestValue;
        String requestBody = "{\"vin\":\"" + vin + "\",\"startDate\":\"" + startDate + "\", \"endDate\":\"" + endDate + "\"}";
        requestValue = "{\"body\":" + requestBody + "}";
        RequestParams requestParams = new RequestParams();
        requestParams.put("paraminfo", requestValue);
        // The MD5 of the salted body is only written to the log; it is not added to the request.
        DLog.e(Md5Utils.getMD5String("YOUR_MD5_SALT" + requestValue) + "----" + requestValue);

        SirunHttpClient.postUrl("http://203.0.113.10:8090/ioc", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handleRrivingDataResultString(new String(responseString));
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
            }
        });
    }

    /**
     * This service signals success with resultcode "0000" and nests its data as a JSON string in
     * response; tripItem is parsed as an array, and the UBI listener is called without a null
     * check.
     */
    private void handleRrivingDataResultString(String responseString) {
        DLog.e(responseString);
        JSONObject responseJson = (JSONObject) JSON.parse(responseString);
        String resultcode = responseJson.getString("resultcode");
        if (resultcode.equals("0000")) {
            JSONObject showJson = (JSONObject) JSON.parse(responseJson.getString("response"));
            String tripItem = showJson.getString("tripItem");
            if (!TextUtils.isEmpty(tripItem)) {
                mUbiTripDomains = JSON.parseArray(tripItem, UBITripDomain.class);
                mUBITripListener.notificationUBITrip();
            }
        }
    }

    /**
     * 发送device token信息
     */
    public void sendDeviceTokenRequest(String device, String vin) {
        String header = "{\"RequestType\":\"I4111\",\"terminalType\":\"android\"," +
                "\"applicationId\":\"YOUR_APPLICATION_ID\",\"terminalId\":\"" + device + "\"}";
        SirunHttpClient.getClient().addHeader("header", header);
        String requestBody = "{\"vin\":\"" + vin + "\",\"deviceToken\":\"" + getInstance().getmDeviceToken() + "\", \"terminalType\":\"android\"}";
        String requestValue = "{\"body\":" + requestBody + "}";
        RequestParams requestParams = new RequestParams();
        requestParams.put("paraminfo", requestValue);
        SirunHttpClient.postUrl("http://203.0.113.10:8090/ioc", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handleDeviceTokenResultString(new String(responseString));
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
            }
        });
    }

    /**
     * Only resultcode "0000" marks the token as sent; other replies leave the flag unchanged, so
     * callers can retry.
     */
    private void handleDeviceTokenResultString(String responseString) {
        DLog.e("send deviceToken" + responseString);
        JSONObject responseJson = (JSONObject) JSON.parse(responseString);
        String resultcode = responseJson.getString("resultcode");
        if (resultcode.equals("0000")) {
            mIsSendDeviceToken = true;
        }
    }

    /**
     * 检测版本信息
     */
    public void sendAppVersionRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection huc = null;
                try {
                    String versionUrl = "https://app-updates.example/android/version.json?version="
                            + AwVersionUtil.getVersionName(SirunAppAplication.getInstance()) + "&phone="
                            + SirunAppAplication.getInstance().getmUserInfo().getPhoneNum() + "&vin=" + SirunAppAplication.getInstance().getmVehicleInfo().getVin();
                    AwLog.d("getVersion url: " + versionUrl);
                    URL url = new URL(versionUrl);
                    huc = (HttpURLConnection) url.openConnection();
                    huc.setRequestMethod("GET");
                    huc.setReadTimeout(10000);
                    huc.setConnectTimeout(10000);
                    huc.setDoInput(true);
                    huc.addRequestProperty("Connection", "Keep-Alive");
                    int responseCode = huc.getResponseCode();
                    Log.d("TAG", "sendAppVersionRequest getResponseCode: " + responseCode);
                    if (responseCode == 200) {
                        InputStream is = huc.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Copies the body in chunks of up to 1024 bytes until read returns -1; the
                        // input stream is closed in finally even when a read throws.
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        try {
                            while ((len = is.read(buffer)) != -1) {
                                bos.write(buffer, 0, len);
                            }
                        } finally {
                            is.close();
                        }
                        bos.close();
                        // Decodes with the platform default charset, which is UTF-8 on Android.
                        String result = new String(bos.toByteArray());
                        Log.d("TAG", "sendAppVersionRequest msg : " + result);
                        VersionDomain versionDomain = JSONObject.parseObject(result, VersionDomain.class);
                        if (mVersionListener != null) {
                            mVersionListener.notificationDataChange(versionDomain);
                        }
                    } else if (mVersionListener != null) {
                        mVersionListener.notificationDataChange(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AwLog.d("getVersion e: " + e.getMessage());
                    if (mVersionListener != null) {
                        mVersionListener.notificationDataChange(null);
                    }
                } finally {
                    // Disconnects in finally so the connection is released on success, on a
                    // non-200 code and on exceptions alike.
                    if (huc != null) {
                        huc.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Parses the server's result/srresult envelope into VersionDomain and notifies the version
     * listener without a null check; sendAppVersionRequest parses its reply directly instead of
     * going through here.
     */
    private void handleAppVersionRestltString(String responseString) {
        DLog.e(responseString);
        JSONObject responseJson = (JSONObject) JSON.parse(responseString);
        int result = (int) responseJson.get("result");
        if (result == 1) {
            String srresult = responseJson.getString("srresult");
            if (!TextUtils.isEmpty(srresult)) {
                VersionDomain versionDomain = JSONObject.parseObject(srresult, VersionDomain.class);
                mVersionListener.notificationDataChange(versionDomain);
            }
        }
    }


    /**
     * 设置数据变化，通知更新
     */
    public interface NotificationVehicleListener {
        void notificationDataChange();
    }

    public interface NotificationUserInfoListener {
        void notificationUserInfo();
    }

    public interface NotificationTripInfoListener {
        void notificationTripInfo();
    }

    public interface NotificationCarPositionListener {
        void notificationCarPositon(CarPositionDomain domain);
    }

    public interface NotificationUBITripListener {
        void notificationUBITrip();
    }

    /**
     * 检查版本升级，界面交互
     */
    public interface NotificationVersionListener {
        void notificationDataChange(VersionDomain versionDomain);

        void showCheckUpdateLoading();

        void dismissCheckUpdateLoading();
    }

    /**
     * Pass null to detach a listener; the handlers check for null before calling this one.
     */
    public void setNotificationVehicleListener(NotificationVehicleListener listener) {
        this.mListener = listener;
    }

    public void setNotificationUserInofListener(NotificationUserInfoListener listener) {
        this.mUserListener = listener;
    }

    public void setNotificationTripInofListener(NotificationTripInfoListener listener) {
        this.mTripListener = listener;
    }

    public void setNotificationCarPositionListener(NotificationCarPositionListener listener) {
        this.mCarPositionListener = listener;
    }

    public void setNotificationUBITripListener(NotificationUBITripListener listener) {
        this.mUBITripListener = listener;
    }

    public void setNotificationVersionListener(NotificationVersionListener listener) {
        this.mVersionListener = listener;
    }

    public double getmCurControlConfig() {
        return mCurControlConfig;
    }

    public void setmCurControlConfig(double mCurControlConfig) {
        this.mCurControlConfig = mCurControlConfig;
    }

    public static SirunAppAplication getInstance() {
        return mInstance;
    }

    /**
     * Loads lazily: the first call parses the JSON held in preferences, or creates an empty
     * UserVehicleInfo when nothing is stored. The setter replaces only the in-memory copy and does
     * not write to preferences.
     */
    public UserVehicleInfo getmVehicleInfo() {
        if (mVehicleInfo == null) {
            if (!DataUtil.isEmpty(PrefHelper.getUserVehicleInfo(this))) {
                mVehicleInfo = JSONObject.parseObject(PrefHelper.getUserVehicleInfo(this), UserVehicleInfo.class);
            } else {
                mVehicleInfo = new UserVehicleInfo();
            }
        }
        return mVehicleInfo;
    }

    public void setmVehicleInfo(UserVehicleInfo mVehicleInfo) {
        this.mVehicleInfo = mVehicleInfo;
    }

    /**
     * Same lazy pattern as getmVehicleInfo: the first call parses the stored user JSON, or falls
     * back to an empty UserInfo.
     */
    public UserInfo getmUserInfo() {
        if (mUserInfo == null) {
            if (!DataUtil.isEmpty(PrefHelper.getUserInfo(this))) {
                mUserInfo = JSONObject.parseObject(PrefHelper.getUserInfo(this), UserInfo.class);
            } else {
                mUserInfo = new UserInfo();
            }
        }
        return mUserInfo;
    }

    public void setmUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    /** The vehicle status last received from the server, or null before the first one (callers then request it). */
    public VehicleStatusDomain getmVehicleStatusDomain() {
        return mVehicleStatusDomain;
    }

    public TreeMap<Integer, RailCycleDomain> getmCycleDomans() {
        return mCycleDomans;
    }

    public void setmCycleDomans(TreeMap<Integer, RailCycleDomain> mCycleDomans) {
        this.mCycleDomans = mCycleDomans;
    }

    public String getmDeviceToken() {
        return mDeviceToken;
    }

    public void setmDeviceToken(String mDeviceToken) {
        this.mDeviceToken = mDeviceToken;
    }

    /**
     * Push token supplied by setmDeviceToken and embedded in the body of sendDeviceTokenRequest.
     */
    private String mDeviceToken;

    public List<DriverTripDomain> getmTripDomains() {
        return mTripDomains;
    }

    public List<UBITripDomain> getmUbiTripDomains() {
        return mUbiTripDomains;
    }

    public boolean ismIsSendDeviceToken() {
        return mIsSendDeviceToken;
    }

    public boolean ismIsGesture() {
        return mIsGesture;
    }

    public void setmIsGesture(boolean mIsGesture) {
        this.mIsGesture = mIsGesture;
    }

    private boolean mIsGesture;

    public String getmAreaString() {
        return mAreaString;
    }

    public void setmAreaString(String mAreaString) {
        this.mAreaString = mAreaString;
    }

    public String getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(String mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(String mLongitude) {
        this.mLongitude = mLongitude;
    }

    private String mAreaString;
    private String mLatitude;
    private String mLongitude;

    public List<VehicleServiceDomain> getmAllServiceDomains() {
        return mAllServiceDomains;
    }

    public void setmAllServiceDomains(List<VehicleServiceDomain> mAllServiceDomains) {
        this.mAllServiceDomains = mAllServiceDomains;
    }

    /**
     * Becomes true only after a "0000" reply to sendDeviceTokenRequest and is never reset in this
     * class.
     */
    private boolean mIsSendDeviceToken;
    private UserVehicleInfo mVehicleInfo;

    private UserInfo mUserInfo;


    /**
     * When the system font scale changes away from 1, getResources runs before the superclass call
     * so the reset to default font scale is applied first.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Pins the app to the default font scale. If the user picked 1.3, for example, the current
     * Configuration reports 1.3, and it is replaced by a default one where setToDefaults sets
     * fontScale to 1.0. The replacement is a fresh default object, not a copy with only the font
     * changed.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    public Dialog mDialog;

    /**
     * mInstance is set first so getInstance works in everything that follows, including the
     * polling runnable started below. Then come the activity tracking callbacks, image loader
     * setup, the status-polling loop and the crash handlers.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // 解决9.0系统API警告问题
        disableAPIDialog();
        ZXingLibrary.initDisplayOpinion(this);
        // The callbacks keep currentActivity up to date on start and remove each destroyed
        // activity from both tracking lists, so finshAllActivity and finshchargeActivity never
        // finish an already destroyed screen.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                AwLog.d("===> onActivityStarted: " + activity.getClass().getName());
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivityRechargr.remove(activity);
                mActivityList.remove(activity);
            }
        });


        initImageLoader(getApplicationContext());
        startLoopLogout();
        //AwCrash初始化
        AwCrashUtil.getInstance().setDebugMode(false).setMainCrashHandler((Thread t, Throwable e) -> {
            AwLog.d("AwCrash主线程异常, " + e.toString());
        }).setUncaughtCrashHandler((Thread t, Throwable e) -> {
            AwLog.d("AwCrash子线程异常, " + e.toString());
        }).register(this);
    }

    /**
     * Configures the global ImageLoader: thread priority NORM_PRIORITY - 2, which is 5 - 2 = 3;
     * one in-memory size per image; MD5-named disk cache files; a disk cache of 50 * 1024 * 1024 =
     * 52,428,800 bytes; and LIFO order, so the newest requests load first.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        // Specify the name generator of cache files that should be used in disc cache:
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // Sets disk cache size in bytes.
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 解决9.0系统API警告问题
     */
    private void disableAPIDialog() {
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses one Toast: the first call creates it with the message, and later calls replace the
     * text and duration. When RomUtil.check matches the given ROM name, the replaced text gets a
     * fixed prefix.
     */
    private void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            if (RomUtil.check("MIUI")) {
                toast.setText("大运智联：" + msg);
            } else {
                toast.setText(msg);
            }
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }


    //蓝牙车辆状态
    public CarStateNew getBleCarStatus() {
        return mBleCarStatus;
    }

    public void setBleCarStatus(CarStateNew bleCarStatus) {
        this.mBleCarStatus = bleCarStatus;
    }

    /**
     * Public field that can also be set directly, bypassing setBleCarStatus.
     */
    public CarStateNew mBleCarStatus;


    /**
     * Created while the application object is constructed on the main thread, so it posts to the
     * main looper. It is shared by the polling loop, the control retries and the engine-off
     * refresh.
     */
    private Handler mHandler = new Handler();

    /**
     * The first poll runs 3 s after this call; each call schedules another self-repeating chain,
     * so calling it twice doubles the request rate.
     */
    public void startLoopLogout() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(mJudgeLogoutRunnable, 3000);
    }

    /**
     * removeCallbacksAndMessages(null) clears everything pending on the shared Handler, including
     * a pending control-status retry or the engine-off refresh, not only the polling loop.
     */
    public void stopLoogLogout() {
        if (mHandler == null) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);

    }


    /**
     * Polls while both the stored user id and VIN are non-empty: it requests the vehicle status
     * and reschedules itself every 3 s. Once either is empty, the chain stops, and startLoopLogout
     * must be called again to resume.
     */
    private Runnable mJudgeLogoutRunnable = new Runnable() {
        @Override
        public void run() {
            AwLog.d("mJudgeLogoutRunnable getUserId: " + PrefHelper.getUserId(SirunAppAplication.getInstance()));
            if (!DataUtil.isEmpty(PrefHelper.getUserId(SirunAppAplication.getInstance()))
                    && !DataUtil.isEmpty(PrefHelper.getVehicleVin(SirunAppAplication.getInstance()))) {
                AwLog.d("mJudgeLogoutRunnable getUserId2: " + PrefHelper.getUserId(SirunAppAplication.getInstance()));
                sendVehicleStatusRequest(null);
                mHandler.postDelayed(mJudgeLogoutRunnable, 3000);
            }
        }
    };


}
