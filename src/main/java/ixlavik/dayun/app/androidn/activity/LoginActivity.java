/*
 * Runs the password login screen: the user types an 11-character phone number and a password, and
 * the screen checks network and privacy consent before posting a JSON login request. A successful
 * reply is parsed with fastjson, and the user and vehicle objects are stored both on the
 * SirunAppAplication singleton and in PrefHelper preferences. Only then does managerIntent open
 * HomeManagerActivity and finish this screen. The remember-password and privacy-consent checkboxes
 * persist through PrefHelper, and the two use separate icon states. A "register_close" broadcast
 * finishes the screen, and a "logout" extra of 0 shows a signed-in-elsewhere notice.
 * EasyPermissions callbacks for the phone-state permission feed back into checkData.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.domian.VehicleServiceDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.module.ble.util.BleUtil;
import ixlavik.dayun.app.androidn.utils.ActivityManager;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.DataUtil;
import ixlavik.dayun.app.androidn.utils.LoginUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends BaseActivity implements
        EasyPermissions.PermissionCallbacks{
    private static final int APP_PERMISSION = 1000;
    private static final String TAG = "LoginActivity";

    /** 忘记密码 **/
    private TextView     mForgetView;
    /** 注册 **/
    private TextView     mRegisterView;
    /** 登录 **/
    private TextView     mLoginView;
    /** 记住密码layout **/
    private LinearLayout mRememberLayout;
    /**
     * Both image views switch between ic_login_remember and ic_login_remember_focus. mRememberView
     * shows the remember-password flag, and mIvPrivacyCheck shows the stored privacy consent.
     */
    private ImageView    mRememberView, mIvPrivacyCheck;
    private TextView         mTvPrivacy, mTvAgreement;
    private EditText     mUserText;
    private EditText     mPassText;

    /**
     * In-memory copy of the stored remember flag; it is loaded in initData and written back after
     * each toggle in handleRememberClick.
     */
    private boolean mIsRemember = false;

    /**
     * Logout notice dialog, kept so showLogoutDialog can refuse to stack a second one while this
     * one is showing.
     */
    private Dialog mDialog;
    /**
     * Permission-denied dialog; the OK listener built in onPermissionsDenied cancels it through
     * this field.
     */
    private Dialog mDialogPermission;

    /** 用户名 **/
    private String mNameString;
    /** 密码 **/
    private String mPassString;
    /**
     * Gate for requestReadPhoneInfoPermision: a granted permission leads to checkData there only
     * while this is true. It is cleared on resume, on denial and after that use.
     */
    private boolean isClickLoginBtn=false;

    /**
     * Finishes this screen when the "register_close" broadcast arrives; it is registered in
     * initView and must be unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginActivity.this.finish();
        }
    };


    @Override
    public void initWidget() {
        // The layout must be set before initView, because the view lookups there would otherwise
        // find nothing.
        setContentView(R.layout.sirun_login);
        initView();
    }

    private void initView() {

        // mActivity is the context later passed to DialogUtil and BleUtil, so it must point at
        // this screen.
        mActivity = this;
        mUserText = (EditText) findViewById(R.id.login_user_text);
        mPassText = (EditText) findViewById(R.id.login_pass_text);
        mRememberLayout = (LinearLayout) findViewById(R.id.login_remember_layout);
        mForgetView = (TextView) findViewById(R.id.login_forget_view);
        mRegisterView = (TextView) findViewById(R.id.login_register_view);
        mLoginView = (TextView) findViewById(R.id.login_button_layout);
        mRememberView = (ImageView) findViewById(R.id.login_rember_view);

        // 隐私政策
        mIvPrivacyCheck = (ImageView) findViewById(R.id.iv_privacyCheck);
        mTvPrivacy = (TextView) findViewById(R.id.tv_privacy);
        mTvAgreement = (TextView) findViewById(R.id.tv_agreement);


        // All seven clickable views share this activity as their listener; widgetClick tells them
        // apart by view id.
        mRememberLayout.setOnClickListener(this);
        mForgetView.setOnClickListener(this);
        mLoginView.setOnClickListener(this);
        mRegisterView.setOnClickListener(this);
        mTvPrivacy.setOnClickListener(this);
        mIvPrivacyCheck.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);

        // 注册广播
        IntentFilter filter = new IntentFilter();
        // LoginIntoActivity listens for the same action string, so one broadcast closes both
        // screens.
        filter.addAction("register_close");
        this.registerReceiver(receiver, filter);

        // initData sets icons and text on the views found above, so it must run after the lookups.
        initData();
    }

    private void initData() {
        // Resets one shared flag on SirunAppAplication and one on LoginUtil every time the login
        // screen is built.
        SirunAppAplication.isLimitNetRequest = false;
        LoginUtil.isClickReLogin = true;
        // 初始化是否记住了密码
        mIsRemember = PrefHelper.getIsRemember(this);
        if (mIsRemember) {
            mRememberView.setBackgroundResource(R.mipmap.ic_login_remember_focus);
            String phoneNum = PrefHelper.getPhoneNum(this);
            // Only an 11-character saved number is prefilled, matching the length rule in
            // widgetClick. For example, a saved 10-character value leaves both fields empty even
            // with remember on.
            if (phoneNum != null && phoneNum.length() == 11) {
                mUserText.setText(phoneNum);
                mPassText.setText(PrefHelper.getUserPass(this));
            }else {
                mUserText.setText("");
                mPassText.setText("");
            }
        } else {
            mRememberView.setBackgroundResource(R.mipmap.ic_login_remember);
        }
        // A missing extra reads as -1 and skips this. A value of 0 finishes every other activity
        // and shows the signed-in-elsewhere notice.
        if(getIntent().getIntExtra("logout",-1)==0){
            ActivityManager.getInstance().finishOtherAllActivity(this);
            showLogoutDialog();
        }
        // 隐私政策
        if (PrefHelper.getIsAgreePrivacy()){
            mIvPrivacyCheck.setBackgroundResource(R.mipmap.ic_login_remember_focus);
        }else{
            mIvPrivacyCheck.setBackgroundResource(R.mipmap.ic_login_remember);
        }
    }

    /**
     * 是否同意隐私政策
     */
    private void handleAgreePrivacyClick() {
        // Flips the stored consent and the icon together. checkData reads the stored value, not
        // the icon, so the two agree only because both are changed here.
        if (PrefHelper.getIsAgreePrivacy()) {
            PrefHelper.setIsAgreePrivacy(false);
            mIvPrivacyCheck.setBackgroundResource(R.mipmap.ic_login_remember);
        } else {
            PrefHelper.setIsAgreePrivacy(true);
            mIvPrivacyCheck.setBackgroundResource(R.mipmap.ic_login_remember_focus);
        }
    }

    /**
     * 记住密码
     */
    private void handleRememberClick() {
        // Toggles the flag and the icon; the value is persisted once after the branch, so both
        // paths save.
        if (!mIsRemember) {
            mIsRemember = true;
            mRememberView.setBackgroundResource(R.mipmap.ic_login_remember_focus);
        } else {
            mIsRemember = false;
            mRememberView.setBackgroundResource(R.mipmap.ic_login_remember);
        }
        PrefHelper.setIsRemember(this, mIsRemember);
    }

    private void forgetIntent() {
        Intent intent = new Intent(this, ForgetPassActivity.class);
        startActivity(intent);
    }

    private void registerIntent() {
        Intent intent = new Intent(this, Register1Activity.class);
        startActivity(intent);
    }

    /**
     * Clears the logout flag and asks for an auth-status refresh on the application before opening
     * HomeManagerActivity. It then finishes, so Back does not return to the login screen.
     */
    private void managerIntent() {
        //重新刷新首页界面
        SirunAppAplication.isLogoutNotify = false;
        SirunAppAplication.isNeedRefreshAuthStatus = true;
        Intent intent = new Intent(this, HomeManagerActivity.class);
        startActivity(intent);
        finish();
    }

    /*** 跳转隐私政策*/
    private void privacyIntent() {
        // The only difference from agreementIntent is the "type" extra handed to
        // CommonWebActivity.
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("type", "TAG_PRIVACY");
        startActivity(intent);
    }
    /*** 跳转协议*/
    private void agreementIntent() {
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("type", "TAG_AGREEMENT");
        startActivity(intent);
    }


    /**
     * Network is checked first and consent second, and only when both pass is the request sent.
     * Without a connection, the consent state is never looked at.
     */
    private void checkData() {
        if (CommonUtils.isNetworkConnection()) {
            if (PrefHelper.getIsAgreePrivacy()) {
                sendLoginRequest();
            }else{
                DialogUtil.showCommonDialog(mActivity, "请先阅读隐私政策及用户协议并勾选同意才可使用APP");
            }
        } else {
            showMsg(R.string.network_error);
        }
    }


    /**
     * Lets the user in without a server reply only when the cached user id is non-empty and its
     * phone equals the typed name. The cached vehicle must also have a VIN and report BLE support.
     * Otherwise, an empty error message opens the offline-login dialog and a non-empty one is
     * passed to showMsg.
     */
    private void toOfflineLogin(String errorMesage) {
        UserInfo info = SirunAppAplication.getInstance().getmUserInfo();
        UserVehicleInfo carInfo = SirunAppAplication.getInstance().getmVehicleInfo();
        if (!DataUtil.isEmpty(info.getUserId()) && info.getPhoneNum().equals(mNameString) &&
                !DataUtil.isEmpty(carInfo.getVin()) && carInfo.isCarSupportBle()) {
            managerIntent();
        } else {
            if (DataUtil.isEmpty(errorMesage)) {
                BleUtil.showOfflineLoginDialog(mActivity);
            } else {
                showMsg(errorMesage);
            }
        }
    }

    /*** 登录请求*/
    private void sendLoginRequest() {
        // This loading dialog is cancelled either in onFailure or at the start of
        // handleLoginResultString.
        getmLoadingDialog().show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", mNameString);
        params.put("passWord", mPassString);
        params.put("deviceType", "1");
        params.put("phoneUUID", PrefHelper.getUUID());
        // The StringEntity constructor with a charset declares UnsupportedEncodingException; that
        // case is only logged.
        try {
            SirunHttpClient.post(this, Urls.WEB_ULR + "user/login",
                    new StringEntity(CommonUtils.mapToJson(params), "UTF-8"), "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            super.onSuccess(statusCode, headers, response);
                            // Any exception from parsing the reply, such as a missing "result" key
                            // or a wrong type, is caught here and turned into the generic retry
                            // message.
                            try {
                                handleLoginResultString(response);
                            }catch(Exception e){
                                e.printStackTrace();
                                showMsg("登录失败，请重试");
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // A transport failure only cancels the loading dialog; no message is
                            // shown on this path.
                            getmLoadingDialog().cancel();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }

    }

    /**
     * 登录请求返回结果
     *
     * @param json
     */
    private void handleLoginResultString(String json) {
        // The dialog is cancelled before any parsing, so every outcome below leaves it closed,
        // even a thrown exception.
        getmLoadingDialog().cancel();

        JSONObject jo = (JSONObject)JSON.parse(json);
        Object tempResult = jo.get("result");
        // "result" must parse as an Integer. For example, {"result":1} continues and {"result":0}
        // shows the retry message. A missing or non-integer value throws, which the caller in
        // onSuccess catches.
        if (((Integer)tempResult).intValue() == 1) {
            // 请求成功
            String strObject2String = jo.getString("srresult");
            JSONObject jsonObject = (JSONObject)JSON.parse(strObject2String);
            // The token is saved before loginResult is checked, so a reply with loginResult false
            // still replaces the stored token.
            PrefHelper.setTokenId(this, jsonObject.getString("token"));

            if (jsonObject.getBoolean("loginResult")) {
                // The user and vehicle are kept twice: as raw JSON strings in preferences and as
                // parsed objects on the application.
                String strUser = jsonObject.getString("user");
                // 保存用户
                UserInfo userInfo = JSONObject.parseObject(strUser,
                        UserInfo.class);
                SirunAppAplication.getInstance().setmUserInfo(userInfo);
                // 保存车辆信息
                String strVehicle = jsonObject.getString("vehicle");
                UserVehicleInfo vehicleInfo = JSONObject.parseObject(strVehicle, UserVehicleInfo.class);
                SirunAppAplication.getInstance().setmVehicleInfo(vehicleInfo);

                // 保存用户信息
                PrefHelper.setUserInfo(this, strUser);
                PrefHelper.setUserVehicleInfo(this, strVehicle);

                // The fields are also copied into separate preference entries, including the
                // password taken from the server's user object rather than the typed one.
                PrefHelper.setUserId(this, userInfo.getUserId());
                PrefHelper.setVehicleVin(this, vehicleInfo.getVin());
                PrefHelper.setUserName(this, userInfo.getUserName());
                PrefHelper.setTrueName(this, userInfo.getTrueName());
                PrefHelper.setVehiclePin(this, userInfo.getPin());
                PrefHelper.setSimId(this, vehicleInfo.getSimId());
                PrefHelper.setUserPass(this, userInfo.getPassWord());
                PrefHelper.setFule(this, vehicleInfo.getFuel());
                PrefHelper.setPhoneNum(this, userInfo.getPhoneNum());
                PrefHelper.setCarType(vehicleInfo.getModelCode());
                PrefHelper.setSupportBleCar(vehicleInfo.isCarSupportBle());
                // A reply without checkCode stores an empty string, so a value from an earlier
                // session does not carry over.
                if (jsonObject.containsKey("checkCode")) {
                    PrefHelper.setCheckCode(jsonObject.getString("checkCode"));
                } else {
                    PrefHelper.setCheckCode("");
                }
                // The only path in this handler that leaves the screen; every other branch stays
                // put and shows a message.
                managerIntent();
            } else {
                // The server's failure reason is shown as it arrives.
                String failure = jsonObject.getString("failureReason");
                showMsg(failure);
            }

        } else {
            showMsg("登录失败，请重试");
        }
    }

    /*** 获取Vin码相关服务*/
    private void sendGetServiceRequest() {
        // Headers are added to the shared client first. The path is built from the stored user id
        // and VIN, so the call only makes sense after handleLoginResultString has saved them.
        AddRequestHeader.addHeader(SirunHttpClient.getClient(), this);
        SirunHttpClient.post("vehicles/" + PrefHelper.getUserId(this) + "/" + PrefHelper.getVehicleVin(this) + "/service",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        handleServiceRestltString(new String(response));
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        showMsg("登录失败，请重试");
                    }
                });
    }

    /**
     * 处理获取服务结果
     *
     * @param json
     */
    private void handleServiceRestltString(String json) {
        DLog.e(json);
        // Uses the same result/srresult envelope as login, but srresult, then "data", then
        // "serviceList" are each nested JSON strings. An empty level at any depth shows the retry
        // message and returns without navigating.
        JSONObject jo = (JSONObject)JSON.parse(json);
        Object tempResult = jo.get("result");
        if (((Integer) tempResult).intValue() == 1) {
            // 请求成功，判断是否有A12权限
            String srresult = jo.getString("srresult");
            if (!TextUtils.isEmpty(srresult)) {
                JSONObject jsonObject = (JSONObject)JSON.parse(srresult);
                String data = jsonObject.getString("data");
                if (!TextUtils.isEmpty(data)) {
                    // 解析data数据
                    JSONObject jsonObjectData = (JSONObject) JSON.parse(data);
                    String serviceList = jsonObjectData.getString("serviceList");
                    if (!TextUtils.isEmpty(serviceList)) {
                        // 判断权限
                        List<VehicleServiceDomain> data_s = JSONArray.parseArray(serviceList, VehicleServiceDomain.class);
                        // The scan stops at the first entry with config code 10002 and selected
                        // value 1. For example, [{10001,1},{10002,0}] gives false and [{10002,1}]
                        // gives true; the result goes to setmIsA12.
                        boolean isAvailable = false;
                        for(int i = 0;i<data_s.size();i++){
                            VehicleServiceDomain service = data_s.get(i);
                            if (service.getServiceConfigCode() == 10002 && service.getServiceSelected() == 1) {
                                // A12权限
                                isAvailable = true;
                                break;
                            }
                        }
                        SirunAppAplication.getInstance().setmIsA12(isAvailable);
                    } else {
                        showMsg("登录失败，请重试");
                        return;
                    }
                } else {
                    showMsg("登录失败，请重试");
                    return;
                }
            } else {
                showMsg("登录失败，请重试");
                return;
            }

            // Reached only after serviceList was parsed, and whether or not a matching entry was
            // found.
            managerIntent();
        } else {
            showMsg("登录失败，请重试");
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.login_remember_layout:

                handleRememberClick();
                break;
            case R.id.iv_privacyCheck:

                handleAgreePrivacyClick();
                break;
            case R.id.tv_privacy:

                privacyIntent();
                break;

            case R.id.tv_agreement:

                agreementIntent();
                break;

            case R.id.login_button_layout:

                // The field values are copied into members so that sendLoginRequest and
                // toOfflineLogin later use the same name and password.
                mNameString = mUserText.getText().toString();
                mPassString = mPassText.getText().toString();
                if (TextUtils.isEmpty(mNameString)) {
                    showMsg("请输入手机号");
                    return;
                } else {
                    // Only the length is checked: "1380013800" (10 characters) is rejected, while
                    // any 11 characters pass, digits or not.
                    if (mNameString.length() != 11) {
                        showMsg("请输入正确的手机号");
                        return;
                    }
                }
                if (TextUtils.isEmpty(mPassString)) {
                    showMsg("请输入密码");
                    return;
                }
                // Validation has passed here; network and consent are still checked inside
                // checkData.
                checkData();
                break;
            case R.id.login_forget_view:
                forgetIntent();
                break;
            case R.id.login_register_view:
                registerIntent();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册广播接收者
        this.unregisterReceiver(receiver);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Points mActivity back at this screen after returning from another activity, and clears
        // the permission gate.
        mActivity = this;
        isClickLoginBtn=false;

    }

    @Override
    public void onPause() {
        super.onPause();

    }
    private void showLogoutDialog() {
        // Returns early so a second notice is not stacked over a visible one.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.sirun_dialog, null);
            LinearLayout dialog_layout = (LinearLayout) dialogLayout.findViewById(R.id.dialog_layout);
            TextView cancel = (TextView) dialogLayout.findViewById(R.id.dialog_content);
            TextView ok = (TextView) dialogLayout.findViewById(R.id.dialog_sure);
            TextView cancle = (TextView) dialogLayout.findViewById(R.id.dialog_cancle);
            View vInterval = dialogLayout.findViewById(R.id.vInterval);
            // The cancel button and its divider are hidden, leaving OK as the only way out, since
            // the dialog is not cancelable. The view held in cancel is the content text.
            cancle.setVisibility(View.GONE);
            vInterval.setVisibility(View.GONE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                }
            });
            cancel.setText("当前账号已经在其他设备登录，当前客户端退出登录");
            mDialog = new Dialog(this, R.style.finger_dialog);
            mDialog.setCancelable(false);
            mDialog.setContentView(dialog_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EasyPermissions calls this method again once the APP_PERMISSION request is fully granted.
     */
    @AfterPermissionGranted(APP_PERMISSION)
    private void requestReadPhoneInfoPermision() {
        String[] perms = {"android.permission.READ_PHONE_STATE"};
        // When the permission is already held, checkData runs only if isClickLoginBtn is set. The
        // flag is then cleared so a later re-invocation does not resend.
        if (EasyPermissions.hasPermissions(this, perms)) {
            //具有权限
            if (isClickLoginBtn){
                checkData();
                isClickLoginBtn=false;

            }

        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "为了保证应用功能正常，需要允许APP获取设备信息权限", APP_PERMISSION, perms);
        }
    }

    /**
     * Calls checkData on any grant, without looking at requestCode or isClickLoginBtn.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //用户同意后执行该方法
        checkData();

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        isClickLoginBtn=false;

        // Only APP_PERMISSION denials show the dialog. Its OK button still calls checkData, so
        // login goes ahead without the permission.
        if (requestCode == APP_PERMISSION) {
            showPermissionDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialogPermission != null) {
                        mDialogPermission.cancel();

                        checkData();
                    }
                }
            });
        }

    }

    /**
     * Builds the same single-button layout as showLogoutDialog with a caller-supplied OK listener.
     * Each call creates a new Dialog and replaces mDialogPermission.
     */
    private void showPermissionDialog(View.OnClickListener listener) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.sirun_dialog, null);
        LinearLayout dialog_layout = (LinearLayout) dialogLayout.findViewById(R.id.dialog_layout);
        TextView cancel = (TextView) dialogLayout.findViewById(R.id.dialog_content);
        TextView ok = (TextView) dialogLayout.findViewById(R.id.dialog_sure);
        TextView cancle = (TextView) dialogLayout.findViewById(R.id.dialog_cancle);
        View vInterval = dialogLayout.findViewById(R.id.vInterval);
        cancle.setVisibility(View.GONE);
        vInterval.setVisibility(View.GONE);
        ok.setOnClickListener(listener);
        cancel.setText("您未开启获取设备信息权限，将会影响部分功能正常使用");
        mDialogPermission = new Dialog(this, R.style.finger_dialog);
        mDialogPermission.setCancelable(false);
        mDialogPermission.setContentView(dialog_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mDialogPermission.show();
    }


}
