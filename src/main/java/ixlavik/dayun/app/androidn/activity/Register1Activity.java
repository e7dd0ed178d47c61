/*
 * Handles the first step of registration: the user enters a phone number, ticks the agreement and
 * requests an SMS code. getVerification validates the number, locks the send button behind a
 * 60-second countdown and posts the request. handleVerificationResultString then either opens
 * RegisterCheckCodeActivity with the phone number, or cancels the countdown and shows the server's
 * reason. A "register_close" broadcast, registered in initData and unregistered in onDestroy,
 * finishes this screen when received.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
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

import org.apache.http.Header;

/**
 * 注册界面
 */
public class Register1Activity extends BaseActivity {

	private View mBarView;
	private LinearLayout mBackLayout;
	private TextView mTitleView;
	private TextView mProtocolView;// 用户协议
	
	private TextView mNextView;//下一步
	private EditText mPhoneText;// 手机号码
	private EditText mVerfiyText;//验证码
	private TextView mVerfiyView;// 发送验证码
	private ImageView mReadView;// 协议
	/**
	 * Toggled by handleRememberClick; nextIntent and the next button both refuse to go on while it
	 * is false.
	 */
	private boolean mIsRead = false;//记录用户是否选中协议
	/**
	 * Kept so the countdown can be stopped from handleVerificationResultString when the server
	 * rejects the send, and from onDestroy.
	 */
	private CountDownTimer mCountTime;

	@Override
	public void initWidget() {
		setContentView(R.layout.sirun_register1);
		mBarView = findViewById(R.id.register1_actionbar);
		mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);
		mVerfiyView = (TextView) findViewById(R.id.register1_verify_button);
		mNextView = (TextView) findViewById(R.id.register1_next_view);
		mPhoneText = (EditText) findViewById(R.id.register1_phone_text);
		mVerfiyText = (EditText) findViewById(R.id.register1_verify_text);
		mReadView = (ImageView) findViewById(R.id.register1_agree_view);
		mProtocolView = (TextView) findViewById(R.id.register1_protocol_view);

		//按钮点击监听
		mReadView.setOnClickListener(this);
		mVerfiyView.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
		mNextView.setOnClickListener(this);
		mProtocolView.setOnClickListener(this);
		
		mPhoneText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// These checks run only when the field loses focus and only show a message; they
				// block nothing, which is why getVerification repeats the length check.
				if (!hasFocus) {
					String mPhone = mPhoneText.getText().toString();
					if (TextUtils.isEmpty(mPhone)) {
						showMsg("请输入手机号");
					} else if (mPhone.length() != 11) {
						showMsg("请输入正确的手机号");
					}
				}
			}
		});
		
		initData();
	}

	private void initData() {
		mTitleView.setText("新用户注册");
		//关闭当前界面广播接收
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action finishes the activity through receiver.
		filter.addAction("register_close");
		registerReceiver(receiver, filter);
	}
	  
	  	private void nextIntent() {
			// Requires the agreement tick first, then a non-empty phone and then a non-empty code,
			// before calling the server check.
			if (mIsRead) {
				String mPhone = mPhoneText.getText().toString();
				String mVerify = mVerfiyText.getText().toString();
				if (TextUtils.isEmpty(mPhone)) {
					showMsg("请输入手机号");
					return;
				}else if (TextUtils.isEmpty(mVerify)) {
					showMsg("请输入验证码");
					return;
				}
		/**
		 * 校验验证码接口
		 */
				checkCodeRequest(mPhone, mVerify);
			}else {
				showMsg("请勾选用户协议!");
			}
		}
		//跳转到输入验证码页面
		private void checkCodeIntent() {
			String mPhone = mPhoneText.getText().toString();
			if (TextUtils.isEmpty(mPhone)) {
				showMsg("请输入手机号");
				return;
			}

			// Re-reads the phone field instead of taking the number the code was sent to, so an
			// edit made while the request was pending is what gets passed on.
			Intent mVerifyIntent = new Intent(Register1Activity.this, RegisterCheckCodeActivity.class);
			mVerifyIntent.putExtra("phoneString", mPhone);
			startActivity(mVerifyIntent);
		}
		/**
		 * 校验验证码
		 */
		private void checkCodeRequest(final String mPhone,final String mVerify) {
			// Without a connection only a message is shown and no dialog is opened.
			if (CommonUtils.isNetworkConnection()) {//判断网络
				getmLoadingDialog().show();//显示旋转等待圈

				// Phone and code are placed directly in the URL path; the response goes to
				// handleCheckCodeResultString, which dismisses the loading dialog.
				SirunHttpClient.post("user/sms/verifyVerification/"+ mPhone+ "/" + mVerify, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						String jsonString = new String(responseString);
						handleCheckCodeResultString(jsonString,mPhone);	//处理校验验证码返回数据	
					}

					@Override
					public void onFailure(Throwable error, String responseString) {
						getmLoadingDialog().cancel();
						//请求错误
						showMsg("验证码校验失败，请重试");
					}           
				});
				
			} else {
				showMsg(R.string.network_error);
			}

		}

	// 处理校验验证码返回数据
	private void handleCheckCodeResultString(String checkResultString, String phoneString) {
		getmLoadingDialog().cancel();	
		DLog.e(checkResultString);
		JSONObject jsonObject = (JSONObject) JSON.parse(checkResultString);
		// Moves on only when result is 1 and srresult is true, passing the phone number to
		// Register2Activity; every other outcome shows the same retry message.
		int resultInt = (int) jsonObject.get("result");
		if (resultInt == 1) {
			boolean srresultBool = (boolean) jsonObject.getBoolean("srresult");
			if (srresultBool) {
				Intent mPasswordIntent = new Intent(Register1Activity.this,	Register2Activity.class);
				mPasswordIntent.putExtra("phoneString", phoneString);
				startActivity(mPasswordIntent);				
			} else {
				showMsg("验证码校验失败，请重试");
			}
		}else {
			showMsg("验证码校验失败，请重试");
		}
	}	

	/** 协议选中 */
	private void handleRememberClick() {
		if (mIsRead) {
			mIsRead = false;
			mReadView.setBackgroundResource(R.mipmap.ic_login_remember);
		}else {
			mIsRead = true;
			mReadView.setBackgroundResource(R.mipmap.ic_login_remember_focus);
		}
	}
	
	/** 检查手机是否注册 */
	private void checkPhoneRegister() {
		String mPhone = mPhoneText.getText().toString();

		if (CommonUtils.isNetworkConnection()) {
			getmLoadingDialog().show();
			
			// The failure handler only dismisses the dialog, so a failed check shows the user no
			// message.
			SirunHttpClient.post("user/isexist/phone/" + mPhone, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					String jsonString = new String(responseString);
					handleCheckRegisterResult(jsonString);
				}

				@Override
				public void onFailure(Throwable error, String responseString) {
					getmLoadingDialog().cancel();
				}           
			});

		} else {
			showMsg(R.string.network_error);
		}
	}
	
	/** 检查注册手机号 */
	private void handleCheckRegisterResult(String jsonString) {
		getmLoadingDialog().cancel();		
		DLog.e(jsonString);
		JSONObject jsonObject = (JSONObject) JSON.parse(jsonString);
		int resultInt = (int) jsonObject.get("result");
		// Only result 1 with srresult 1 produces the already-registered message; any other answer
		// stays silent.
		if (resultInt ==1) {
			int srResult = (int) jsonObject.get("srresult");
			if (srResult == 1) {
				showMsg("此手机号已注册，请直接登录");
			}
		}
	}
	
	// 获取验证码
	private void getVerification() {
		final String phoneString = mPhoneText.getText().toString();
		// Checks run in order: empty, then length 11, then network. Only when all three pass is
		// the button locked and the request sent.
		if (!TextUtils.isEmpty(phoneString)) {
			if (phoneString.length() != 11) {
				showMsg("请输入正确的手机号");
		} else {// 请求短信验证码
			if (CommonUtils.isNetworkConnection()) {
				
				showLoading();
				mVerfiyView.setClickable(false);
				// 60000 ms in steps of 1000 ms gives about 60 ticks, each writing the remaining
				// whole seconds onto the button until onFinish restores it.
				final CountDownTimer myCount= new MyCountTime(60000, 1000);
				mCountTime = myCount;
				myCount.start();
				
				/**
				 * http请求获取验证码
				 */
				SirunHttpClient.post("user/sms/verifycode/register/" + phoneString, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						String jsonString = new String(responseString);
						handleVerificationResultString(jsonString);
					}

					@Override
					public void onFailure(Throwable error, String responseString) {
						getmLoadingDialog().cancel();
						// A failed request stops the countdown at once and re-enables the button
						// so the user can retry straight away.
						myCount.cancel();
						mVerfiyView.setText("获取验证码");
						mVerfiyView.setClickable(true);
		 				showMsg("获取验证码失败，请重试");
					}           
				});
				
			} else {
				showMsg("请检查当前网络是否可用");
			}
		}
	}else {
		showMsg("手机号不能为空");
	}
}

	/** 检入验证码信息 */
	private void handleVerificationResultString(String verificationString) {
		getmLoadingDialog().cancel();		
		DLog.e(verificationString);
		JSONObject jsonObject = (JSONObject) JSON.parse(verificationString);
		int resultInt = (int) jsonObject.get("result");
		if (resultInt ==1) {
			// srresult arrives as a string holding JSON and is parsed a second time; an empty
			// object "{}" is treated as a failed send.
			String srresultString = jsonObject.getString("srresult");
			JSONObject srresultJsonObject = (JSONObject) JSON.parse(srresultString);
			if (!srresultJsonObject.toString().equals("{}")) {
				boolean smsVerifyResultBool = srresultJsonObject.getBoolean("smsVerifyResult");
				if (smsVerifyResultBool) {
					showMsg("发送验证码成功");

		/*
		 *跳入验证码输入界面
		 */
					 checkCodeIntent();
					
				} else {
					// On a rejected send the countdown is cancelled and the button restored; in
					// the two generic failure branches below, the button stays locked until the
					// countdown ends.
					mCountTime.cancel();
					mVerfiyView.setText("获取验证码");
					mVerfiyView.setClickable(true);
					showMsg(srresultJsonObject.getString("failureReason"));
				}
			} else {
				showMsg("发送验证码失败，请重试");
			}

		} else {
			showMsg("发送验证码失败，请重试");
		}
	}  

	/** 倒计时 */
	class MyCountTime extends CountDownTimer {
		
		public MyCountTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mVerfiyView.setText("获取验证码");
			/*设置可点击*/
			mVerfiyView.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59400 ms remaining shows as 59秒.
			long mCount = millisUntilFinished / 1000;
			mVerfiyView.setText(mCount+"秒");
		}
	}
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.register1_verify_button:
			getVerification();
			break;
		case R.id.register1_next_view:
			// Unlike the send button, the next button checks the agreement tick before requesting
			// a code.
			if (mIsRead) {
				getVerification();
			} else {
				showMsg("请勾选用户协议!");
			}
			break;
		case R.id.register1_agree_view:
			handleRememberClick();
			break;
		case R.id.register1_protocol_view:
			Intent intent = new Intent(Register1Activity.this, ElectronicInstructionActivity2.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 创建关闭当前界面广播接收
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// The receiver registered in initData is unregistered here, and the countdown is cancelled
		// so its callbacks stop updating views after the activity is gone.
		super.onDestroy();
		/* 取消注册当前界面广播接收 */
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
