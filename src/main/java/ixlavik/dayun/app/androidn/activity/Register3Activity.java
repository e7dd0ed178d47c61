/*
 * Lets the user choose a login name, password and 4-digit PIN, then registers the account with the
 * identity data passed in from earlier steps. A click on the register view runs reviewData; only
 * when every check passes does checkUserNameRequest ask the server whether the name is free. A
 * free name leads to sendRegisterRequest, and handleRegisterResultString stores the returned user
 * and vehicle in the application object and in PrefHelper. It then broadcasts "register_close" and
 * opens Register4Activity. The loading dialog stays open across both requests and is closed by
 * whichever handler ends the chain.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Intent;
import android.text.InputType;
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
import ixlavik.dayun.app.androidn.domian.UserInfo;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class Register3Activity extends BaseActivity {

	private LinearLayout mBackLayout;
	private TextView mTitleView;
	private EditText mNameText, mPass1Text, mPass2Text, mPinText;// 用户名,密码,确认密码,PIN码
	private TextView mRegisterView;
	private View mBarView;
	private TextView mErrorShow;
	private String mLoginNameString, mPass1String, mPass2String, mPinString;
	private String mNameString, mNumString, mVinString, mPhoneString;
	/**
	 * Image URLs passed in from the previous step and sent unchanged in the register request; they
	 * may be empty strings.
	 */
	private String front, contrary, person;

	@Override
	public void initWidget() {
		setContentView(R.layout.sirun_register3);
		mBarView = findViewById(R.id.register3_actionbar);
		mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);
		mRegisterView = (TextView) findViewById(R.id.register3_button_view);
		mNameText = (EditText) findViewById(R.id.register3_name_text);
		mPass1Text = (EditText) findViewById(R.id.register3_pass_text);
		mPass2Text = (EditText) findViewById(R.id.register3_passsure_text);
		mPinText = (EditText) findViewById(R.id.register3_pin_text);
		mErrorShow = (TextView) findViewById(R.id.txt_error_show);
		
		// Restricts the PIN keyboard to digits; reviewData checks only its length.
		mPinText.setInputType(InputType.TYPE_CLASS_NUMBER);
		CommonUtils.setEditTextInhibitInputSpace(mPass1Text);
		CommonUtils.setEditTextInhibitInputSpeChat(mPass1Text);
		CommonUtils.setEditTextInhibitInputSpace(mPass2Text);
		CommonUtils.setEditTextInhibitInputSpeChat(mPass2Text);

		mBackLayout.setOnClickListener(this);
		mRegisterView.setOnClickListener(this);
		initData();
	}

	private void initData() {
		mTitleView.setText("身份信息");

		Intent intent = getIntent();
		mNameString = intent.getStringExtra("name");
		mPhoneString = intent.getStringExtra("phoneNum");
		mVinString = intent.getStringExtra("vin");
		mNumString = intent.getStringExtra("idCard");

		front = intent.getStringExtra("front");
		contrary = intent.getStringExtra("contrary");
		person = intent.getStringExtra("person");
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: login name, password,
	 * confirmation, equality, then PIN.
	 */
	private void reviewData() {
		mLoginNameString = mNameText.getText().toString();
		mPass1String = mPass1Text.getText().toString();
		mPass2String = mPass2Text.getText().toString();
		mPinString = mPinText.getText().toString();

		// 密码校验
		if (TextUtils.isEmpty(mLoginNameString)) {
			showMsg("请输入登录用户名");
			return;
		}
		if (TextUtils.isEmpty(mPass1String)) {
			showMsg("请输入密码");
			return;
		} else if (mPass1String.length() < 6 || mPass1String.length() > 12) {
			showMsg("请输入6-12位数字或者字母不包含特殊字符");
			return;
		}
		if (TextUtils.isEmpty(mPass2String)) {
			showMsg("请输入确认密码");
			return;
		} else if (mPass2String.length() < 6 || mPass2String.length() > 12) {
			showMsg("请输入6-12位数字或者字母不包含特殊字符");
			return;
		}
		if (!mPass1String.equals(mPass2String)) {
			showMsg("密码和确认密码不一致");
			return;
		}
		if (TextUtils.isEmpty(mPinString)) {
			showMsg("请输入操作码");
			return;
		} else if (mPinString.length() != 4) {
			showMsg("请输入4位数字PIN码");
			return;
		}

		// 所有数据输入正确后，进行注册前验证，用户名 唯一校验
		if (CommonUtils.isNetworkConnection()) {
			checkUserNameRequest();
		} else {
			showMsg(R.string.network_error);
		}

	}

	/**
	 * 
	 * 唯一性校验
	 * 
	 */
	private void checkUserNameRequest() {
		getmLoadingDialog().show();
		String url = "user/isrepetition/userName/" + mLoginNameString;
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNum", mPhoneString);
		try {
			SirunHttpClient.post(this,Urls.WEB_ULR + url,
					new StringEntity(CommonUtils.mapToJson(map), "UTF-8"), "application/json;charset=utf-8",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							handleCheckUserNameResultString(new String(content));

						}

						@Override
						public void onFailure(Throwable error, String content) {
							getmLoadingDialog().cancel();
						}
					});
		} catch (UnsupportedEncodingException e1) {
			DLog.e(e1.toString());
		}

	}

	private void handleCheckUserNameResultString(String result) {
		DLog.e(result);
		// 解析
		JSONObject jsonObject = (JSONObject) JSON.parse(result);
		int resultint = (Integer) jsonObject.get("result");
		if (resultint == 1) {
			// A "srresult" of 2 is what lets registration continue; the dialog is deliberately
			// left open here so that sendRegisterRequest runs under it.
			int srResult = jsonObject.getIntValue("srresult");
			if (srResult == 2) {
				sendRegisterRequest();
			} else {
				getmLoadingDialog().cancel();
				// Any other "srresult" with result 1 shows the inline error view instead of a
				// toast message.
				mErrorShow.setVisibility(View.VISIBLE);
			}
		} else {
			getmLoadingDialog().cancel();
			showMsg("注册失败，请重试！");
		}
	}

	/**
	 * Combines the values from the intent (real name, ID, VIN, phone, image URLs) with the values
	 * entered here, plus fixed deviceType and appType of "1". The dialog is closed in
	 * handleRegisterResultString or onFailure.
	 */
	private void sendRegisterRequest() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("trueName", mNameString);
		map.put("idCard", mNumString);
		map.put("vin", mVinString);
		map.put("phoneNum", mPhoneString);
		map.put("userName", mLoginNameString);
		map.put("passWord", mPass1String);
		map.put("pin", mPinString);
		map.put("deviceType", "1");
		map.put("appType", "1");
		
		map.put("frontImgUrl",front);
		map.put("contraryImgUrl",contrary);
		map.put("personImgUrl",person);
		try {
			SirunHttpClient.post(this,Urls.WEB_ULR + "user/register",
					new StringEntity(CommonUtils.mapToJson(map), "UTF-8"), "application/json;charset=utf-8",new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							handleRegisterResultString(new String(content));

						}

						@Override
						public void onFailure(Throwable error, String content) {
							showMsg("注册失败，请重试！");
							getmLoadingDialog().cancel();
						}
					});
		} catch (UnsupportedEncodingException e1) {
			DLog.e(e1.toString());
		}
	}

	private void handleRegisterResultString(String result) {

		getmLoadingDialog().cancel();

		DLog.e(result);
		// 解析
		JSONObject jsonObject = (JSONObject) JSON.parse(result);
		int resultint = (Integer) jsonObject.get("result");
		if (resultint == 1) {
			// Sent before "srresult" is parsed, so the earlier identity screen closes even if
			// parsing below throws.
			sendBroadcast(new Intent("register_close"));
			String srresult = jsonObject.getString("srresult");
			try {
				// "srresult" is JSON text holding "user" and "vehicle" objects, which are each
				// parsed into their domain classes.
				JSONObject srresultObject = (JSONObject) JSON.parse(srresult);
				UserInfo userInfo = JSONObject.parseObject(
						srresultObject.getString("user"), UserInfo.class);
				SirunAppAplication.getInstance().setmUserInfo(userInfo);
				UserVehicleInfo reportVehicleInfo = JSONObject.parseObject(
						srresultObject.getString("vehicle"),
						UserVehicleInfo.class);
				SirunAppAplication.getInstance().setmVehicleInfo(
						reportVehicleInfo);
				// Persists the session fields from the server's response rather than from the
				// form, so the stored password is whatever the server returned.
				PrefHelper.setUserId(this, userInfo.getUserId());
				PrefHelper.setVehicleVin(this, reportVehicleInfo.getVin());
				PrefHelper.setUserName(this, userInfo.getUserName());
				PrefHelper.setTrueName(this, userInfo.getTrueName());
				PrefHelper.setUserPass(this, userInfo.getPassWord());
				PrefHelper.setSimId(this, reportVehicleInfo.getSimId());
				startActivity(new Intent(this, Register4Activity.class));

				finish();
			} catch (Exception e) {
				e.printStackTrace();
				showMsg(srresult);
			}

		} else {
			showMsg("注册失败，请重试！");
		}
	}

	@Override
	public void widgetClick(View v) {
		// Dispatches on view id: back closes the screen, and the register view starts validation.
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.register3_button_view:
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

}
