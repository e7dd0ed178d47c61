/*
 * Resets the user's vehicle PIN through three server calls, each gated by local checks. The PIN is
 * typed twice into two password widgets, and their enter-key callbacks store the strings in pinOne
 * and pinTwo. Requesting an SMS code needs both values to be non-empty and equal. The next button
 * then posts the phone and the typed code for checking, and only a "0" reply leads to
 * sendModifyRequest. That method rechecks the PINs, posts the new one and, on success, saves it
 * before finishing. An "add_vehicle_close" broadcast also closes the screen, and a 60-second
 * countdown locks the code button between requests.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.CountDownTimer;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.PasswordView;
import ixlavik.dayun.app.androidn.widget.PasswordViewTwo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * Implements both password listener interfaces so that both widgets report to this one activity;
 * the callbacks for the second widget carry the suffix "Two", which keeps the two inputs apart.
 */
public class UpdatePinActivity extends BaseActivity implements
        PasswordView.PasswordListener, PasswordViewTwo.PasswordListener {
    private LinearLayout mBackLayout;
    private TextView mNextView;
    private View mBarView;
    private TextView mTitleView;
    private EditText mPhoneText;
    private EditText mVerifyText;
    private TextView mVerifyView;
    private PasswordView passwordView;
    private PasswordViewTwo passwordView2;
    /**
     * Closes this screen on any broadcast that passes the filter built in initData. It is
     * registered there and unregistered in onDestroy, so those two calls must stay paired.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            UpdatePinActivity.this.finish();
        }

    };
    /**
     * Holds the last value that the first widget reported on its enter key. It is empty until
     * then, and it is the value sent as the new PIN.
     */
    private String pinOne = "";
    /**
     * Holds the confirmation value from the second widget. It is only compared with pinOne and is
     * never sent.
     */
    private String pinTwo = "";
    /**
     * Kept so that onDestroy can stop a countdown that is still running. Each code request
     * replaces it.
     */
    private MyCountTime mCountTime;

    @Override
    public void initWidget() {
        setContentView(R.layout.update_pin);
        initView();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                UpdatePinActivity.this.finish();
                break;
            case R.id.car_verify_button:
                // 获取验证码
                getVerification();
                break;
            case R.id.car_verify_next_view:
                // 下一步
                nextIntent();
                break;
        }
    }

    private void initView() {
        mBarView = findViewById(R.id.car_verify_actionbar);
        mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);

        mPhoneText = (EditText) findViewById(R.id.car_verify_phone_text);
        mVerifyText = (EditText) findViewById(R.id.car_verify_text);
        mVerifyView = (TextView) findViewById(R.id.car_verify_button);
        mNextView = (TextView) findViewById(R.id.car_verify_next_view);
        passwordView = (PasswordView) findViewById(R.id.passwordView);
        passwordView2 = (PasswordViewTwo) findViewById(R.id.passwordView2);
        passwordView.setPasswordListener(this);
        passwordView2.setPasswordListener(this);

        mBackLayout.setOnClickListener(this);
        mVerifyView.setOnClickListener(this);
        mNextView.setOnClickListener(this);

        // Both widgets get the same drawing mode, so the two entries look alike.
        passwordView.setMode(PasswordView.Mode.RECT);
        passwordView2.setMode(PasswordViewTwo.Mode.RECT);
        // Focuses the first PIN widget and keeps the soft keyboard visible, so typing can start
        // without a tap.
        showSoftInputFromWindow(passwordView);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInputFromInputMethod(passwordView.getWindowToken(), 0);

        // Must run after the lookups above, because initData writes to mTitleView and mPhoneText.
        initData();
    }

    private void initData() {
        mTitleView.setText("重置安全码");
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_vehicle_close");
        registerReceiver(receiver, filter);

        // The phone field is filled from the cached user info. Because nextIntent later reads the
        // field itself, an edited value is the one that gets checked.
        mPhoneText
                .setText(SirunAppAplication.getInstance().getmUserInfo().getPhoneNum());
    }

    /**
     * Runs its checks in this order: stored phone present, both PINs present and equal, phone
     * exactly 11 characters, network up. The first check that fails shows its message, and nothing
     * is sent. The phone used here comes from the user info, not from the text field.
     */
    private void getVerification() {
        String phone = SirunAppAplication.getInstance().getmUserInfo()
                .getPhoneNum();
        Log.e("xqm", "发送验证码手机号" + phone);
        if (!TextUtils.isEmpty(phone)) {
            if (!TextUtils.isEmpty(pinOne) && pinOne.equals(pinTwo)) {
                if (phone.length() != 11) {
                    showMsg("手机号错误");
                    return;
                }
                if (CommonUtils.isNetworkConnection()) {
                    // 显示加载界面
                    getmLoadingDialog().show();
                    // 修改验证码按钮的显示，并计时
                    mVerifyView.setClickable(false);
                    // Counts down 60000 ms in steps of 1000 ms. The button stays unclickable until
                    // onFinish runs or a failed request enables it again. A successful send leaves
                    // the countdown running.
                    final MyCountTime myCount = new MyCountTime(60000, 1000);
                    mCountTime = myCount;
                    myCount.start();

                    // 发送Http请求获取验证码
                    SirunHttpClient.post("user/sms/verification/" + phone,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String content) {
                                    handleVerificationResultString(new String(content));
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    getmLoadingDialog().cancel();
                                    // Cancelling the countdown means onFinish will not reset the
                                    // button, so the text and clickability are restored here by
                                    // hand.
                                    myCount.cancel();
                                    // 发送验证码失败
                                    mVerifyView.setText("获取验证码");
                                    mVerifyView.setClickable(true);
                                    showMsg("获取验证码失败，请重试");
                                }
                            });
                } else {
                    showMsg("请检查当前网络是否可用");
                }
            } else {
                showMsg("请检查两次输入pin码是否一致");
            }
        } else {
            showMsg("手机号需为当前车主手机号");
        }
    }

    /**
     * 倒计时类
     */
    class MyCountTime extends CountDownTimer {
        public MyCountTime(long milliseconds, long countDownInterval) {
            super(milliseconds, countDownInterval);
        }

        @Override
        public void onFinish() {
            mVerifyView.setText("获取验证码");
            mVerifyView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder: 59999 ms left gives 59, shown as "59秒".
            long time = millisUntilFinished / (long) 1000;
            mVerifyView.setText(time + "秒");
        }
    }

    /**
     * Expects an integer "result", where 1 means the call went through. In that case "srresult" is
     * itself a JSON string, and its boolean "smsVerifyResult" says whether the SMS was sent. The
     * cast assumes "result" is present and numeric.
     */
    private void handleVerificationResultString(String result) {
        // 取消界面加载
        getmLoadingDialog().cancel();
        DLog.e(result);
        JSONObject resultObject = (JSONObject) JSON.parse(result);
        int code = (Integer) resultObject.get("result");
        if (code == 1) {
            // 请求成功
            String srresult = resultObject.getString("srresult");
            JSONObject sresultJSO = (JSONObject) JSON.parse(srresult);
            boolean isSuccess = sresultJSO.getBoolean("smsVerifyResult");
            if (isSuccess) {
                showMsg("发送验证码成功");
            } else {
                showMsg("发送验证码失败");
            }
        } else {
            showMsg("发送验证码失败，请重试");
        }
    }

    @Override
    public void passwordChange(String password) {
        Log.e("xqm", "passwordChange");
    }

    @Override
    public void passwordComplete() {
        // 事件回调:输入完密码

        Log.e("xqm", "passwordComplete");
    }

    /**
     * Only the enter key updates pinOne; typing or completion alone leave it unchanged, so the
     * equality checks see the value only after enter is pressed. isComplete is only logged.
     */
    @Override
    public void keyEnterPress(String password, boolean isComplete) {
        Log.e("xqm", "isComplete = " + isComplete);
        pinOne = password;
    }

    @Override
    public void passwordChangeTwo(String password) {
    }

    @Override
    public void passwordCompleteTwo() {
    }

    /**
     * Mirrors keyEnterPress for the second widget and feeds pinTwo.
     */
    @Override
    public void keyEnterPressTwo(String password, boolean isComplete) {
        Log.e("xqm", "isCompleteTwo = " + isComplete);
        pinTwo = password;
    }

    /**
     * 校验验证码
     */
    private void nextIntent() {
        // Only emptiness is checked here; the server decides whether the code matches this phone.
        String phone = mPhoneText.getText().toString();
        String code = mVerifyText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showMsg("请输入手机号");
            return;
        } else if (TextUtils.isEmpty(code)) {
            showMsg("请输入验证码");
            return;
        }
        checkCodeRequest(phone, code);
    }

    private void checkCodeRequest(final String phone, String code) {
        if (CommonUtils.isNetworkConnection()) {
            getmLoadingDialog().show();
            // Phone and code go into the URL path unchanged.
            SirunHttpClient.post("user/sms/verifyVerification/" + phone + "/" + code,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            handleCheckCodeResultString(new String(content), phone);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            getmLoadingDialog().cancel();
                            // 校验验证码失败
                            showMsg("验证码校验失败，请重试");
                        }
                    });
        } else {
            showMsg(R.string.network_error);
        }
    }

    private void handleCheckCodeResultString(String result, final String phone) {
        // 取消加载界面
        getmLoadingDialog().cancel();
        DLog.e(result);
        JSONObject resultObject = (JSONObject) JSON.parse(result);
        // Uses the same "result" convention as the SMS request. Here, though, "srresult" is a
        // plain string, not nested JSON.
        int code = (Integer) resultObject.get("result");
        if (code == 1) {
            // 请求成功
            String srresult = resultObject.getString("srresult");
            // "0" means the code was accepted and "1" means a wrong code; anything else counts as
            // expired. For example, "2" shows 验证码过期.
            if (srresult.equals("0")) {
                // The loading dialog was cancelled above; sendModifyRequest shows it again only if
                // the PIN check passes.
                sendModifyRequest();
            } else if (srresult.equals("1")) {
                showMsg("验证码错误");
            } else {
                showMsg("验证码过期");
            }
        } else {
            showMsg("验证码校验失败，请重试");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (mCountTime != null) {
            mCountTime.cancel();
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

    /**
     * Makes the widget focusable by touch and by key, then takes focus. The window-level
     * always-visible soft input mode keeps the keyboard up.
     */
    private void showSoftInputFromWindow(PasswordView editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Posts {"pin": pinOne} as UTF-8 JSON to Urls.WEB_ULR + "user/" + userId + "/update". The user
     * id is read from preferences. Only pinOne is sent. It must be non-empty and match pinTwo at
     * the time of posting.
     */
    private void sendModifyRequest() {
        // Checked again because either PIN can change after the SMS code was requested.
        if (TextUtils.isEmpty(pinOne) || !pinOne.equals(pinTwo)) {
            showMsg("请检查两次输入pin码是否一致");
            return;
        }
        getmLoadingDialog().show();
        Map<String, String> resultParams = new HashMap<String, String>();
        resultParams.put("pin", pinOne + "");
        // The user id comes from preferences, not from the cached user info that supplied the
        // phone.
        String userId = PrefHelper.getUserId(UpdatePinActivity.this);
        try {
            SirunHttpClient.post(this, Urls.WEB_ULR + "user/"
                            + userId + "/update",
                    new StringEntity(CommonUtils.mapToJson(resultParams),
                            "UTF-8"), "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            handleModifyResultString(new String(content));
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            getmLoadingDialog().cancel();
                            showMsg("重置失败，请重试！");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // The StringEntity constructor declares this exception for the charset name; here it
            // is only logged, and no request is sent.
            DLog.e(e.toString());
        }
    }


    private void handleModifyResultString(String result) {
        // 取消加载界面
        getmLoadingDialog().cancel();
        DLog.e(result);
        JSONObject resultObject = (JSONObject) JSON.parse(result);
        // Success needs "result" equal to 1 and a boolean "srresult" that is true. Any other
        // combination shows the same retry message.
        int code = (Integer) resultObject.get("result");
        if (code == 1) {
            boolean srresult = (boolean) resultObject.getBoolean("srresult");
            if (srresult) {
                showMsg("重置成功");
                // 重置成功，更新pin码，finish当前界面
                SirunAppAplication.getInstance().getmUserInfo()
                        .setPin(pinOne);
                PrefHelper.setVehiclePin(this, pinOne);
                UpdatePinActivity.this.finish();
            } else {
                showMsg("重置失败，请重试！");
            }
        } else {
            showMsg("重置失败，请重试！");
        }
    }
}
