/*
 * Checks the owner's phone number by SMS before a vehicle is added. The phone field is filled from
 * the logged-in user. Requesting a code starts a 60-second countdown on the button. Submitting
 * sends the phone and code to the server, and a correct code opens OwnCarAddActivity with the
 * phone number. A receiver registered in initData for "add_vehicle_close" finishes this screen,
 * and onDestroy unregisters it and cancels any running countdown. Every server reply is parsed
 * with fastjson and must carry an integer "result", where 1 means success, plus a "srresult"
 * payload.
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
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.CountDownTimer;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import org.apache.http.Header;

public class OwnCarAddVerifyActivity extends BaseActivity {

	/** 头部布局 **/
	private View mBarView;
	private LinearLayout mBackLayout;
	private TextView mTitleView;
	/** 手机号输入框 **/
	private EditText mPhoneText;
	/** 验证码输入框 **/
	private EditText mVerifyText;
	/** 获取验证码按钮 **/
	private TextView mVerifyView;
	/** 下一步按钮 **/
	private TextView mNextView;
	/**
	 * Holds the most recent countdown so that onDestroy can cancel it. It is replaced each time a
	 * code is requested.
	 */
	private MyCountTime mCountTime;

	@Override
	public void initWidget() {
		setContentView(R.layout.own_car_add_verify);
		initView();
	}

	private void initView() {
		mBarView = findViewById(R.id.car_verify_actionbar);
		mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);

		mPhoneText = (EditText) findViewById(R.id.car_verify_phone_text);
		mVerifyText = (EditText) findViewById(R.id.car_verify_text);
		mVerifyView = (TextView) findViewById(R.id.car_verify_button);
		mNextView = (TextView) findViewById(R.id.car_verify_next_view);
		mBackLayout.setOnClickListener(this);
		mVerifyView.setOnClickListener(this);
		mNextView.setOnClickListener(this);
		initData();
	}

	private void initData() {
		mTitleView.setText("新增车辆");
		IntentFilter filter = new IntentFilter();
		filter.addAction("add_vehicle_close");
		// This registration is paired with the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, filter);
		// Fills the field with the phone number of the user held by the application singleton. The
		// user can still edit it before requesting a code.
		mPhoneText.setText(SirunAppAplication.getInstance().getmUserInfo()
				.getPhoneNum());
	}

	/** 收到关闭广播时结束当前页面 **/
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Checks run in order: an empty field, then a length other than 11, then no network. Each
	 * failure shows its own message and sends nothing. For example, a 10-character entry stops at
	 * the length check without contacting the server.
	 */
	private void getVerification() {
		String phoneString = mPhoneText.getText().toString();
		if (!TextUtils.isEmpty(phoneString)) {
			if (phoneString.length() != 11) {
				showMsg("请输入正确的手机号");
			} else {
				if (CommonUtils.isNetworkConnection()) {
					getmLoadingDialog().show();
					// The button is disabled and the countdown started before the request goes
					// out, so repeated taps cannot send extra requests. The button becomes
					// clickable again in onFinish or onFailure.
					mVerifyView.setClickable(false);
					// 60000 ms total with a tick every 1000 ms. onTick shows the whole seconds
					// left on the button.
					final MyCountTime myCount = new MyCountTime(60000, 1000);
					mCountTime = myCount;
					myCount.start();
					SirunHttpClient.post("user/sms/verification/" + phoneString,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String responseBody) {
									handleVerificationResultString(new String(
											responseBody));
								}

								@Override
								public void onFailure(Throwable e,
										String errorResponse) {
									getmLoadingDialog().cancel();
									// On failure, the countdown is stopped and the label reset at
									// once, so the user can retry without waiting out the 60
									// seconds.
									myCount.cancel();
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
			showMsg("手机号需为当前车主手机号");
		}
	}

	/**
	 * With "result" 1, "srresult" is itself a JSON string, and it is parsed again to read the
	 * boolean smsVerifyResult. Any other result shows the retry message. In every branch the
	 * countdown keeps running.
	 */
	private void handleVerificationResultString(String response) {
		getmLoadingDialog().cancel();
		DLog.e(response);
		JSONObject jsonObject = (JSONObject) JSON.parse(response);
		if ((Integer) jsonObject.get("result") == 1) {
			JSONObject object = (JSONObject) JSON.parse(jsonObject
					.getString("srresult"));
			if (object.getBoolean("smsVerifyResult")) {
				showMsg("发送验证码成功");
			} else {
				showMsg("发送验证码失败");
			}
		} else {
			showMsg("发送验证码失败，请重试");
		}
	}

	/**
	 * Only checks that both fields are non-empty. Unlike getVerification, it does not check the
	 * length of the phone number.
	 */
	private void nextIntent() {
		String phoneString = mPhoneText.getText().toString();
		String verificion = mVerifyText.getText().toString();
		if (TextUtils.isEmpty(phoneString)) {
			showMsg("请输入手机号");
		} else if (TextUtils.isEmpty(verificion)) {
			showMsg("请输入验证码");
		} else {
			checkCodeRequest(phoneString, verificion);
		}
	}

	private void checkCodeRequest(final String phone, final String code) {
		if (CommonUtils.isNetworkConnection()) {
			getmLoadingDialog().show();
			if (TextUtils.isEmpty(code)) {
				showMsg("请输入验证码");
				return;
			}
			// The code is trimmed before it goes into the path, but the phone number is used
			// exactly as typed.
			SirunHttpClient.post("user/sms/verifyVerification/" + phone + "/"
					+ code.trim(), new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {
					handleCheckCodeResultString(new String(responseBody),
							phone);
				}

				@Override
				public void onFailure(Throwable e, String errorResponse) {
					getmLoadingDialog().cancel();
					showMsg("验证码校验失败，请重试");
				}
			});
		} else {
			showMsg(R.string.network_error);
		}
	}

	/**
	 * "srresult" is read as a string. "0" opens OwnCarAddActivity with the phone under the
	 * "phoneString" extra. "1" reports a wrong code, and any other value reports an expired code.
	 * This screen is not finished here, so it stays open until the close broadcast arrives or the
	 * user backs out.
	 */
	private void handleCheckCodeResultString(String response, String phone) {
		getmLoadingDialog().cancel();
		DLog.e(response);
		JSONObject jsonObject = (JSONObject) JSON.parse(response);
		if ((Integer) jsonObject.get("result") == 1) {
			String string = jsonObject.getString("srresult");
			if (string.equals("0")) {
				Intent intent = new Intent(this, OwnCarAddActivity.class);
				intent.putExtra("phoneString", phone);
				startActivity(intent);
			} else if (string.equals("1")) {
				showMsg("验证码错误");
			} else {
				showMsg("验证码过期");
			}
		} else {
			showMsg("验证码校验失败，请重试");
		}
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.car_verify_button:
			getVerification();
			break;
		case R.id.car_verify_next_view:
			nextIntent();
			break;

		default:
			break;
		}
	}

	/**
	 * Drives the label and clickability of the code button for the length of one countdown.
	 * onFinish restores the original label and makes the button clickable again.
	 */
	class MyCountTime extends CountDownTimer {

		public MyCountTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mVerifyView.setText("获取验证码");
			mVerifyView.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 42500 ms left gives 42, so the label reads
			// "42秒".
			long time = millisUntilFinished / 1000;
			mVerifyView.setText(time + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in initData. Cancelling the countdown stops ticks from
		// updating the button after the screen is gone.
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
}
