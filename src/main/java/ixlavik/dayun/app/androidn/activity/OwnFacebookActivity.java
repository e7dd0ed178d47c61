/*
 * Sends the user's typed text as feedback for the logged-in user. The commit button checks that
 * the trimmed text is not empty and that the network is up, then wraps the text in a JSON object
 * with one "content" field and posts it. The loading dialog stays up until the success or failure
 * callback runs. Success closes the screen; any other outcome shows a retry message and keeps the
 * text for another try.
 */
package ixlavik.dayun.app.androidn.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

/**
 * 意见反馈：填写内容后提交到服务器（user/{uid}/feedback）。
 */
public class OwnFacebookActivity extends BaseActivity {

    private EditText mContentText;

    @Override
    public void initWidget() {
        setContentView(R.layout.own_facebook);
        findViewById(R.id.own_facebook_back).setOnClickListener(this);
        findViewById(R.id.own_facebook_commit).setOnClickListener(this);
        mContentText = (EditText) findViewById(R.id.own_facebook_text);
    }

    private void sendFeedbackRequest() {
        // The text is trimmed first, so input made only of spaces counts as empty.
        String content = mContentText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showMsg("请输入反馈内容");
            return;
        }
        if (!CommonUtils.isNetworkConnection()) {
            showMsg(R.string.network_error);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("content", content);
        try {
            // The entity is encoded as UTF-8 so Chinese text is sent intact; the exception is
            // thrown only for an unknown charset name.
            StringEntity entity = new StringEntity(CommonUtils.mapToJson(map), "UTF-8");
            // The dialog is shown only after the entity is built, so an encoding exception never
            // leaves it open.
            getmLoadingDialog().show();
            // The address is the base, then "user/", the user id and "/feedback"; for example,
            // user 42 gives base + "user/42/feedback".
            SirunHttpClient.post(this, Urls.WEB_ULR + "user/" + PrefHelper.getUserId(getApplicationContext()) + "/feedback",
                    entity, "application/json;charset=utf-8", new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            getmLoadingDialog().cancel();
                            DLog.e(responseBody);
                            JSONObject object = (JSONObject) JSON.parse(responseBody);
                            // Both conditions must hold: result equal to 1 and srresult true. A
                            // result of 1 with srresult false is still treated as failure.
                            if ((Integer) object.get("result") == 1 && object.getBoolean("srresult")) {
                                showMsg("提交成功，感谢您的反馈");
                                finish();
                            } else {
                                showMsg("提交失败，请重试");
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // Network and HTTP failures close the dialog the same way and keep the
                            // screen open for another try.
                            getmLoadingDialog().cancel();
                            showMsg("提交失败，请重试");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            DLog.e(e.toString());
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.own_facebook_back:
                finish();
                break;
            case R.id.own_facebook_commit:
                sendFeedbackRequest();
                break;
            default:
                break;
        }
    }
}
