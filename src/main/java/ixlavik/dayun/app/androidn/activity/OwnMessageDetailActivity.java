/*
 * Shows one message's content, type name, creation time and a type icon. initWidget inflates the
 * layout, and initView binds the views and then calls initData. When the "message_id" extra is
 * empty, initData takes a MessageDomain passed whole as the "message_domain" extra. Otherwise it
 * posts for the message by id and type and renders it once the response has a result of 1.
 * setDataToView does nothing while mMessageDomain is null.
 */
package ixlavik.dayun.app.androidn.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.domian.MessageDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.text.SimpleDateFormat;

import org.apache.http.Header;

/**
 * 我的消息：信息详情。
 */
public class OwnMessageDetailActivity extends BaseActivity {

    /**
     * 返回的按钮，单击返回上一个界面
     */
    private LinearLayout mBackLayout;

    /**
     * 具体消息对应的图标状态。
     */
    private ImageView mStatusView;
    /**
     * 消息内容。
     */
    private TextView mContentView;
    /**
     * 消息的时间。
     */
    private TextView mTimeView;
   
    /**
     * 消息ID，消息类型
     */
    private String mMessageId, mMessageType;

    /**
     * 消息数据。
     */
    private MessageDomain mMessageDomain;

    @Override
    public void initWidget() {
        setContentView(R.layout.own_message_detail);    
        initView();
    }

    private void initView() {
        mBackLayout = (LinearLayout)findViewById(R.id.own_message_detail_back);
        mStatusView = (ImageView)findViewById(R.id.own_message_detail_status);
        mContentView = (TextView)findViewById(R.id.own_message_detail_content);
        mTimeView = (TextView)findViewById(R.id.own_message_detail_time);

        mBackLayout.setOnClickListener(this);

       initData();
    }

    /**
     * 初始化数据。
     */
    private void initData() {
        // Both extras are strings; the list screen turns the numeric type into a string before
        // passing it.
        mMessageId = getIntent().getStringExtra("message_id");
        mMessageType = getIntent().getStringExtra("message_type");
        // TextUtils.isEmpty is true for both null and "", so a missing id also selects the
        // serialized-domain path.
        if (TextUtils.isEmpty(mMessageId)) {
            mMessageDomain = (MessageDomain)getIntent().getSerializableExtra("message_domain");
            setDataToView();
        } else {
            getMessageDetailRequest();
        }
    }

    /**
     * 获取消息详情。
     */
    private void getMessageDetailRequest() {
        getmLoadingDialog().show();
        // The id and type form the last two path segments, in that order.
        SirunHttpClient.post("/message/" + PrefHelper.getUserId(this) + "/getMessageById/"
                + mMessageId + "/" + mMessageType, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,String responseBody) {
                handleDetailResultString(new String(responseBody));
            }

            @Override
            public void onFailure(Throwable throwable, String responseBody) {
                // On failure only the loading dialog is closed, and the views stay empty.
                getmLoadingDialog().cancel();
            }
        });
    }

    /**
     * 处理消息详情请求结果
     */
    private void handleDetailResultString(String responseBody) {
        getmLoadingDialog().cancel();
        DLog.e(responseBody);
        JSONObject responseObj = (JSONObject)JSON.parse(responseBody);
        int resultInt = (Integer)responseObj.get("result");
        if (resultInt == 1) {
            // The "srresult" JSON string is parsed into a MessageDomain, and the views are filled
            // from it.
            mMessageDomain = JSONObject.parseObject(responseObj.getString("srresult"), MessageDomain.class);
            setDataToView();
        }
    }


    /**
     * 将数据设置给控件。
     * */
    private void setDataToView() {
        if (mMessageDomain != null) {
            mContentView.setText(mMessageDomain.getContent());
            SimpleDateFormat mDateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // createTime is parsed as a Double, and DateFormat.format treats a Number as
            // milliseconds since the epoch, in the device's default time zone. For example, "0" is
            // the epoch instant. A non-numeric value makes Double.valueOf throw
            // NumberFormatException.
            String time = mDateFormater.format(Double.valueOf(mMessageDomain.getCreateTime()));
            mTimeView.setText(mMessageDomain.getMessageTypeName() + "                        " + time);
            // Type 1 gets the prompt icon, and any other value gets the alarm icon.
            if (mMessageDomain.getMessageType() == 1) {// 提示
                mStatusView.setBackgroundResource(R.mipmap.ic_own_message_prompt);
            } else{// 告警
                mStatusView.setBackgroundResource(R.mipmap.ic_own_message_alarm);
            }
        }
    }

    /**
     * 加入控件的点击事件。
     * */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.own_message_detail_back:
                finish();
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
}
