/*
 * Resets a forgotten password in three server steps: request an SMS code for an 11-digit phone
 * number, check that code, then submit the new password. The confirm button starts the code check,
 * and only a successful check (srresult "0") leads on to local password validation and the change
 * request, so one tap drives the whole chain. The code button starts a 60-second countdown that
 * keeps it unclickable; it is enabled again when the countdown ends, when the request fails, or
 * when the server reports the SMS was not sent. Each response handler closes the loading dialog,
 * parses the JSON body and treats an integer "result" of 1 as success.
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
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class ForgetPassActivity extends BaseActivity {

    private View mBarView;
    private LinearLayout mBackLayout;
    private TextView mTitleView, mVerfiyView, mSureView, mCustomerView;
    private EditText mPhoneText, mVerfiyText, mPassText, mPass2Text;
    private String mPhoneString;
    /**
     * Holds only the latest countdown; onDestroy cancels it so that tick callbacks stop touching
     * this activity's views once it is destroyed.
     */
    private MyCountTime mCountTime;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountTime != null) {
            mCountTime.cancel();
        }
    }

    @Override
    public void initWidget() {
        setContentView(R.layout.sirun_forget_pass);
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

        mBackLayout.setOnClickListener(this);
        mVerfiyView.setOnClickListener(this);
        mSureView.setOnClickListener(this);
        mCustomerView.setOnClickListener(this);

        initData();
    }

    private void initData() {
        mTitleView.setText("忘记密码");
        mCustomerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * 校验手机号是否已经注册
     */
    private void checkPhoneRegister() {
        String phoneString = mPhoneText.getText().toString();
        if (CommonUtils.isNetworkConnection()) {
            getmLoadingDialog().show();
            // The phone number goes into the request path. A failed request only closes the dialog
            // and shows no message.
            SirunHttpClient.post("user/isexist/phone/" + phoneString, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    handleCheckRegisterResult(new String(content));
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

    /**
     * 校验手机号是否存在
     *
     * @param content
     */
    private void handleCheckRegisterResult(String content) {
        getmLoadingDialog().cancel();
        DLog.e(content);
        JSONObject object = (JSONObject) JSON.parse(content);
        int result = (int) object.get("result");
        if (result == 1) {
            int srresult = (int) object.get("srresult");
        } else {
            showMsg("该用户不存在！");
        }
    }

    /**
     * Checks the input in order: not empty, exactly 11 characters, then network available. Each
     * failure shows its own message and sends nothing.
     */
    private void getVerification() {
        mPhoneString = mPhoneText.getText().toString();
        if (!TextUtils.isEmpty(mPhoneString)) {
            if (mPhoneString.length() == 11) {
                if (CommonUtils.isNetworkConnection()) {
                    getmLoadingDialog().show();
                    mVerfiyView.setClickable(false);
                    // 60000 ms in total with 1000 ms ticks, so the button counts down one second
                    // at a time. The countdown starts before the request goes out, which keeps the
                    // button blocked while waiting for the response.
                    final MyCountTime myCount = new MyCountTime(60000, 1000);
                    mCountTime = myCount;
                    myCount.start();
                    SirunHttpClient.post("user/sms/verifycode/forgot/" + mPhoneString,
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    getmLoadingDialog().cancel();
                                    // Cancels this call's own timer (myCount) and restores the
                                    // button label and clickability straight away.
                                    myCount.cancel();
                                    mVerfiyView.setText("获取验证码");
                                    mVerfiyView.setClickable(true);
                                    showMsg("获取验证码失败，请重试");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String content) {
                                    handleVerificationResultString(new String(content));
                                }
                            });
                } else {
                    showMsg("请检查当前网络是否可用");
                }

            } else {
                showMsg("请输入正确的手机号");
            }
        } else {
            showMsg("手机号不能为空");
        }
    }

    class MyCountTime extends CountDownTimer {
        @Override
        public void onFinish() {
            mVerfiyView.setText("获取验证码");
            mVerfiyView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates; with 45300 ms left this gives 45, shown as "45秒".
            long second = millisUntilFinished / 1000;
            mVerfiyView.setText(second + "秒");
        }

        public MyCountTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
    }

    private void handleVerificationResultString(String content) {
        getmLoadingDialog().cancel();
        DLog.e(content);
        JSONObject object = (JSONObject) JSON.parse(content);
        int result = (int) object.get("result");
        if (result == 1) {
            // srresult holds a JSON string, which is parsed a second time to read smsVerifyResult
            // and failureReason.
            String resultString = object.getString("srresult");
            JSONObject vObject = (JSONObject) JSON.parse(resultString);
            boolean smsResult = vObject.getBoolean("smsVerifyResult");
            if (smsResult) {
                showMsg("发送验证码成功");
            } else {
                // The server declined to send the SMS, so the countdown is stopped and the button
                // restored at once, and the server's own failureReason is shown.
                if (mCountTime != null) {
                    mCountTime.cancel();
                }
                mVerfiyView.setText("获取验证码");
                mVerfiyView.setClickable(true);
                showMsg(vObject.getString("failureReason"));
            }
        } else {
            showMsg("发送验证码失败，请重试");
        }
    }

    /**
     * Reads the phone field again here, so mPhoneString, which is also used for the password
     * request, holds whatever is typed at this moment.
     */
    private void checkCodeRequest() {
        String verifyString = mVerfiyText.getText().toString();
        mPhoneString = mPhoneText.getText().toString();
        if (TextUtils.isEmpty(mPhoneString)) {
            showMsg("请输入手机号");
        } else if (TextUtils.isEmpty(verifyString)) {
            showMsg("请输入验证码");
        } else if (CommonUtils.isNetworkConnection()) {
            getmLoadingDialog().show();
            SirunHttpClient.post(
                    "user/sms/verifyVerification/" + mPhoneString + "/" + verifyString,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            handleCheckCodeResultString(new String(content));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            getmLoadingDialog().cancel();
                            showMsg("验证码校验失败，请重试");
                        }
                    });
        } else {
            showMsg(R.string.network_error);
        }
    }

    private void handleCheckCodeResultString(String content) {
        getmLoadingDialog().cancel();
        DLog.e(content);
        JSONObject object = (JSONObject) JSON.parse(content);
        int result = (int) object.get("result");
        if (result == 1) {
            String srResult = object.getString("srresult");
            // srresult is compared as a string: "0" means verified, "1" means a wrong code, and
            // any other value is reported as an expired code.
            if (srResult.equals("0")) // 验证成功
            {
                checkData();
            } else {
                if (srResult.equals("1")) {
                    showMsg("验证码错误");
                } else {
                    showMsg("验证码过期");
                }
            }
        } else {
            showMsg("验证码校验失败，请重试");
        }
    }

    /**
     * Both entries must be non-empty, between 6 and 12 characters long, and equal. Only the length
     * is checked: "abc12" (5 characters) is rejected, while "abc123" passes.
     */
    private void checkData() {
        String passString = mPassText.getText().toString();
        String pass2String = mPass2Text.getText().toString();
        if (TextUtils.isEmpty(passString)) {
            showMsg("新密码不能为空");
        } else if (passString.length() < 6 || passString.length() > 12) {
            showMsg("请输入6-12位数字或者字母不包含特殊字符");
        } else if (TextUtils.isEmpty(pass2String)) {
            showMsg("确认密码不能为空");
        } else if (pass2String.length() < 6 || pass2String.length() > 12) {
            showMsg("请输入6-12位数字或者字母不包含特殊字符");
        } else if (!passString.equals(pass2String)) {
            showMsg("新密码和确认密码不一致");
        } else {
            if (CommonUtils.isNetworkConnection()) {
                sendModifyRequest(passString);
            } else {
                showMsg(R.string.network_error);
            }
        }
    }

    /**
     * Sends a JSON body with the single key "passWord" as UTF-8 to Urls.WEB_ULR plus the
     * forgetPassword path and mPhoneString. The loading dialog shown here is closed by the
     * response handlers.
     */
    private void sendModifyRequest(String passString) {
        getmLoadingDialog().show();
        Map<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("passWord", passString);
        try {
            StringEntity entity = new StringEntity(CommonUtils.mapToJson(mapParam), "UTF-8");
            SirunHttpClient.post(this, Urls.WEB_ULR + "user/forgetPassword/" + mPhoneString, entity,
                    "application/json;charset=utf-8", new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            handleModifyResultString(new String(content));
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

    /**
     * The parse sits inside a try block, so a malformed body or a missing field shows the server
     * parse error instead of crashing. The password change only counts as done when result is 1
     * and the boolean srresult is true, in which case the activity closes.
     */
    private void handleModifyResultString(String content) {
        getmLoadingDialog().cancel();
        DLog.e(content);
        try {
            JSONObject object = (JSONObject) JSON.parse(content);
            int result = (int) object.get("result");
            if (result == 1) {
                if (object.getBoolean("srresult")) {
                    showMsg("修改密码成功！");
                    finish();
                } else {
                    showMsg("修改密码失败，请重试！");
                }
            } else {
                showMsg("修改密码失败，请重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showServerJsonParseError();
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.forget_pass_customer_phone:
                CommonUtils.makeCall(this, "4001234567");
                break;
            case R.id.forget_pass_sure:
                checkCodeRequest();
                break;
            case R.id.forget_pass_verify_button:
                getVerification();
            default:
                break;
        }
    }

}
