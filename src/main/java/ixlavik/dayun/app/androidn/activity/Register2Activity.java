/*
 * Collects the registrant's real name, ID card number and VIN, checks them locally, then asks the
 * server to verify the identity before moving on. A click on the next view runs reViewData, which
 * calls checkIdentityRequest; that posts JSON, and handleCheckIdentityResultString either opens
 * Register5Activity with the entered values as extras or shows the server's failure reason. The
 * phone number arrives from the previous screen and is only passed along. A broadcast receiver
 * stays registered from initData until onDestroy so that a later step can close this screen.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class Register2Activity extends BaseActivity {

	private LinearLayout mBackLayout;
	private TextView mTitleView;
	private EditText mNameText, mNumText, mVinText;// 用户名,身份证号码,车架号码
	private TextView mNextView;
	private View mBarView;
	private boolean mIsNameExist;
	private String mNameString, mNumString, mVinString, mPhoneString;

	@Override
	public void initWidget() {
		setContentView(R.layout.sirun_register2);
		mBarView = findViewById(R.id.register2_actionbar);
		mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);
		mNextView = (TextView) findViewById(R.id.register2_next_view);
		mNameText = (EditText) findViewById(R.id.register2_name_text);
		mNumText = (EditText) findViewById(R.id.register2_num_text);
		mVinText = (EditText) findViewById(R.id.register2_vin_text);
		
		mNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean isFocus) {
			}
		});
		mBackLayout.setOnClickListener(this);
		mNextView.setOnClickListener(this);
		initData();
	}

	private void initData() {
		mTitleView.setText("身份信息");
		// Registered here and unregistered in onDestroy, so the pair must stay together;
		// Register3Activity sends "register_close" after a successful registration, which finishes
		// this screen.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("register_close");
		registerReceiver(receiver, intentFilter);

		// Read under the key "phoneString" but forwarded under "phoneNum", both in the request
		// body and in the extras for the next screen.
		mPhoneString = getIntent().getStringExtra("phoneString");
	}

	/**
	 * 用户名重复校验
	 */
	private void checkNameRequest() {

		String name = mNameText.getText().toString();
		if (CommonUtils.isNetworkConnection()) {

			getmLoadingDialog().show();
			String url = "user/isrepetition/userName/" + name;
			SirunHttpClient.post(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					handleCheckNameResultString(new String(content));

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

	private void handleCheckNameResultString(String result) {
		getmLoadingDialog().cancel();
		DLog.e(result);
		// 解析
		JSONObject jsonObject = (JSONObject) JSON.parse(result);
		int resultint = (Integer) jsonObject.get("result");
		if (resultint == 1) {
			int srResult = (Integer) jsonObject.get("srresult");
			if (srResult == 1) {
				mIsNameExist = true;
				showMsg("此用户名已存在");
				return;
			}
		}

	}

	/**
	 * Reads all three fields into the member strings that checkIdentityRequest and the result
	 * handler later use, stopping at the first failed check with a message. The network request
	 * only starts once every check passes.
	 */
	private void reViewData() {
		mNameString = mNameText.getText().toString();
		mNumString = mNumText.getText().toString();
		mVinString = mVinText.getText().toString();
		if (mIsNameExist) {
			showMsg("用户名已存在");
			return;
		} else {
			if (TextUtils.isEmpty(mNameString)) {
				showMsg("请输入用户名");
				return;
			}
		}

		if (TextUtils.isEmpty(mNumString)) {
			showMsg("请输入身份证号码");
			return;
		} else if (mNumString.length() < 18) {
			showMsg("请输入正确的身份证号码");
			return;
		}

		if (TextUtils.isEmpty(mVinString)) {
			showMsg("请输入vin码");
			return;
		}
		if (CommonUtils.isNetworkConnection()) {
			checkIdentityRequest();
		} else {
			showMsg(R.string.network_error);
		}

	}

	
	/**
	 * 大小写转换
	 */
	public String exChange(String str) {
		StringBuffer sb = new StringBuffer();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				if (Character.isUpperCase(ch)) {
					sb.append(ch);
				} else if (Character.isLowerCase(ch)) {
					sb.append(Character.toUpperCase(ch));
				} else {
					sb.append(ch);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 有效性校验到注册环节
	 * 
	 */
	private void checkIdentityRequest() {
		getmLoadingDialog().show();
		String url = "user/idVerification";
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", mNameString);
		map.put("idCard", mNumString);
		// The VIN is upper-cased here and again for the extras, so the server and the next screen
		// receive the same form.
		map.put("vin", exChange(mVinString));
		map.put("phoneNum", mPhoneString);
		try {
			SirunHttpClient.post(this,Urls.WEB_ULR + url,
					new StringEntity(CommonUtils.mapToJson(map), "UTF-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							handleCheckIdentityResultString(new String(content));

						}

						@Override
						public void onFailure(Throwable error, String content) {
							try {
								getmLoadingDialog().cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (UnsupportedEncodingException e1) {
			DLog.e(e1.toString());
		}

	}

	/**
	 * Cancels the dialog first, so every parsed outcome leaves it closed. When "result" is not 1,
	 * nothing further is shown to the user.
	 */
	private void handleCheckIdentityResultString(String result) {

		getmLoadingDialog().cancel();

		DLog.e(result);
		// 解析
		JSONObject jsonObject = (JSONObject) JSON.parse(result);
		int resultint = (Integer) jsonObject.get("result");
		if (resultint == 1) {
			String srresult = jsonObject.getString("srresult");
			// "srresult" holds JSON text rather than a nested object, so it is parsed a second
			// time to read "idVerifyResult" and "failureReason".
			JSONObject srresultObject = (JSONObject) JSON.parse(srresult);
			if (srresultObject.getBoolean("idVerifyResult")) {
				Intent intent = new Intent(this, Register5Activity.class);
				intent.putExtra("name", mNameString);
				intent.putExtra("idCard", mNumString);
				intent.putExtra("vin", exChange(mVinString));
				intent.putExtra("phoneNum", mPhoneString);
				// The three image fields are sent as empty strings; these keys, along with name,
				// idCard, vin and phoneNum, are the ones Register3Activity reads from its intent.
				intent.putExtra("front", "");
				intent.putExtra("contrary", "");
				intent.putExtra("person", "");
				startActivity(intent);
			} else {
				showMsg(srresultObject.getString("failureReason"));
			}
		}
	}

	/**
	 * Finishes this activity on any intent it receives; only "register_close" is in the filter set
	 * up in initData.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void widgetClick(View v) {
		// Dispatches on view id: back closes the screen, and the next view starts validation.
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.register2_next_view:
			reViewData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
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
