/*
 * Lets the user draw a lock pattern to create, change or verify a gesture password, with the
 * behaviour picked by the "mode" intent extra. initWidget builds the views and initData reads the
 * user info held by the application. If there is none, it asks the application to fetch it, and
 * notificationUserInfo reruns initData when it arrives. Each finished drawing goes to
 * patternListener: modes 2 and 4 compare it with the stored password, and the other modes ask for
 * the same pattern twice. A confirmed new pattern is hashed into ACache and its cell indices are
 * posted to the server; mode 1 then sends a second request before the screen closes.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.star.lockpattern.util.ACache;
import ixlavik.star.lockpattern.util.LockPatternUtil;
import ixlavik.star.lockpattern.widget.LockPatternIndicator;
import ixlavik.star.lockpattern.widget.LockPatternView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 手势密码
 * 
 */
public class OwnSettingGestureActivity extends BaseActivity implements
        SirunAppAplication.NotificationUserInfoListener {
    private UserInfo mUserInfo;
    private LinearLayout mBackLayout;
    private TextView mTitleView;
    private LockPatternIndicator lockPatternIndicator;
    private LockPatternView lockPatternView;
    private Button resetBtn;
    private TextView messageTv;
    /**
     * First accepted drawing; null means the next drawing counts as the first one, and the reset
     * button puts it back to null.
     */
    private List<LockPatternView.Cell> mChosenPattern = null;
    private ACache aCache;
    /**
     * Delay passed to postClearPatternRunnable so an error-coloured pattern stays visible briefly
     * before it is cleared.
     */
    private static final long DELAYTIME = 600L;
    /**
     * Mode 1 and 3 create a pattern, 2 checks the old one before relaunching in mode 3, and 4 only
     * verifies. Any other value, including the default 0, leaves the title alone but still follows
     * the create flow in patternListener.
     */
    private int mMode;

    @Override
    public void initWidget() {
        setContentView(R.layout.own_setting_create_gesture);
        initView();
    }


    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.gesture_back);
        mTitleView = (TextView) findViewById(R.id.gesture_title);
        lockPatternIndicator = (LockPatternIndicator) findViewById(R.id.lockPatterIndicator);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        resetBtn = (Button) findViewById(R.id.resetBtn);
        messageTv = (TextView) findViewById(R.id.messageTv);
        mBackLayout.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        // Registers for the callback that delivers user info when it has to be fetched; onDestroy
        // clears it again.
        SirunAppAplication.getInstance().setNotificationUserInofListener(this);
        initData();

    }

    private void initData() {
        mUserInfo = SirunAppAplication.getInstance().getmUserInfo();
        // Without user info neither the mode nor the pattern listener is set up, so drawings get
        // no response until notificationUserInfo calls this method again.
        if (mUserInfo != null) {
            mMode = getIntent().getIntExtra("mode", 0);
            switch (mMode) {
                case 1:
                case 3:
                    resetBtn.setVisibility(View.VISIBLE);
                    mTitleView.setText("新增手势密码");
                    break;
                case 2:
                    resetBtn.setVisibility(View.INVISIBLE);
                    mTitleView.setText("修改手势密码");
                    break;
                case 4:
                    resetBtn.setVisibility(View.INVISIBLE);
                    mTitleView.setText("手势密码验证");
                    break;
            }
            aCache = ACache.get(this);
            lockPatternView.setOnPatternListener(patternListener);
        } else {
            SirunAppAplication.getInstance().getUserInfoRequest();
        }
    }

    /**
     * Builds the password string by joining each cell's getIndex value in drawing order; cells
     * with indices 0, 1, 2 and 5 give "0125". It then compares that string with the user's stored
     * squared password. A match closes the screen. Mode 2 then starts a fresh instance in mode 3
     * so a new pattern can be drawn, and mode 4 marks the gesture as verified in the application.
     * A mismatch shows FIRSTERROR and allows another try.
     */
    private void verfiySquaredPwd(List<LockPatternView.Cell> pattern) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < pattern.size(); i++) {
            stringBuilder.append(pattern.get(i).getIndex());
        }
        if (stringBuilder.toString().equals(mUserInfo.getSquaredPwd())) {
            // finish only schedules closing, so starting the mode-3 screen below still runs.
            finish();
            if (mMode == 2) {//修改手势密码时，跳转到创建手势密码，进行二次确认
                Intent intent = new Intent(
                        OwnSettingGestureActivity.this,
                        OwnSettingGestureActivity.class);
                intent.putExtra("mode", 3);
                startActivity(intent);
            } else if (mMode == 4) {//校验手势密码成功
                SirunAppAplication.getInstance().setmIsGesture(true);
            }

        } else {
            updateStatus(Status.FIRSTERROR, pattern);
        }
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Cancels any pending clear from an earlier error so it does not wipe the new drawing.
            lockPatternView.removePostClearPatternRunnable();
            lockPatternView
                    .setPattern(LockPatternView.DisplayMode.DEFAULT);
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // A first drawing needs at least four cells. Verify modes check it at once; create
            // modes only remember it and show it on the indicator while waiting for a second
            // drawing.
            if (mChosenPattern == null && pattern.size() >= 4) {
                mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
                if (mMode == 2 || mMode == 4) { //修改手势密码，校验手势密码
                    verfiySquaredPwd(pattern);
                } else {
                    updateStatus(Status.CORRECT, pattern);
                }


            } else if (mChosenPattern == null && pattern.size() < 4) {
                updateStatus(Status.LESSERROR, pattern);
            } else if (mChosenPattern != null) {
                if (mMode == 2 || mMode == 4) { //修改手势密码，校验手势密码
                    verfiySquaredPwd(pattern);
                } else {
                    if (mChosenPattern.equals(pattern)) {
                        updateStatus(Status.CONFIRMCORRECT, pattern);
                    } else {
                        updateStatus(Status.CONFIRMERROR, pattern);
                    }
                }

            }
        }
    };

    /**
     * Shows the status message in its colour, then sets how the pattern view is displayed. Both
     * error states switch to ERROR display and schedule a clear after DELAYTIME. Only
     * CONFIRMCORRECT reads pattern, which is why DEFAULT is passed null.
     */
    private void updateStatus(Status status, List<LockPatternView.Cell> pattern) {
        messageTv.setTextColor(getResources().getColor(status.colorId));
        messageTv.setText(status.strId);
        switch (status) {
            case DEFAULT:
                lockPatternView
                        .setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CORRECT:
                updateLockPatternIndicator();
                lockPatternView
                        .setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case LESSERROR:
                lockPatternView
                        .setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CONFIRMERROR:
                lockPatternView
                        .setPattern(LockPatternView.DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;
            case CONFIRMCORRECT:
                saveChosenPattern(pattern);
                lockPatternView
                        .setPattern(LockPatternView.DisplayMode.DEFAULT);
                setLockPatternSuccess();
                break;
            case FIRSTERROR:
                lockPatternView
                        .setPattern(LockPatternView.DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;
        }

    }

    /**
     * Does nothing until a first pattern has been chosen.
     */
    private void updateLockPatternIndicator() {
        if (mChosenPattern == null) {
            return;
        }
        lockPatternIndicator.setIndicator(mChosenPattern);
    }

    /**
     * Joins the indices the same way as verfiySquaredPwd, so the string sent is the one later
     * verifications compare against once it is stored in the user info.
     */
    private void setLockPatternSuccess() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mChosenPattern.size(); i++) {
            stringBuilder.append(mChosenPattern.get(i).getIndex());
        }
        sendAutherContextRequest(stringBuilder.toString());
    }

    /**
     * The local cache keeps a hash under "GesturePassword", while the server receives the plain
     * index string.
     */
    private void saveChosenPattern(List<LockPatternView.Cell> pattern) {
        byte[] bytes = LockPatternUtil.patternToHash(pattern);
        aCache.put("GesturePassword", bytes);
    }

    /**
     * The application calls this once the requested user info is available; it reruns the setup
     * that initData skipped.
     */
    @Override
    public void notificationUserInfo() {
        mUserInfo = SirunAppAplication.getInstance().getmUserInfo();
        initData();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.gesture_back:
                finish();
                break;
            case R.id.resetBtn:
                // Clearing mChosenPattern makes the next drawing count as a new first pattern.
                mChosenPattern = null;
                lockPatternIndicator.setDefaultIndicator();
                updateStatus(Status.DEFAULT, null);
                lockPatternView
                        .setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
        }
    }

    /**
     * Pairs each feedback state with the message string and text colour resource that updateStatus
     * reads.
     */
    private enum Status {
        DEFAULT(R.string.create_gesture_default, R.color.grey_a5a5a5),
        CORRECT(R.string.create_gesture_correct, R.color.grey_a5a5a5),
        LESSERROR(R.string.create_gesture_less_error, R.color.red_f4333c),
        CONFIRMERROR(R.string.create_gesture_confirm_error, R.color.red_f4333c),
        CONFIRMCORRECT(R.string.create_gesture_confirm_correct, R.color.grey_a5a5a5),
        FIRSTERROR(R.string.gesture_error, R.color.red_f4333c);

        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }

        private int strId;
        private int colorId;
    }

    /**
     * Shows the loading dialog and posts {"autherContext": pattern string} as UTF-8 JSON to the
     * user's auther/2 path. The response handlers close the dialog, and an encoding failure is
     * only logged.
     */
    private void sendAutherContextRequest(final String autherContext) {
        getmLoadingDialog().show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("autherContext", autherContext);
        String string = "user/" + PrefHelper.getUserId(this)
                + "/auther/2";
        try {
            SirunHttpClient.post(this,
                    Urls.WEB_ULR + string, new StringEntity(CommonUtils.mapToJson(map), "UTF-8"),
                    "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseBody) {
                            handleAutherContextRequestString(new String(
                                    responseBody), autherContext);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            getmLoadingDialog().cancel();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }

    }

	/*
	 * 解析设置手势密码请求返回的json数据
	 */

    private void handleAutherContextRequestString(String responseString, String autherContext) {
        // Success needs both result == 1 and srresult true, and then the new string is written
        // into mUserInfo. In mode 1 the dialog stays open for a second request, which stores the
        // user info itself. Any other mode stores it here and closes the screen.
        DLog.e(responseString);
        JSONObject jsonObject = (JSONObject) JSON.parse(responseString);
        int result = (Integer) jsonObject.get("result");
        if (result == 1) {
            boolean isSuccess = jsonObject.getBoolean("srresult");
            if (isSuccess) {
                mUserInfo.setSquaredPwd(autherContext);
                if (mMode == 1) {
                    sendDefaultAuthTypeRequest();
                } else {
                    getmLoadingDialog().cancel();
                    showMsg("设置成功！");
                    SirunAppAplication.getInstance().setmUserInfo(mUserInfo);
                    finish();
                }


            } else {
                getmLoadingDialog().cancel();
                showMsg("设置失败，请重试！");
            }
        } else {
            getmLoadingDialog().cancel();
            showMsg("设置失败，请重试！");
        }
    }


    /**
     * Posts to the user's change/defaultAuth/2 path with no body; either callback closes the
     * loading dialog left open by the previous request.
     */
    private void sendDefaultAuthTypeRequest() {
        String urlString = "user/" + PrefHelper.getUserId(this)
                + "/change/defaultAuth/2";
        SirunHttpClient.post(urlString,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseBody) {
                        handleDefaultAuthResultString(new String(responseBody));
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        getmLoadingDialog().cancel();
                    }
                });
    }

	/*
	 * 解析设置默认认证方式请求返回的json数据
	 */

    private void handleDefaultAuthResultString(String responseString) {
        DLog.e(responseString);
        // On success this records default auth 2, stores the user info in the application and
        // closes the screen; any other answer only shows a retry message.
        getmLoadingDialog().cancel();
        JSONObject jsonObject = (JSONObject) JSON.parse(responseString);
        int result = (Integer) jsonObject.get("result");
        if (result == 1) {
            boolean isSuccess = jsonObject.getBoolean("srresult");
            if (isSuccess) {
                showMsg("设置成功");
                mUserInfo.setDefaultAuth(2);
                SirunAppAplication.getInstance().setmUserInfo(mUserInfo);
                finish();
            } else {
                showMsg("设置失败，请重试！");
            }
        } else {
            showMsg("设置失败，请重试！");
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
        // Unregisters the user info listener so the application no longer calls back into this
        // finished activity.
        SirunAppAplication.getInstance().setNotificationUserInofListener(null);
        super.onDestroy();
    }

}
