/*
 * Lets a signed-in user change the account's phone number in two steps: request an SMS code for
 * the new number, then submit that code with the number. Each step checks the input fields and the
 * network, shows the loading dialog and posts through SirunHttpClient. The response handlers parse
 * a JSON body and read "srresult" only when "result" is 1. When a code is requested, a 60-second
 * MyCountTime disables the code button and shows the seconds left; it is cancelled on failure or
 * in onDestroy. A successful change updates the cached user info and sends the user back to login.
 */
package ixlavik.dayun.app.androidn.activity;

import android.text.TextUtils;
import android.view.View;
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
import ixlavik.dayun.app.androidn.utils.LoginUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class OwnInfoModifyPhoneActivity extends BaseActivity{

    private View mBarView;          //  顶部bar
    private LinearLayout mBackLayout;   //  返回按钮
    private TextView mTitleView;    //  标题
    private EditText mPhoneText;    //  手机号
    private EditText mVerifyText;   //  验证码
    private TextView mVerifyView;   //  验证码按钮
    private TextView mCompleteView; //  完成按钮
    /**
     * Countdown from the latest code request, kept so the result handler and onDestroy can cancel
     * it; null until a code is first requested.
     */
    private MyCountTime mCountTime;

    @Override
    public void initWidget() {

        // The layout must be set before initView, because every findViewById there searches it.
        setContentView(R.layout.own_info_modify_phone);
        initView();

    }

    private void initView() {

        // The back button and title are looked up inside the action bar view, not the activity
        // root.
        mBarView = findViewById(R.id.car_verify_actionbar);
        mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);

        mPhoneText = (EditText) findViewById(R.id.car_verify_phone_text);
        mVerifyText = (EditText) findViewById(R.id.car_verify_text);
        mVerifyView = (TextView) findViewById(R.id.car_verify_button);
        mCompleteView = (TextView) findViewById(R.id.car_verify_next_view);

        mBackLayout.setOnClickListener(this);
        mVerifyView.setOnClickListener(this);
        mCompleteView.setOnClickListener(this);

        initData();

    }

    private void initData() {

        mTitleView.setText("修改手机号");

    }

    // 验证码
    private void getVerification() {

        String phone = mPhoneText.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            // Only emptiness and length are checked: any 11-character entry passes and is put into
            // the request path.
            if (phone.length() != 11) {
                showMsg("请输入正确的手机号");
            } else {

                MyCountTime myCount = null;

                if (CommonUtils.isNetworkConnection()) {
                    getmLoadingDialog().show();
                    // The button is disabled and the countdown started before the request goes
                    // out, so repeated taps cannot send a second request. The button comes back in
                    // the failure handler, on a rejected SMS, or when the timer finishes.
                    mVerifyView.setClickable(false);
                    // 60,000 ms in total with a 1,000 ms tick, so the button counts down about 60
                    // steps.
                    myCount = new MyCountTime(60 * 1000, 1000);
                    mCountTime = myCount;
                    myCount.start();
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("user/sms/verifycode/register/");
                    stringBuffer.append(phone);
                    // The anonymous handler needs an effectively final reference, and this one
                    // stays bound to this request's timer even if mCountTime is replaced later.
                    final MyCountTime finalMyCount = myCount;
                    SirunHttpClient.post(stringBuffer.toString(), new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String s) {
                            handleVerificationResultString(new String(s));
                        }

                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            // Undoes everything set up before the request: dialog, timer, button
                            // text and clickability.
                            getmLoadingDialog().cancel();
                            finalMyCount.cancel();
                            mVerifyView.setText("获取验证码");
                            mVerifyView.setClickable(true);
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

    // 处理获取验证码的返回结果
    private void handleVerificationResultString(String result) {
        // The dialog is closed first so that it closes on every outcome below.
        getmLoadingDialog().cancel();
        DLog.e(result);
        JSONObject jsonObject = (JSONObject) JSON.parse(result);
        // Here srresult is itself a JSON string, so it is parsed a second time to read
        // smsVerifyResult. When result is not 1, only a toast is shown and the countdown keeps
        // running until it finishes.
        if ((Integer) jsonObject.get("result") == 1) { // 判断result为1获取SRResult的值
            JSONObject SRResultJsonObj = (JSONObject) JSON.parse(jsonObject.getString("srresult"));
            if (SRResultJsonObj.getBoolean("smsVerifyResult")) {   // 短信发送成功
                showMsg("发送验证码成功");
            } else {    // 短信发送失败
                // A rejected SMS frees the button at once and shows the server's failureReason
                // text.
                mCountTime.cancel();
                mVerifyView.setText("获取验证码");
                mVerifyView.setClickable(true);
                showMsg(SRResultJsonObj.getString("failureReason"));
            }
        } else {
            showMsg("发送验证码失败，请重试");
        }
    }

    // 审核数据
    private void reviewData() {

        String phoneNum = mPhoneText.getText().toString();
        String verifyNum = mVerifyText.getText().toString();
        // Both fields are checked only for emptiness; the 11-character rule from getVerification
        // is not applied here.
        if (TextUtils.isEmpty(phoneNum)){
            showMsg("请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(verifyNum)){
            showMsg("请输入验证码");
            return;
        }

        if (CommonUtils.isNetworkConnection()) {
            // 有网络的条件下进行验证
            sendModifyPhoneRequest(phoneNum, verifyNum);
        }else{
            // 无网络时提示用户
            showMsg(R.string.network_error);
        }

    }

    // 提交短信验证并修改手机号
    private void sendModifyPhoneRequest(final String phoneNum, String verifyNum) {
        // The code goes in a JSON body built from a single-entry map keyed "verification". The
        // user id and new number go in the path: Urls.WEB_ULR +
        // user/<userId>/change/phone/<phone>.
        getmLoadingDialog().show();
        StringEntity entity = null;
        Map<String, String> map = new HashMap<String, String>();
        map.put("verification", verifyNum);
        String userId = PrefHelper.getUserId(this);
        StringBuffer sb = new StringBuffer();
        sb.append(Urls.WEB_ULR).append("user/").append(userId).append("/change/phone/").append(phoneNum);
        try {
            entity = new StringEntity(CommonUtils.mapToJson(map), "UTF-8");

            SirunHttpClient.post(this, sb.toString(), entity, "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            // phoneNum is final so this handler can store it once the server
                            // accepts the change.
                            handleCheckCodeResultString(new String(s), phoneNum);
                        }

                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            getmLoadingDialog().cancel();
                            showMsg("修改失败，请重试！");
                        }
                    }
            );
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }

    }

    private void handleCheckCodeResultString(String result, String phoneNum) {
        getmLoadingDialog().cancel();
        DLog.e(result);
        JSONObject jsonObject = (JSONObject) JSON.parse(result);
        if ((Integer) jsonObject.get("result") == 1) { // 判断result为1获取SRResult的值
            // Unlike the code request, srresult here is a plain boolean.
            Boolean srresult = jsonObject.getBoolean("srresult");
            if (srresult) {   // SRResult值为true，修改成功并重新登录
                showMsg("修改成功，请重新登录");
                // The cached user's number is updated before LoginUtil.toLogin(false) is called,
                // matching the message that asks the user to log in again.
                SirunAppAplication.getInstance().getmUserInfo().setPhoneNum(phoneNum);
                LoginUtil.toLogin(false);
            } else {    // SRResult值为false，提示用户
                showMsg("修改失败，请重试！");
            }
        }else {
            showMsg("修改失败，请重试！");
        }

    }

    @Override
    public void widgetClick(View v) {

        // Dispatches clicks from the three views registered in initView by their ids.
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.car_verify_button:
                getVerification();
                break;
            case R.id.car_verify_next_view:
                reviewData();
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
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its callbacks no longer update this activity's views once
        // it is destroyed.
        if (mCountTime != null) {
            mCountTime.cancel();
        }
    }

    // 验证码时间统计
    class MyCountTime extends CountDownTimer {
        public MyCountTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs after the full 60 seconds and restores the button so a new code can be
            // requested.
            mVerifyView.setText("获取验证码");
            mVerifyView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 59,500 ms left shows as "59秒".
            long millisecond = millisUntilFinished / 1000;
            mVerifyView.setText(millisecond + "秒");
        }
    }

}
