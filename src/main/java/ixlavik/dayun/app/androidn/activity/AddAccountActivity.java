/*
 * Screen for adding an authorized account (type extra "1") or editing one (any other value, with a
 * userid extra) under the logged-in user and the stored vehicle VIN. First the user taps the code
 * button: getVerification disables it, starts a 60-second MyCountTime and asks the server to text
 * a code. Tapping confirm runs checkCodeRequest, whose handler calls checkData only if the server
 * accepts the code. checkData then validates the form locally and sends the add or update request.
 * Each handler treats a JSON result of 1 as success and reads details from srresult.
 */
package ixlavik.dayun.app.androidn.activity;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.CountDownTimer;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 新增/修改授权账号页面
 *
 */
public class AddAccountActivity extends BaseActivity {

    /**
     * This is the included action bar. Its back button and title are looked up inside it, not in
     * the whole layout.
     */
    private View mBarView;
    private TextView mTitleView;
    private LinearLayout mBackLayout;
    private EditText mPhoneText;
    private EditText mVerfiyText;
    private EditText mPassText;
    private EditText mPass2Text;
    private EditText et_power_name;
    private TextView mCustomerView;
    private TextView mVerfiyView;
    private TextView mSureView;
    /**
     * 1.新增，其他为修改
     */
    private String intentFlag;
    /**
     * 手机号
     */
    private String mPhoneString;
    /**
     * 账号id
     */
    private String userIdss;
    /**
     * 验证码倒计时
     */
    private MyCountTime mCountTime;

    @Override
    public void initWidget() {
        // The layout must be set before initView, because its findViewById lookups need the
        // inflated views.
        setContentView(R.layout.sirun_add_account);
        initView();
    }

    private void initView() {
        mBarView = findViewById(R.id.forget_pass_actionbar);
        mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);
        mPhoneText = (EditText) findViewById(R.id.forget_pass_phone_text);
        mVerfiyText = (EditText) findViewById(R.id.forget_pass_verify_text);
        mPassText = (EditText) findViewById(R.id.forget_pass_pass_text);
        mPass2Text = (EditText) findViewById(R.id.forget_pass_surepass_text);
        mCustomerView = (TextView) findViewById(R.id.forget_pass_customer_phone);
        mVerfiyView = (TextView) findViewById(R.id.forget_pass_verify_button);
        mSureView = (TextView) findViewById(R.id.forget_pass_sure);
        et_power_name = (EditText) findViewById(R.id.et_power_name);
        // This activity is the click listener for all four views, and widgetClick switches on
        // their ids.
        mBackLayout.setOnClickListener(this);
        mVerfiyView.setOnClickListener(this);
        mSureView.setOnClickListener(this);
        mCustomerView.setOnClickListener(this);
        // This must be read before initData, which picks add or edit mode from it.
        intentFlag = getIntent().getStringExtra("type");
        initData();
    }

    private void initData() {
        if (intentFlag == null) {
            // A null becomes empty so the equals calls here and in checkData cannot throw. A
            // missing extra therefore means edit mode.
            intentFlag = "";
        }
        if (intentFlag.equals("1")) {
            mTitleView.setText("新增授权");
        } else {
            mTitleView.setText("修改授权");
            // Only edit mode reads the account id. sendUpdateAccountRequest sends it as userId,
            // and it stays null when adding.
            userIdss = getIntent().getStringExtra("userid");
        }
        mCustomerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
    }

    /**
     * 检测手机是否注册
     */
    private void checkPhoneRegister() {
        String phone = mPhoneText.getText().toString();
        if (CommonUtils.isNetworkConnection()) {
            getmLoadingDialog().show();
            // The phone number goes into the request path. The loading dialog is closed by the
            // result handler or by onFailure, which shows no message.
            SirunHttpClient.post("user/isexist/phone/" + phone, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    handleCheckRegisterResult(new String(responseBody));
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    getmLoadingDialog().cancel();
                }
            });
        } else {
            showMsg(R.string.network_error);
        }
    }

    private void handleCheckRegisterResult(String string) {
        getmLoadingDialog().cancel();
        DLog.e(string);
        JSONObject object = (JSONObject) JSON.parse(string);
        // The result field must be present and an integer; otherwise the cast and unboxing throw.
        // The same holds in every handler below.
        if ((Integer) object.get("result") == 1) {
            int isexist = (Integer) object.get("srresult");
        } else {
            showMsg("该用户不存在！");
        }
    }

    private void getVerification() {
        mPhoneString = mPhoneText.getText().toString();
        if (!TextUtils.isEmpty(mPhoneString)) {
            // Only the length is checked, and it must be exactly 11 characters; the characters
            // themselves are not checked.
            if (mPhoneString.length() != 11) {
                showMsg("请输入正确的手机号");
            } else {
                if (CommonUtils.isNetworkConnection()) {
                    getmLoadingDialog().show();
                    // The button is disabled and the countdown started before the request goes
                    // out, so repeated taps cannot send more requests while it runs.
                    mVerfiyView.setClickable(false);
                    // The timer runs 60000 ms with a tick every 1000 ms. The final local lets
                    // onFailure cancel this exact timer, and the field lets the result handler and
                    // onDestroy reach it.
                    final MyCountTime myCount = new MyCountTime(60 * 1000, 1000);
                    mCountTime = myCount;
                    myCount.start();
                    SirunHttpClient.post("user/sms/verification/" + mPhoneString, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            handleVerificationResultString(new String(responseBody));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            getmLoadingDialog().cancel();
                            // A network failure restores the button at once instead of waiting out
                            // the countdown.
                            myCount.cancel();
                            mVerfiyView.setText("获取验证码");
                            mVerfiyView.setClickable(true);
                            showMsg("获取验证码失败，请重试");
                        }
                    });
                } else {
                    showMsg("请检查当前网络是否可用");
                }
            }
        } else {
            showMsg("手机号不能为空");
        }
    }

    private void handleVerificationResultString(String string) {
        getmLoadingDialog().cancel();
        DLog.e(string);
        JSONObject object = (JSONObject) JSON.parse(string);
        if ((Integer) object.get("result") == 1) {
            // srresult holds nested JSON text, which is parsed again to read smsVerifyResult and
            // failureReason.
            JSONObject result = (JSONObject) JSON.parse(object.getString("srresult"));
            if (result.getBoolean("smsVerifyResult")) {
                showMsg("发送验证码成功");
            } else {
                // The server refused to send the code, so the countdown stops and the button works
                // again.
                mCountTime.cancel();
                mVerfiyView.setText("获取验证码");
                mVerfiyView.setClickable(true);
                showMsg(result.getString("failureReason"));
            }
        } else {
            // In this branch the countdown keeps running, and the button stays disabled until
            // onFinish.
            showMsg("发送验证码失败，请重试");
        }
    }

    private void checkCodeRequest() {
        String verfiyCode = mVerfiyText.getText().toString();
        // The phone is re-read at confirm time. The number later sent in the add or update body is
        // what the field holds now, which may differ from the one the code went to.
        mPhoneString = mPhoneText.getText().toString();
        if (TextUtils.isEmpty(mPhoneString)) {
            showMsg("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(verfiyCode)) {
            showMsg("请输入验证码");
            return;
        }
        if (CommonUtils.isNetworkConnection()) {
            // Phone and code travel in the URL path, and no loading dialog is shown for this
            // check.
            SirunHttpClient.post("user/sms/verifyVerification/" + mPhoneString + "/" + verfiyCode, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    handleCheckCodeResultString(new String(responseBody));
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    showMsg("验证码校验失败，请重试");
                }
            });
        } else {
            showMsg(R.string.network_error);
        }
    }

    private void handleCheckCodeResultString(String string) {
        DLog.e(string);
        JSONObject object = (JSONObject) JSON.parse(string);
        if ((Integer) object.get("result") == 1) {
            String verfiy = object.getString("srresult");
            // An srresult of 0 means the code matched, so the local form check and save follow. 1
            // means a wrong code, and any other value is reported as expired.
            if (verfiy.equals("0")) {
                checkData();
            } else if (verfiy.equals("1")) {
                showMsg("验证码错误");
            } else {
                showMsg("验证码过期");
            }
        } else {
            showMsg("验证码校验失败，请重试");
        }
    }

    private void checkData() {
        String pass = mPassText.getText().toString();
        String surePass = mPass2Text.getText().toString();
        String name = et_power_name.getText().toString();
        // The checks run in this order and stop at the first failure: name, password,
        // confirmation, then equality.
        if (TextUtils.isEmpty(name)) {
            showMsg("授权名称不能为空");
            return;
        }
        // Only the length is enforced, from 3 to 10 characters: abc passes and ab fails. Character
        // content is not checked.
        if (name.length() < 3 || name.length() > 10) {
            showMsg("请输入3-10位数字或者字母不包含特殊字符的授权名称");
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            showMsg("新密码不能为空");
            return;
        }
        // The password must be 6 to 12 characters, and the confirmation below uses the same range.
        if (pass.length() < 6 || pass.length() > 12) {
            showMsg("请输入6-12位数字或者字母不包含特殊字符");
            return;
        }
        if (TextUtils.isEmpty(surePass)) {
            showMsg("确认密码不能为空");
            return;
        }
        if (surePass.length() < 6 || surePass.length() > 12) {
            showMsg("请输入6-12位数字或者字母不包含特殊字符");
            return;
        }
        if (!pass.equals(surePass)) {
            showMsg("新密码和确认密码不一致");
            return;
        }
        if (CommonUtils.isNetworkConnection()) {
            // Add mode is intentFlag 1; everything else, including a missing extra, goes to
            // update.
            if (intentFlag.equals("1")) {
                sendAddAccountRequest(pass, name);
            } else {
                sendUpdateAccountRequest(pass, name);
            }
        } else {
            showMsg(R.string.network_error);
        }
    }

    /**
     * 修改账号
     */
    private void sendUpdateAccountRequest(String surePass, String name) {
        getmLoadingDialog().show();
        String verfiyCode = mVerfiyText.getText().toString();
        String mVinString = PrefHelper.getVehicleVin(getApplicationContext());
        Map<String, String> map = new HashMap<String, String>();
        // userId is the edited account from the userid extra, while the URL uses the logged-in
        // user's id from preferences.
        map.put("userId", userIdss);
        map.put("authName", name);// 授权名称
        map.put("newUserName", mPhoneString);// 手机号
        map.put("passWord", surePass);// 密码
        // The code already checked in checkCodeRequest is sent again with the save.
        map.put("verifiCode", verfiyCode);// 验证码
        map.put("vin", mVinString);// vin
        String userIdString = PrefHelper.getUserId(getApplicationContext());
        StringEntity entity;
        try {
            // The map becomes a JSON body encoded as UTF-8, matching the declared content type.
            entity = new StringEntity(CommonUtils.mapToJson(map), "UTF-8");
            SirunHttpClient.post(this, Urls.WEB_ULR + "user/" + userIdString
                    + "/account/update", entity, "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            handleUpdateAccountResultString(new String(responseBody));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            showMsg("修改失败，请重试！");
                            getmLoadingDialog().cancel();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }
    }

    /**
     * 处理修改帐号返回结果
     */
    private void handleUpdateAccountResultString(String string) {
        getmLoadingDialog().cancel();
        DLog.e(string);
        JSONObject object = (JSONObject) JSON.parse(string);
        if ((Integer) object.get("result") == 1) {
            // An update succeeds only if result is 1 and srresult is true; only then does the
            // screen close.
            boolean result = object.getBoolean("srresult");
            if (result) {
                showMsg("修改成功！");
                finish();
            } else {
                showMsg("修改失败，请重试！");
            }
        } else {
            showMsg("修改失败，请重试！");
        }
    }

    /**
     * 添加账号
     */
    private void sendAddAccountRequest(String surePass, String name) {
        getmLoadingDialog().show();
        String verfiyCode = mVerfiyText.getText().toString();
        String mVinString = PrefHelper.getVehicleVin(getApplicationContext());
        Map<String, String> map = new HashMap<String, String>();
        map.put("authName", name);// 授权名称
        // Add mode sends the phone as userName, where update uses newUserName.
        map.put("userName", mPhoneString);// 手机号
        map.put("passWord", surePass);// 密码
        map.put("verifiCode", verfiyCode);// 验证码
        map.put("vin", mVinString);// vin
        String userIdString = PrefHelper.getUserId(getApplicationContext());
        StringEntity entity;
        try {
            entity = new StringEntity(CommonUtils.mapToJson(map), "UTF-8");
            SirunHttpClient.post(this, Urls.WEB_ULR + "user/" + userIdString
                            + "/account/add", entity,
                    "application/json;charset=utf-8", new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            handleaddAccountResultString(new String(responseBody));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            showMsg("新增失败，请重试！");
                            getmLoadingDialog().cancel();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
            // In this path an encoding failure also closes the dialog and tells the user.
            dismissLoading();
            showMsg("新增失败，请重试！");
        }
    }

    /**
     * 处理帐号添加返回结果
     */
    private void handleaddAccountResultString(String string) {
        getmLoadingDialog().cancel();
        DLog.e(string);
        JSONObject object = (JSONObject) JSON.parse(string);
        // The result field is read before srresult is checked, so both are required in every add
        // response.
        int ifSuccess = (Integer) object.get("result");
        // Here srresult is a message string, cast directly. The add succeeds only when it equals
        // the literal 成功; any other text is shown to the user as is, in both branches.
        String motionResultString = (String) object.get("srresult");
        if (ifSuccess == 1) {
            if (object.getString("srresult").equals("成功")) {
                showMsg("添加成功！");
                finish();
            } else {
                showMsg(motionResultString);
            }
        } else {
            showMsg(motionResultString);
        }
    }

    /**
     * Sends only a new password to the forgetPassword endpoint, keyed by the phone last read into
     * mPhoneString. handleModifyResultString closes the screen when srresult is true.
     */
    private void sendModifyRequest(String surePass) {
        getmLoadingDialog().show();

        Map<String, String> map = new HashMap<String, String>();
        map.put("passWord", surePass);
        StringEntity entity;
        try {
            entity = new StringEntity(CommonUtils.mapToJson(map), "UTF-8");
            SirunHttpClient.post(this, Urls.WEB_ULR + "user/forgetPassword/"
                    + mPhoneString, entity, "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            handleModifyResultString(new String(responseBody));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            showMsg("修改密码失败，请重试！");
                            getmLoadingDialog().cancel();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }
    }

    private void handleModifyResultString(String string) {
        getmLoadingDialog().cancel();
        DLog.e(string);
        JSONObject object = (JSONObject) JSON.parse(string);
        if ((Integer) object.get("result") == 1) {
            boolean result = object.getBoolean("srresult");
            if (result) {
                showMsg("修改密码成功！");
                finish();
            } else {
                showMsg("修改密码失败，请重试！");
            }
        } else {
            showMsg("修改密码失败，请重试！");
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.forget_pass_customer_phone:
                // 拨打电话
                String phone = "4000000000";
                // Dials the fixed hotline number shown in the underlined text.
                CommonUtils.makeCall(this, phone);
                break;
            case R.id.forget_pass_verify_button:
                getVerification();
                break;
            case R.id.forget_pass_sure:
                // Confirm does not save directly. It first verifies the code, and only an accepted
                // code leads to checkData and the save request.
                checkCodeRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops a running countdown so it no longer changes the button after the screen is
        // destroyed. The field is null if no code was ever requested.
        if (mCountTime != null) {
            mCountTime.cancel();
        }
        super.onDestroy();
    }

    /*
     * 定义一个倒计时的内部类
     */

    class MyCountTime extends CountDownTimer {
        public MyCountTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the time runs out, the label and clickability come back, ending the 60-second
            // lockout.
            mVerfiyView.setText("获取验证码");
            mVerfiyView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 45500 ms left shows as 45秒.
            long second = millisUntilFinished / 1000;
            mVerfiyView.setText(second + "秒");
        }

    }
}
