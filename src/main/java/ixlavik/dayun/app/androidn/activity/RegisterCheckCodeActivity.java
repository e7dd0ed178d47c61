/*
 * Shows the registration step where the user enters the SMS code for the phone number passed in
 * the intent. initData masks that number in a notice and starts a 60-second resend countdown right
 * away. The code typed into the PasswordView is kept in strPin by keyEnterPress. Tapping next
 * posts the phone and code to the server and, on an "0" srresult, opens Register2Activity with the
 * number. The verify button and the resend link call getVerification, which swaps in a fresh
 * MyCountTime and asks the server to send a new code, while MyCountTime and the isSendCode flag
 * together decide when resending is allowed.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.CountDownTimer;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.PasswordView;

import org.apache.http.Header;

public class RegisterCheckCodeActivity extends BaseActivity implements PasswordView.PasswordListener {
    private View mBarView;
    private LinearLayout mBackLayout;
    private TextView mTitleView;
    private EditText mPhoneText;
    private EditText mVerfiyText;
    private TextView mNextView;
    private ImageView mReadView;
    private TextView mProtocolView;
    private TextView mVerfiyView;
    /**
     * Number taken from the "phoneString" extra in initData; the send and check-code requests
     * build their URLs from it, not from the text in mPhoneText.
     */
    private String mPhoneString;
    private boolean mIsRead = false;

    /**
     * Closes this screen when the "register_close" broadcast arrives; it is registered in initData
     * only after a phone number was found, which is why onDestroy unregisters it under the same
     * condition.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    private MyCountTime myCount;
    private TextView mTxt_sendcode_alerdy;
    private PasswordView passwordView;
    private TextView mTxt_time_have;
    /**
     * Latest code from keyEnterPress; it stays null until the user presses enter in the
     * PasswordView, so nextIntent treats it as empty until then.
     */
    private String strPin;
    /**
     * True while a countdown is running: onTick sets it, onFinish clears it, and the resend link
     * ignores taps while it is true.
     */
    private boolean isSendCode = false;

    /**
     * Initialization layout controls
     */
    @Override
    public void initWidget() {
        setContentView(R.layout.sirun_register_check_code);

        mBarView = findViewById(R.id.register1_actionbar);
        mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);

        mVerfiyView = (TextView) findViewById(R.id.register1_verify_button);
        mNextView = (TextView) findViewById(R.id.register1_next_view);
        mPhoneText = (EditText) findViewById(R.id.register1_phone_text);
        mVerfiyText = (EditText) findViewById(R.id.register1_verify_text);
        mReadView = (ImageView) findViewById(R.id.register1_agree_view);
        mProtocolView = (TextView) findViewById(R.id.register1_protocol_view);
        mTxt_sendcode_alerdy = (TextView) findViewById(R.id.txt_sendcode_alerdy);
        passwordView = findViewById(R.id.passwordView);
        mTxt_time_have = (TextView) findViewById(R.id.txt_time_have);
        // This activity receives the code input events, and keyEnterPress is the only one of them
        // that stores anything.
        passwordView.setPasswordListener(this);

        mReadView.setOnClickListener(this);
        mVerfiyView.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mNextView.setOnClickListener(this);
        mProtocolView.setOnClickListener(this);
        mTxt_time_have.setOnClickListener(this);
        // Checks the typed number only when the field loses focus: empty gives one prompt and any
        // length other than 11 gives another, but nothing is blocked.
        mPhoneText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String phoneString = mPhoneText.getText().toString();
                    if (TextUtils.isEmpty(phoneString)) {
                        showMsg("请输入手机号");
                    } else {
                        if (phoneString.length() != 11) {
                            showMsg("请输入正确的手机号");
                        }
                    }
                }
            }
        });
        // initData may call finish when no number was passed, but finish does not end this method,
        // so the mode below is still set.
        initData();
        passwordView.setMode(PasswordView.Mode.UNDERLINE);

    }

    private void initData() {
        mTitleView.setText("验证手机号");
        mPhoneString = getIntent().getStringExtra("phoneString");
        // Without a number nothing can be sent, so the screen closes and neither the timer nor the
        // receiver is created.
        if (TextUtils.isEmpty(mPhoneString)) {
            showMsg("手机号获取失败");
            finish();
            return;
        } else {
            // Keeps the first three and the tenth and eleventh characters, e.g. 12345678901 shows
            // as 123******01; substring(9, 11) needs at least 11 characters.
            mTxt_sendcode_alerdy.setText("验证码已发送至" + mPhoneString.substring(0, 3) + "******" + mPhoneString.substring(9, 11));
            // The first countdown starts at once, treating the code as already sent before this
            // screen opened: 60,000 ms in total with a tick every 1,000 ms.
            myCount = new MyCountTime(1 * 60 * 1000, 1 * 1000);
            myCount.start();
            isSendCode = true;
        }
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("register_close");
        registerReceiver(receiver, intentFilter);

    }


    /**
     * next
     */
    private void nextIntent() {
        final String phoneString = mPhoneString;
        // strPin only changes when enter is pressed in the code view, so digits typed without
        // enter still count as empty here.
        if (TextUtils.isEmpty(strPin)) {
            showMsg("请输入验证码");
            return;
        }
        checkCodeRequest(phoneString, strPin);
    }

    /**
     * check phone register check code request
     */
    private void checkCodeRequest(final String phone, String pin) {
        // When offline nothing is posted and the loading dialog is never shown.
        if (CommonUtils.isNetworkConnection()) {
            getmLoadingDialog().show();
            String urlString = "user/sms/verifyVerification/" + phone + "/" + pin;

            SirunHttpClient.post(urlString, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    // The loading dialog is cancelled inside the handler rather than here.
                    handleCheckCodeResultString(new String(responseBody), phone);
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

    /**
     * Check code callBack
     */
    private void handleCheckCodeResultString(String response, String phone) {
        getmLoadingDialog().cancel();
        DLog.e(response);
        JSONObject json = (JSONObject) JSON.parse(response);
        // The reply needs an integer "result"; 1 means the check ran, and then the string
        // "srresult" picks the outcome: "0" opens Register2Activity with the number, "1" shows a
        // wrong-code message, and any other value is shown as an expired code.
        int resultCode = (int) json.get("result");
        if (resultCode == 1) {
            String srresult = json.getString("srresult");
            if (srresult.equals("0")) {
                Intent intent = new Intent(this, Register2Activity.class);
                intent.putExtra("phoneString", phone);
                // startActivity does not finish this screen; in the shown code only the back
                // button or the "register_close" broadcast does.
                startActivity(intent);
            } else if (srresult.equals("1")) {
                showMsg("验证码错误");
            } else {
                showMsg("验证码过期");
            }

        } else {
            showMsg("验证码校验失败，请重试");
        }
    }

    /**
     * agree protocol click
     */
    private void handleRememberClick() {
        // Flips the agreement flag and swaps the check icon to match its new state.
        if (mIsRead) {
            mIsRead = false;
            mReadView.setBackgroundResource(R.mipmap.ic_login_remember);
        } else {
            mIsRead = true;
            mReadView.setBackgroundResource(R.mipmap.ic_login_remember_focus);
        }
    }

    /**
     * checkPhoneRegister
     */
    private void checkPhoneRegister() {
        // Unlike the other requests, this one reads the number typed into mPhoneText.
        final String phoneString = mPhoneText.getText().toString();
        if (CommonUtils.isNetworkConnection()) {
            getmLoadingDialog().show();
            String urlString = "user/isexist/phone/" + phoneString;
            SirunHttpClient.post(urlString, new AsyncHttpResponseHandler() {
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

    /**
     * Check phone register result callBack, "srresult" 1 means already registered
     */
    private void handleCheckRegisterResult(String response) {
        getmLoadingDialog().cancel();
        DLog.e(response);
        JSONObject json = (JSONObject) JSON.parse(response);
        int resultCode = (int) json.get("result");
        if (resultCode == 1) {
            // Here srresult is read as an integer, while the other handlers read it as a string; 1
            // means the number is already registered, and any other value shows nothing.
            int srresult = (int) json.get("srresult");
            if (srresult == 1) {
                showMsg("此手机号已注册，请直接登录");
            }
        }
    }

    /**
     * ver request
     */
    private void getVerification() {
        // Validates mPhoneString, the intent extra, not the edit text: an empty value, a wrong
        // length or no network each only show a message and send nothing.
        if (!TextUtils.isEmpty(mPhoneString)) {
            if (mPhoneString.length() != 11) {
                showMsg("请输入正确的手机号");
            } else if (CommonUtils.isNetworkConnection()) {
                try {
                    // Showing the dialog is wrapped in a try block, so an exception there is
                    // printed and the send still goes ahead.
                    getmLoadingDialog().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The button stays unclickable until the countdown's onFinish or the failure
                // callback turns it back on.
                mVerfiyView.setClickable(false);
                // Local timer, also kept in the field myCount so the screen can cancel it. The
                // failure callback cancels this one so the button can be tapped again at once.
                final MyCountTime myCount = new MyCountTime(60 * 1000, 1 * 1000);
                // The field is non-null here because a non-empty mPhoneString means initData
                // already created the first timer; cancelling it keeps two timers from writing to
                // the same views.
                RegisterCheckCodeActivity.this.myCount.cancel();
                RegisterCheckCodeActivity.this.myCount = myCount;
                myCount.start();
                String urlString = "user/sms/verifycode/register/" + mPhoneString;
                SirunHttpClient.post(urlString, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        handleVerificationResultString(new String(responseBody));
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        getmLoadingDialog().cancel();
                        // Cancels the local timer, which is also the field's current value unless
                        // another send has replaced it in the meantime.
                        myCount.cancel();
                        mVerfiyView.setText("获取验证码");
                        mVerfiyView.setClickable(true);
                        showMsg("获取验证码失败，请重试");
                    }
                });
            } else {
                showMsg("请检查当前网络是否可用");
            }
        } else {
            showMsg("手机号不能为空");
        }
    }

    /**
     * Verification reqtest callBack
     */
    private void handleVerificationResultString(String response) {
        getmLoadingDialog().cancel();
        DLog.e(response);
        JSONObject json = (JSONObject) JSON.parse(response);
        int resultCode = (int) json.get("result");
        if (resultCode == 1) {
            String srresult = json.getString("srresult");
            // srresult holds a JSON object as a string, so it is parsed a second time to read
            // smsVerifyResult and, when that is false, the server's failureReason text.
            JSONObject jsonObject = (JSONObject) JSON.parse(srresult);
            boolean smsVerifyResult = jsonObject.getBoolean("smsVerifyResult");
            if (smsVerifyResult) {
                showMsg("发送验证码成功");
            } else {
                showMsg(jsonObject.getString("failureReason"));
            }
        } else {
            showMsg("发送验证码失败，请重试");
        }
    }

    /**
     * Widget Click
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // Back
            case R.id.actionbar_back:
                finish();
                break;
            // To protocol page
            case R.id.register1_protocol_view:
                startActivity(new Intent(this, ElectronicInstructionActivity2.class));
                break;
            // Request verify code
            case R.id.register1_verify_button:
                getVerification();
                break;
            // Click agree protocol
            case R.id.register1_agree_view:
                handleRememberClick();
                break;
            // Click to next
            case R.id.register1_next_view:
                nextIntent();
                break;
            //重新发送
            case R.id.txt_time_have:
                // While a countdown runs the resend link does nothing; after onFinish it resends
                // through getVerification.
                if (isSendCode) {
                    return;
                }
                getVerification();
                break;
            default:
                break;
        }
    }

    /**
     * Drives the countdown label on both the verify button and the resend link and, when the
     * countdown ends, makes resending possible again.
     */
    class MyCountTime extends CountDownTimer {

        public MyCountTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mVerfiyView.setText("获取验证码");
            mVerfiyView.setClickable(true);
            // Clearing the flag is what lets the resend link reach getVerification again.
            isSendCode = false;
            mTxt_time_have.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isSendCode = true;
            // Integer division truncates, so 59,400 ms left shows as 59.
            long l = millisUntilFinished / 1000;
            mVerfiyView.setText(l + "秒");
            mTxt_time_have.setText(l + "秒后重新发送");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver and timer are only set up when a phone number was passed in
        if (myCount != null) {
            unregisterReceiver(receiver);
            myCount.cancel();
        }
        mTxt_time_have.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void passwordChange(String changeText) {
        Log.e("xqm", "changeText = " + changeText);
    }

    @Override
    public void passwordComplete() {
        Log.e("xqm", "passwordComplete");
    }

    @Override
    public void keyEnterPress(String password, boolean isComplete) {
        Log.e("xqm", "password = " + password + " isComplete = " + isComplete);
        // Only this callback stores the code; passwordChange and passwordComplete just log.
        strPin = password;
    }
}
