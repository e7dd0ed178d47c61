/*
 * Lets the user change the login password. The commit button runs checkData, which validates the
 * three inputs and, if the network is available, posts the old and new password as JSON.
 * handleModifyResultString reports the outcome; on success it calls LoginUtil.toLogin(false) and
 * closes the screen.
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
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.LoginUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 修改密码
 *
 */
public class OwnSettingModifyPassActivity extends BaseActivity {
	private View mBarView;
	private LinearLayout mBackLayout;
	private TextView mTitleView;
	private TextView mCommitView;
	/**
	 * Inputs in order: old password, new password, confirmation of the new password.
	 */
	private EditText mText1;
	private EditText mText2;
	private EditText mText3;

	@Override
	public void initWidget() {
		setContentView(R.layout.own_setting_modify_pass);

		mBarView = findViewById(R.id.won_modify_pass_actionbar);
		mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
		mTitleView = (TextView) mBarView
				.findViewById(R.id.actionbar_textview);
		mCommitView = (TextView) findViewById(R.id.won_modify_pass_commit);
		mText1 = (EditText) findViewById(R.id.won_modify_pass_text1);
		mText2 = (EditText) findViewById(R.id.won_modify_pass_text2);
		mText3 = (EditText) findViewById(R.id.won_modify_pass_text3);
		
		mBackLayout.setOnClickListener(this);
		mCommitView.setOnClickListener(this);

		initData();
	}

	private void initData() {
		mTitleView.setText("修改密码");
	}

	/**
	 * Checks run in order and stop at the first failure, showing its message. The old password
	 * must be present, the new password present and 6 to 12 characters long, the confirmation
	 * present within the same range, and both new entries equal. A 5-character new password is
	 * therefore rejected before the confirmation is looked at.
	 */
	private void checkData() {
		String text1 = mText1.getText().toString();
		String text2 = mText2.getText().toString();
		String text3 = mText3.getText().toString();
		
		if(TextUtils.isEmpty(text1)){
			showMsg("原密码不能为空");
			return;
		}
		
		if(TextUtils.isEmpty(text2)){
			showMsg("新密码不能为空");
			return;
		}
		
		if(text2.length()<6 || text2.length()>12){
			showMsg("请输入6-12位数字或者字母不包含特殊字符");
			return;
		}
		
		if(TextUtils.isEmpty(text3)){
			showMsg("确认密码不能为空");
			return;
		}
		
		if(text3.length()<6 || text3.length()>12){
			showMsg("请输入6-12位数字或者字母不包含特殊字符");
			return;
		}
		
		if(!text2.equals(text3)){
			showMsg("新密码和确认密码不一致");
			return;
		}
		
		// Without a network connection no request is made and a network error message is shown.
		if (CommonUtils.isNetworkConnection()) {
			sendModifyRequest(text1,text2);
		}else {
			showMsg(R.string.network_error);
		}
	}
    
	/**
	 * Posts newPwd and oldPwd as UTF-8 JSON to the user's updatePwd path. onFailure or
	 * handleModifyResultString closes the loading dialog opened here.
	 */
	private void sendModifyRequest(String text1,String text2) {
		getmLoadingDialog().show();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("newPwd", text2);
		paramsMap.put("oldPwd", text1);
		String userId = PrefHelper.getUserId(this);
		try {
			SirunHttpClient.post(
					this,
					Urls.WEB_ULR+"user/" + userId + "/updatePwd",
					new StringEntity(CommonUtils.mapToJson(paramsMap), "UTF-8"),
					"application/json;charset=utf-8",
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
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

	private void handleModifyResultString(String responseString) {
		getmLoadingDialog().cancel();
		DLog.e(responseString);
		JSONObject jsonObject = (JSONObject) JSON.parse(responseString);
		// Success means result == 1 with srresult true. Otherwise srresult may carry a server
		// message: non-empty text is shown, and an empty or Boolean value falls back to the
		// generic retry message.
		int result = (Integer) jsonObject.get("result");
		String msg = null;
		
		if (result == 1) {
			boolean isSuccess = jsonObject.getBoolean("srresult");
			if (isSuccess) {
				showMsg("修改密码成功！");
				loginIntent();
				finish();
				
			} else {
				// A Boolean srresult carries no text, so msg stays null and the generic message
				// appears.
				msg = jsonObject.get("srresult") instanceof Boolean ? null : jsonObject.getString("srresult");
				
				if(TextUtils.isEmpty(msg))
					showMsg("修改密码失败，请重试！");
				else
					showMsg(msg);
				
			}
			
		}else{
			msg = jsonObject.getString("srresult");
			if(TextUtils.isEmpty(msg))
				showMsg("修改密码失败，请重试！");
			else
				showMsg(msg);
			
		}
	}
	
	@Override
	public void widgetClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.won_modify_pass_commit:
			checkData();
			break;
		}
	}

	private void loginIntent() {
		LoginUtil.toLogin(false);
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
