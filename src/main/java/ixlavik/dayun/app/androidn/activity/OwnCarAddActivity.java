/*
 * Collects a name, ID card number and VIN for a new vehicle, checks them, and posts them along
 * with the phone number passed in by the intent to the vehicle-add endpoint. A response whose
 * idVerifyResult is true broadcasts add_vehicle_close, opens OwnCarAddSucceedActivity with the
 * parsed vehicle, and finishes this screen. Otherwise the server's failure reason, or a generic
 * failure message, is shown.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Intent;
import android.os.Bundle;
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
import ixlavik.dayun.app.androidn.domian.AddVehicleInfoDomain;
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

/**
 * 新增车辆界面
 *
 */
public class OwnCarAddActivity extends BaseActivity {

	private View mBarView;
	private LinearLayout mBackLayout;
	private TextView mTitleView;
	private EditText mNameText, mNumText, mVinText;
	private TextView mNextView;
	private String mNameString, mNumString, mVinString;
	private String mPhoneString;

	@Override
	public void initWidget() {
		setContentView(R.layout.own_car_add);
		initView();
	}

	private void initView() {
		mBarView = findViewById(R.id.car_add_actionbar);
		mBackLayout = (LinearLayout) mBarView.findViewById(R.id.actionbar_back);
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_textview);
		mNameText = (EditText) findViewById(R.id.car_add_name_text);
		mNumText = (EditText) findViewById(R.id.car_add_num_text);
		mVinText = (EditText) findViewById(R.id.car_add_vin_text);
		mNextView = (TextView) findViewById(R.id.car_add_next_view);

		mNextView.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
		initData();
	}

	private void initData() {
		mTitleView.setText("新增车辆");
		// Read from the "phoneString" extra. If it is absent, the field is null, and null is sent
		// as phoneNum.
		mPhoneString = getIntent().getStringExtra("phoneString");
	}

	/**
	 * Checks run in order, and the first failure shows its message and stops. The ID check rejects
	 * anything under 18 characters, so a 17-character entry fails while 18 or more passes. Only
	 * after all checks pass does the network check decide whether to send.
	 */
	private void reViewData() {
		mNameString = mNameText.getText().toString();
		mNumString = mNumText.getText().toString();
		mVinString = mVinText.getText().toString();
		if (TextUtils.isEmpty(mNameString)) {
			showMsg("请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(mNumString)) {
			showMsg("请输入身份证号码");
			return;
		}
		if (mNumString.length() < 18) {
			showMsg("请输入正确的身份证号码");
			return;
		}
		if (TextUtils.isEmpty(mVinString)) {
			showMsg("请输入车架号");
			return;
		}

		if (CommonUtils.isNetworkConnection()) {
			sendAddRequest();
		} else {
			showMsg(R.string.network_error);
		}
	}

	private void sendAddRequest() {
		getmLoadingDialog().show();
		// The four fields are sent as a JSON object built from this map.
		Map<String, String> params = new HashMap<String, String>();
		params.put("trueName", mNameString);
		params.put("idCard", mNumString);
		params.put("vin", mVinString);
		params.put("phoneNum", mPhoneString);
		String userId = PrefHelper.getUserId(OwnCarAddActivity.this);
		try {
			SirunHttpClient.post(
					this,
					Urls.WEB_ULR + "user/" + userId + "/vehicle/add",
					new StringEntity(CommonUtils.mapToJson(params), "UTF-8"),
					"application/json;charset=utf-8",
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							handleAddResultString(new String(responseString));
						}

						@Override
						public void onFailure(Throwable error, String content) {
							getmLoadingDialog().cancel();
							showMsg("添加失败，请重试！");
						}
					});
		} catch (UnsupportedEncodingException e) {
			// The encoding failure is only logged here.
			DLog.e(e.toString());
		}
	}

	private void handleAddResultString(String resultString) {
		getmLoadingDialog().cancel();
		DLog.e(resultString);
		JSONObject object = (JSONObject) JSON.parse(resultString);
		// srresult is parsed twice: once as a JSONObject to read idVerifyResult and failureReason,
		// and again into AddVehicleInfoDomain for the success screen.
		if ((Integer) object.get("result") == 1) {
			String carListJson = object.getString("srresult");
			JSONObject bodyJson = (JSONObject) JSON.parse(carListJson);
			boolean idVerifyResult = bodyJson.getBoolean("idVerifyResult");
			if(idVerifyResult){
				// Sent before the success screen starts, so any receiver registered for
				// add_vehicle_close gets it.
				sendBroadcast(new Intent("add_vehicle_close"));
				AddVehicleInfoDomain userVehicleInfo = JSONObject.parseObject(carListJson,
						AddVehicleInfoDomain.class);
				Intent mInt = new Intent(OwnCarAddActivity.this,
						OwnCarAddSucceedActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("vehicle", userVehicleInfo);
				mInt.putExtras(mBundle);
				startActivity(mInt);
				// Finishing removes the form from the back stack, so back from the success screen
				// does not return to it.
				finish();
			} else {
				showMsg(bodyJson.getString("failureReason"));
			}
		} else {
			showMsg("添加失败，请重试！");
		}
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.car_add_next_view:
			reViewData();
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
