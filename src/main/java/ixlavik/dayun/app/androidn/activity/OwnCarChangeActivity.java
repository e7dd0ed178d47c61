/*
 * Lists the user's vehicles and lets them switch the active one, delete one, or start adding a new
 * one. onResume fetches the list every time the screen comes forward and fills an
 * OwnChangeCarAdapter, whose delete callback lands in delete(). Switching and deleting share one
 * dialog layout and one sure-button handler. mFlag records which action opened the dialog, and
 * mChangePosition or mDeletePosition holds the chosen row. A confirmed switch calls
 * LoginUtil.toLogin(false) on success, while a confirmed delete reloads the list.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.OwnChangeCarAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.LoginUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.util.List;

import org.apache.http.Header;

public class OwnCarChangeActivity extends BaseActivity implements
		OwnChangeCarAdapter.TextViewClickListener {

	private LinearLayout mBackLayout;
	private ListView mListView;
	private List<UserVehicleInfo> mVehicleInfos;
	private OwnChangeCarAdapter mAdapter;
	/**
	 * Index into mVehicleInfos of the row chosen for switching. It is read when the dialog's sure
	 * button is pressed.
	 */
	private int mChangePosition;
	private Dialog mDialog;
	private int mDeletePosition;
	/** 是否是切换车辆请求 **/
	private boolean mFlag = true;
	private ImageView mAddView;

	@Override
	public void initWidget() {
		setContentView(R.layout.own_car_change);
		initView();

	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.own_car_change_back);
		mListView = (ListView) findViewById(R.id.own_car_change_listview);
		mAddView = (ImageView) findViewById(R.id.own_car_change_add);
		mAddView.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 当前车辆不可切换
				int index = -1;
				// Finds the row whose flag is 1, treated as the current vehicle. If several rows
				// match, the last one wins. If none match, index stays -1 and every row opens the
				// switch dialog.
				for (int i = 0; i < mVehicleInfos.size(); i++) {
					if (mVehicleInfos.get(i).getFlag() == 1) {
						index = i;
					}
				}
				// Tapping the current vehicle's row does nothing. mChangePosition is stored right
				// after show(), and it is read only once the user presses sure.
				if (position != index) {
					changeDialog();
					mChangePosition = position;
				}
			}
		});
	}

	private void changeDialog() {
		mFlag = true;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sirun_dialog, null);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.dialog_layout);
		TextView textView = (TextView) view.findViewById(R.id.dialog_content);
		TextView sureView = (TextView) view.findViewById(R.id.dialog_sure);
		TextView cancleView = (TextView) view.findViewById(R.id.dialog_cancle);
		sureView.setOnClickListener(this);
		cancleView.setOnClickListener(this);
		textView.setText("确定要切换车辆吗？");
		// A new Dialog is built on each call, so mDialog always refers to the dialog most recently
		// shown. That is the one the sure and cancel handlers close.
		mDialog = new Dialog(this, R.style.finger_dialog);
		mDialog.setCancelable(true);
		mDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mDialog.show();
	}

	private void sendChangeCarRequest(UserVehicleInfo userVehicleInfo) {
		if (CommonUtils.isNetworkConnection()) {
			getmLoadingDialog().show();
			// Adds headers to the shared HTTP client before the post. The path uses the user id
			// from PrefHelper and the chosen vehicle's VIN.
			AddRequestHeader.addHeader(SirunHttpClient.getClient(), this);
			SirunHttpClient.post("user/" + PrefHelper.getUserId(this) + "/vehicle/" + userVehicleInfo.getVin() + "/change", new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {
					handleChangeCarResultString(new String(responseBody));
				}
				@Override
				public void onFailure(Throwable e, String errorResponse) {
					getmLoadingDialog().cancel();
					showMsg("切换车辆失败，请重试！");
				}
			});
		} else {
			showMsg(R.string.network_error);
		}
	}

	/**
	 * Success requires "result" 1 and a boolean "srresult" of true, which then calls
	 * LoginUtil.toLogin(false). Any other combination shows the failure message.
	 */
	private void handleChangeCarResultString(String response) {
		getmLoadingDialog().cancel();
		DLog.e(response);
		JSONObject jsonObject = (JSONObject) JSON.parse(response);
		if ((Integer)jsonObject.get("result") == 1) {
			if (jsonObject.getBoolean("srresult")) {
				LoginUtil.toLogin(false);
			}else {
				showMsg("切换车辆失败，请重试！");
			}
		}else {
			showMsg("切换车辆失败，请重试！");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so a vehicle added from OwnCarAddVerifyActivity
		// shows up when the user comes back.
		sendCarListRequest();
	}

	private void sendCarListRequest() {
		getmLoadingDialog().show();
		AddRequestHeader.addHeader(SirunHttpClient.getClient(), this);
		SirunHttpClient.post("user/" + PrefHelper.getUserId(this)
				+ "/vehicle/list", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				handleCarListResultString(new String(responseBody));
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				getmLoadingDialog().cancel();
			}
		});
	}

	/**
	 * With "result" 1, mVehicleInfos is replaced by the parsed list, but a new adapter is built
	 * only when that list is non-empty. With any other result, both the list and the adapter stay
	 * as they were. A failed request only hides the loading dialog.
	 */
	private void handleCarListResultString(String response) {
		getmLoadingDialog().cancel();
		DLog.e(response);
		JSONObject jsonObject = (JSONObject) JSON.parse(response);
		if ((Integer)jsonObject.get("result") == 1) {
			mVehicleInfos = JSONArray.parseArray(jsonObject.getString("srresult"), UserVehicleInfo.class);
			if (mVehicleInfos!=null && mVehicleInfos.size() > 0) {
				mAdapter = new OwnChangeCarAdapter();
				mAdapter.setmVehicleInfos(mVehicleInfos);
				mAdapter.setTextViewClickListener(this);
				mListView.setAdapter(mAdapter);
			}
		}
	}
	
	private void addIntent() {
		startActivity(new Intent(this,OwnCarAddVerifyActivity.class));
	}
	
	private void changeCar() {
		mDialog.cancel();
		// Uses the position stored when the row was tapped. The list must not have been reloaded
		// in a way that shifts rows in between.
		sendChangeCarRequest(mVehicleInfos.get(mChangePosition));
	}

	@Override
	public void widgetClick(View v) {

		switch (v.getId()) {
		case R.id.own_car_change_back:
			finish();
			break;
		case R.id.dialog_cancle:
			mDialog.cancel();
			break;
		case R.id.dialog_sure:
			// The same sure id serves both dialogs, and mFlag decides whether this press switches
			// or deletes.
			if (mFlag) {
				changeCar();
			}else {
				mDialog.cancel();
				sendDeleteRequest();
			}
			break;
		case R.id.own_car_change_add:
			addIntent();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called by the adapter with the row position. It records the position, sets mFlag to false,
	 * and shows the shared dialog layout with the delete prompt.
	 */
	@Override
	public void delete(int position) {
		mDeletePosition = position;
		mFlag = false;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sirun_dialog, null);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.dialog_layout);
		TextView textView = (TextView) view.findViewById(R.id.dialog_content);
		TextView sureView = (TextView) view.findViewById(R.id.dialog_sure);
		TextView cancleView = (TextView) view.findViewById(R.id.dialog_cancle);
		sureView.setOnClickListener(this);
		cancleView.setOnClickListener(this);
		textView.setText("确定要删除吗？");
		mDialog = new Dialog(this, R.style.finger_dialog);
		mDialog.setCancelable(true);
		mDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mDialog.show();
	}

	private void sendDeleteRequest() {
		if (CommonUtils.isNetworkConnection()) {
			getmLoadingDialog().show();
			// Sends a GET whose path is built from the user id held by the application singleton
			// and the VIN of the row at mDeletePosition. A failed request only hides the loading
			// dialog.
			SirunHttpClient.get(
					"vehicles/"
							+ SirunAppAplication.getInstance().getmUserInfo()
									.getUserId() + "/"
							+ mVehicleInfos.get(mDeletePosition).getVin()
							+ "/delVehicle/", new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							handleDeleteResultString(new String(responseBody));
						}

						@Override
						public void onFailure(Throwable e,
								String errorResponse) {
							getmLoadingDialog().cancel();
						}
					});
		} else {
			showMsg(R.string.network_error);
		}
	}

	private void handleDeleteResultString(String response) {
		getmLoadingDialog().cancel();
		DLog.e(response);
		JSONObject jsonObject = (JSONObject) JSON.parse(response);
		if ((Integer) jsonObject.get("result") == 1) {
			String string = jsonObject.getString("srresult");
			// Success requires "srresult" to be exactly the string "成功". A successful delete
			// reloads the list through sendCarListRequest, which rebuilds the adapter.
			if (string.equals("成功")) {
				showMsg("删除成功");
				sendCarListRequest();
			} else {
				showMsg("删除失败，请重试");
			}
		}else {
			showMsg("删除失败，请重试");
		}
	}

	/**
	 * Only calls super and adds no behaviour of its own.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
}
