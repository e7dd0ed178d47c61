/*
 * Shows the current vehicle's status (lock, trunk, sunroof, windows, engine, air conditioning,
 * heated seat) and turns taps into control actions for that vehicle. When the fragment becomes
 * visible, it registers itself with the application object as the vehicle-status listener. It then
 * renders the cached status or asks the application to fetch it, and it queries the in-car wifi
 * state. setDatatToView turns the status into labels, colours, icons, 0/1 status ints and "0"/"1"
 * string flags, and controlCar later reads those fields to decide whether a tap means open or
 * close. The wifi toggle and the charging-reservation lookup are HTTP calls made here and parsed
 * with fastjson.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.CarReChargeActivity;
import ixlavik.dayun.app.androidn.activity.ControlCarAcAirActivity;
import ixlavik.dayun.app.androidn.activity.ControlCarActivity;
import ixlavik.dayun.app.androidn.activity.ControlCarNodeActivity;
import ixlavik.dayun.app.androidn.activity.ControlPhotoActivity;
import ixlavik.dayun.app.androidn.activity.OwnSettingRailActivity;
import ixlavik.dayun.app.androidn.adapter.HomeControl2Adapter;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.AppointmentRechargeDomain;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.domian.VehicleServiceDomain;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.CustomGridView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class HomeControl2NodeFragment extends Fragment implements SirunAppAplication.NotificationVehicleListener,View.OnClickListener {
	private TextView mAirView;
	private TextView mDoorView;
	private TextView mEngineView;
	private TextView mSkyView;
	private TextView mTrunkView;
	private TextView mWindowView;
	private TextView tvStartEngine;
	private TextView tvStopEngine;
	private CustomGridView mGridView;
	private ImageView mRefreshView;
	/**
	 * Full service list as parsed from the service response; the grid is built only when this is
	 * non-empty.
	 */
	private List<VehicleServiceDomain> mAllServiceDomains;
	/**
	 * Services picked by handleNeedService in mServiceCode order; grid positions index straight
	 * into this list.
	 */
	private List<VehicleServiceDomain> mNeedServiceDomains;
	private VehicleStatusDomain mStatusDomain;
	/**
	 * Status ints are 0 or 1 after setDatatToView, except mAirStatus, which can take an air-mode
	 * number from 1 to 6; handleNeedService copies them into the grid's service items.
	 */
	private int mDoorStatus;
	private int mEngineStatus;
	private int mAirStatus;
	private int mSeatStatus;
	private int mSkyStatus;
	private int mTrunkStatus;
	private int mWindowStatus;
	/**
	 * Service config codes wanted in the grid, in display order; handleNeedService walks this
	 * array in its outer loop, so it fixes the order of the grid.
	 */
	private double mServiceCode[] = new double[] { 10004, 10010, 10007, 10008, 10009, 10006, 10031 };
	private HomeControl2Adapter mAdapter;
	private ImageView mImg_carcontrol_centerlock,mImg_car_windows,mImg_carcontrol_backbag,mImg_carcontrol_sdmd;
	/**
	 * "1" means open and "0" means closed once a status has been rendered; before that they are
	 * empty, so controlCar takes its "close" branches.
	 */
	private String mFlagCenterLock="",mFlagWindow="",mFlagBackBag="",mFlagEngine="";
	private RelativeLayout mRl_carcontrol_sdmd,mRl_carcontrol_backbag,mRl_carcontrol_windows,mRl_carcontrol_centerlock,mRl_carcontrol_suroorf;
	private Dialog mLoadingDialog;
	private String mAirMode;
	/**
	 * Switches the air label from plain on/off to the named mode and is handed to the adapter; it
	 * is read in setDatatToView before handleNeedService runs at the end of the same call.
	 */
	private boolean mIsAirOpenMode;
	private ImageView mImg_dy_dianji,img_carcontrol_ac,img_control_phote;
	private TextView mTxt_show_photo;
	private ImageView mImg_wifi_control;
	/**
	 * Last known wifi state; sendSwitchRequest asks for the opposite of it, and it flips only
	 * after the vehicle confirms.
	 */
	private boolean mIsWifiConnect;
	private RelativeLayout mRl_car_recharge,rlCancelRecharge, mRl_fence;
	private UserVehicleInfo vehicleInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One loading dialog is shared by every request in this fragment and is also passed to the
		// application's status request.
		mLoadingDialog = CommonUtils.createLoadingDialog(getActivity(), "请稍等.....");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.sirun_control_layout2, null);
		initView(rootView);
		vehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();
		if (vehicleInfo != null) {
			String model = vehicleInfo.getBrand();
			// "S" is tested first, so a brand containing both letters hides the photo control; a
			// brand with neither keeps the layout's default visibility.
			if (model.contains("S")) {
				img_control_phote.setVisibility(View.GONE);
				mTxt_show_photo.setVisibility(View.GONE);
			} else if (model.contains("M")) {
				img_control_phote.setVisibility(View.VISIBLE);
				mTxt_show_photo.setVisibility(View.VISIBLE);
			}
		}
		return rootView;
	}

	private void initView(View rootView) {
		mEngineView = (TextView) rootView.findViewById(R.id.control_engine_status);
		mDoorView = (TextView) rootView.findViewById(R.id.control_door_status);
		mWindowView = (TextView) rootView.findViewById(R.id.control_window_status);
		mTrunkView = (TextView) rootView.findViewById(R.id.control_trunk_status);
		mSkyView = (TextView) rootView.findViewById(R.id.control_sky_status);
		mAirView = (TextView) rootView.findViewById(R.id.control_air_status);
		tvStartEngine = (TextView) rootView.findViewById(R.id.tvStartEngine);
		tvStopEngine = (TextView) rootView.findViewById(R.id.tvStopEngine);
		mGridView = (CustomGridView) rootView.findViewById(R.id.control_gridview);
		mRefreshView = (ImageView) rootView.findViewById(R.id.control_refresh_view);
		mRl_carcontrol_centerlock =  (RelativeLayout) rootView.findViewById(R.id.rl_carcontrol_centerlock);
		mRl_carcontrol_windows = (RelativeLayout) rootView.findViewById(R.id.rl_carcontrol_windows);
		mRl_carcontrol_backbag = (RelativeLayout) rootView.findViewById(R.id.rl_carcontrol_backbag);
		mRl_carcontrol_sdmd = (RelativeLayout) rootView.findViewById(R.id.rl_carcontrol_sdmd);
		mImg_carcontrol_centerlock = (ImageView) rootView.findViewById(R.id.img_carcontrol_centerlock);
		mImg_car_windows = (ImageView) rootView.findViewById(R.id.img_car_windows);
		mImg_carcontrol_backbag = (ImageView) rootView.findViewById(R.id.img_carcontrol_backbag);
		mImg_carcontrol_sdmd = (ImageView) rootView.findViewById(R.id.img_carcontrol_sdmd);
		mRl_carcontrol_suroorf = (RelativeLayout) rootView.findViewById(R.id.rl_carcontrol_suroorf);
		mImg_dy_dianji = (ImageView) rootView.findViewById(R.id.img_dy_dianji);
		mImg_wifi_control = (ImageView) rootView.findViewById(R.id.img_wifi_control);
		mRl_car_recharge = (RelativeLayout) rootView.findViewById(R.id.rl_car_recharge);
		rlCancelRecharge = (RelativeLayout) rootView.findViewById(R.id.rlCancelRecharge);
		mRl_fence = (RelativeLayout) rootView.findViewById(R.id.rl_fence);
		img_carcontrol_ac = (ImageView) rootView.findViewById(R.id.img_carcontrol_sunroof);
		img_control_phote = (ImageView) rootView.findViewById(R.id.img_control_phote);
		mTxt_show_photo = (TextView) rootView.findViewById(R.id.txt_show_photo);
		img_control_phote.setOnClickListener(this);
		

		tvStartEngine.setOnClickListener(this);
		tvStopEngine.setOnClickListener(this);
		mRl_fence.setOnClickListener(this);
		mRl_car_recharge.setOnClickListener(this);
		mImg_wifi_control.setOnClickListener(this);
		mImg_dy_dianji.setOnClickListener(this);
		mRl_carcontrol_suroorf.setOnClickListener(this);
		mRl_carcontrol_sdmd.setOnClickListener(this);
		mRl_carcontrol_backbag.setOnClickListener(this);
		mRl_carcontrol_windows.setOnClickListener(this);
		mRl_carcontrol_centerlock.setOnClickListener(this);
		rlCancelRecharge.setOnClickListener(this);
		mRefreshView.setOnClickListener(this);
		// The grid opens a general control screen for the tapped service, passing its status item
		// and the current air mode.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ControlCarActivity.class);
				Bundle bundle = new Bundle();
				// position is valid for mNeedServiceDomains because that same list was given to
				// the grid's adapter in handleNeedService.
				bundle.putSerializable("status_domain", (Serializable) mNeedServiceDomains.get(position));
				intent.putExtras(bundle);
				intent.putExtra("isRefresh", false);
				intent.putExtra("airMode", mAirMode);
				startActivity(intent);
			}
		});

		initData();
	}

	private void initData() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs each time the page becomes visible, so wifi state and status are refreshed on every
		// return to this tab.
		if (isVisibleToUser) {
			sendWifiStatusRequest();
			// Registering before the status request below lets notificationDataChange reach this
			// fragment when the application has new status.
			SirunAppAplication.getInstance().setNotificationVehicleListener(this);
			mStatusDomain = SirunAppAplication.getInstance().getmVehicleStatusDomain();
			if (mStatusDomain != null) {
				setDatatToView();
			} else {
				// With no cached status nothing is drawn here; the views stay as inflated until
				// notificationDataChange supplies data.
				SirunAppAplication.getInstance().sendVehicleStatusRequest(mLoadingDialog);
			}
		}
	}

	/**
	 * Each block below sets four linked things together: label text, colour (coal_b53 for open,
	 * coal_b0 for closed), the status int and, where one exists, the string flag and icon. A
	 * missing or empty source value is treated as closed.
	 */
	private void setDatatToView() {
		if (mStatusDomain.getDoors() != null) {
			if (mStatusDomain.getDoors().isCarLock()) {
				mFlagCenterLock = "1";
				mDoorView.setText("车锁 开启");
				mDoorView.setTextColor(getResources().getColor(R.color.coal_b53));
				mDoorStatus = 1;
				mImg_carcontrol_centerlock.setBackgroundResource(R.mipmap.ic_hccar_zkopen);
			} else {
				mFlagCenterLock = "0";
				mDoorView.setTextColor(getResources().getColor(R.color.coal_b0));
				mDoorView.setText("车锁 关闭");
				mDoorStatus = 0;
				mImg_carcontrol_centerlock.setBackgroundResource(R.mipmap.ic_hccar_zkclose);
			}
		} else {
			mFlagCenterLock = "0";
			mDoorView.setTextColor(getResources().getColor(R.color.coal_b0));
			mDoorView.setText("车锁 关闭");
			mDoorStatus = 0;
			mImg_carcontrol_centerlock.setBackgroundResource(R.mipmap.ic_hccar_zkclose);
		}

		if (mStatusDomain.getDoors() != null) {
			if (mStatusDomain.getDoors().isTailgateOpen()) {
				mTrunkView.setText("后备箱 开启");
				mTrunkStatus = 1;
				mTrunkView.setTextColor(getResources().getColor(R.color.coal_b53));
				mFlagBackBag = "1";
				mImg_carcontrol_backbag.setBackgroundResource(R.mipmap.ic_dy_backbag_open);
			} else {
				mTrunkView.setTextColor(getResources().getColor(R.color.coal_b0));
				mTrunkView.setText("后备箱 关闭");
				mTrunkStatus = 0;
				mFlagBackBag = "0";
				mImg_carcontrol_backbag.setBackgroundResource(R.mipmap.ic_dy_backbag_close);
			}
		} else {
			mTrunkView.setTextColor(getResources().getColor(R.color.coal_b0));
			mTrunkView.setText("后备箱 关闭");
			mTrunkStatus = 0;
			mFlagBackBag = "0";
			mImg_carcontrol_backbag.setBackgroundResource(R.mipmap.ic_dy_backbag_close);
		}

		if (!TextUtils.isEmpty(mStatusDomain.getSunroofOpen())) {
			// Status strings count as open when they are "true" or "1"; any other non-empty text,
			// such as "false" or "0", is closed.
			if (mStatusDomain.getSunroofOpen().equals("true")||mStatusDomain.getSunroofOpen().equals("1")) {
				mSkyView.setText("天窗 开启");
				mSkyStatus = 1;
				mSkyView.setTextColor(getResources().getColor(R.color.coal_b53));

			} else {
				mSkyView.setTextColor(getResources().getColor(R.color.coal_b0));
				mSkyView.setText("天窗 关闭");
				mSkyStatus = 0;
			}
		} else {
			mSkyView.setTextColor(getResources().getColor(R.color.coal_b0));
			mSkyView.setText("天窗 关闭");
			mSkyStatus = 0;
		}

		// Unlike the other fields, windows has no null fallback here, so a status without a
		// windows object cannot be rendered.
		if (mStatusDomain.getWindows().getWindowStatus()) {
			mWindowView.setText("车窗 开启");
			mWindowStatus = 1;
			mWindowView.setTextColor(getResources().getColor(R.color.coal_b53));
			mFlagWindow = "1";
			mImg_car_windows.setBackgroundResource(R.mipmap.ic_hccar_windowsopen);
		} else {
			mWindowView.setText("车窗 关闭");
			mWindowStatus = 0;
			mWindowView.setTextColor(getResources().getColor(R.color.coal_b0));
			mFlagWindow = "0";
			mImg_car_windows.setBackgroundResource(R.mipmap.ic_hccar_windowsclose);
		}

		if (!TextUtils.isEmpty(mStatusDomain.getEngineOn())) {
			if (mStatusDomain.getEngineOn().equals("true") || mStatusDomain.getEngineOn().equals("1")) {
				mEngineView.setText("发动机 开启");
				mEngineStatus = 1;
				mEngineView.setTextColor(getResources().getColor(R.color.coal_b53));
				mFlagEngine = "1";
			} else {
				mEngineView.setText("发动机 关闭");
				mEngineStatus = 0;
				mEngineView.setTextColor(getResources().getColor(R.color.coal_b0));
				mFlagEngine = "0";
			}
		} else {
			// An empty engine value leaves mFlagEngine at whatever it held before, while the label
			// and status int are reset to closed.
			mEngineView.setText("发动机 关闭");
			mEngineStatus = 0;
			mEngineView.setTextColor(getResources().getColor(R.color.coal_b0));
		}

		// A null air mode keeps the previous mAirMode, which is what the grid and the air screen
		// receive.
		if (mStatusDomain.getAirMode() != null) {
			mAirMode = mStatusDomain.getAirMode();
		}

		if (mStatusDomain.getHeater() != null && !TextUtils.isEmpty(mStatusDomain.getHeater().getStatus())) {
			if (mStatusDomain.getHeater().getStatus().equals("true") ||mStatusDomain.getHeater().getStatus().equals("1")) {
				img_carcontrol_ac.setBackgroundResource(R.mipmap.ic_dy_air_open_tt);
				mAirView.setText("空调 开启");
				mAirStatus = 1;
				mAirView.setTextColor(getResources().getColor(R.color.coal_b53));
				mAirMode = mStatusDomain.getAirMode();
				Log.e("xqm","sdsdd"+mAirMode);
				// mAirMode must be a decimal integer at this point, or parseInt throws
				// NumberFormatException. Example: mode "0" shows 全自动 and stores mAirStatus 6, so
				// controlCar later treats the air as on and offers to close it.
				if (mIsAirOpenMode) {
					mAirStatus = Integer.parseInt(mAirMode);
					if (mAirStatus==1){
						mAirView.setText("一键除霜");
					}else if (mAirStatus==2){
						mAirView.setText("最大制冷");
					}else if (mAirStatus==3){
						mAirView.setText("最大制热");
					}else if (mAirStatus==4){
						mAirView.setText("负离子");
					}else if (mAirStatus==5){
						mAirView.setText("座舱清洁");
					}else if (mAirStatus==6||mAirStatus==0){
						mAirView.setText("全自动");
						mAirStatus=6;
					}
				}
			} else {
				mAirView.setText("空调 关闭");
				mAirStatus = 0;
				mAirView.setTextColor(getResources().getColor(R.color.coal_b0));
				img_carcontrol_ac.setBackgroundResource(R.mipmap.ic_dy_air_closetwo);
			}
		} else {
			mAirView.setText("空调 关闭");
			mAirStatus = 0;
			mAirView.setTextColor(getResources().getColor(R.color.coal_b0));
			img_carcontrol_ac.setBackgroundResource(R.mipmap.ic_dy_air_closetwo);
		}

		if (!TextUtils.isEmpty(mStatusDomain.getHeatedSeatStatus())) {
			if (mStatusDomain.getHeatedSeatStatus().equals("true") || mStatusDomain.getHeatedSeatStatus().equals("1")) {
				mSeatStatus = 1;
			} else {
				mSeatStatus = 0;
			}
		} else {
			mSeatStatus = 0;
		}

		// The grid is rebuilt only after status is rendered, because handleNeedService copies the
		// status ints and timestamps set above into the service items.
		if (mAllServiceDomains != null && mAllServiceDomains.size() > 0) {
			handleNeedService();
		}
	}

	/**
	 * Posts to vehicles/{userId}/{vin}/service with the shared request headers; a failure is
	 * ignored and leaves mAllServiceDomains as it was.
	 */
	private void sendGetServiceRequest() {
		AddRequestHeader.addHeader(SirunHttpClient.getClient(), getActivity());
		SirunHttpClient.post("vehicles/" + PrefHelper.getUserId(getActivity()) + "/" + PrefHelper.getVehicleVin(getActivity()) + "/service",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						handleServiceRestltString(new String(responseString));
					}

					@Override
					public void onFailure(Throwable error, String responseString) {
					}
				});
	}

	/**
	 * The response is nested: an outer "result" of 1 holds "srresult" as a JSON string, whose
	 * "data" string in turn holds the "serviceList" array. An empty level at any depth leaves the
	 * previous list in place. The outer object must carry an integer "result", since unboxing a
	 * missing value throws.
	 */
	private void handleServiceRestltString(String resultString) {
		DLog.e(resultString);
		JSONObject jsonObject = ((JSONObject) JSON.parse(resultString));
		int result = (Integer) jsonObject.get("result");
		if (result == 1) {
			String resultStatus = jsonObject.getString("srresult");
			if (!TextUtils.isEmpty(resultStatus)) {
				JSONObject contentObject = (JSONObject) JSON.parse(resultStatus);
				String data = contentObject.getString("data");
				if (!TextUtils.isEmpty(data)) {
					JSONObject serviceJSON = (JSONObject) JSON.parse(data);
					String serviceList = serviceJSON.getString("serviceList");
					if (!TextUtils.isEmpty(serviceList)) {
						mAllServiceDomains = (List<VehicleServiceDomain>) JSONArray.parseArray(serviceList, VehicleServiceDomain.class);
						// The parsed list is also handed to the application object so other
						// screens can read it.
						SirunAppAplication.getInstance().setmAllServiceDomains(mAllServiceDomains);
					}
				}
			}
		}
	}

	/**
	 * Builds the grid list by matching each wanted code against every service, keeping those with
	 * serviceSelected equal to 1. Example: services 10006 and 10004, both selected, appear as
	 * 10004 then 10006, because the outer loop follows mServiceCode. Two services with the same
	 * code would both be added.
	 */
	private void handleNeedService() {
		mNeedServiceDomains = new ArrayList<VehicleServiceDomain>();
		for (int i = 0; i < mServiceCode.length; i++) {
			double typeCode = mServiceCode[i];
			for (int k = 0; k < mAllServiceDomains.size(); k++) {
				VehicleServiceDomain statusDomain = mAllServiceDomains.get(k);
				if ((typeCode == statusDomain.getServiceConfigCode()) && (statusDomain.getServiceSelected() == 1)) {

					// Each matched code gets the status int and timestamp of its feature: 10006
					// trunk, 10007 windows, 10008 air, 10009 sunroof, 10010 engine, 10004 lock,
					// 10031 heated seat. These values change the service objects themselves, not
					// copies.
					if (statusDomain.getServiceConfigCode() == 10006) {
						statusDomain.setServiceStatus(mTrunkStatus);
						statusDomain.setServiceTimestamp(mStatusDomain.getTrunkOpenTimestamp());
					} else if (statusDomain.getServiceConfigCode() == 10007) {
						statusDomain.setServiceStatus(mWindowStatus);
						statusDomain.setServiceTimestamp(mStatusDomain.getWindows().getTimestamp());
					} else if (statusDomain.getServiceConfigCode() == 10008) {
						statusDomain.setServiceStatus(mAirStatus);
						statusDomain.setServiceTimestamp(mStatusDomain.getHeater().getTimestamp());
					} else if (statusDomain.getServiceConfigCode() == 10009) {
						statusDomain.setServiceStatus(mSkyStatus);
						statusDomain.setServiceTimestamp(mStatusDomain.getSunroofOpenTimestamp());
					} else if (statusDomain.getServiceConfigCode() == 10010) {
						statusDomain.setServiceStatus(mEngineStatus);
						statusDomain.setServiceTimestamp(mStatusDomain.getEngineOnTimestamp());
					} else if (statusDomain.getServiceConfigCode() == 10004) {
						statusDomain.setServiceStatus(mDoorStatus);
						statusDomain.setServiceTimestamp(mStatusDomain.getCarLockedTimestamp());
					} else if (statusDomain.getServiceConfigCode() == 10031) {
						statusDomain.setServiceStatus(mSeatStatus);
						statusDomain.setServiceTimestamp(mStatusDomain.getTime());
					}else if (statusDomain.getServiceConfigCode() == 10033){
						mIsAirOpenMode = true;
					}

					mNeedServiceDomains.add(statusDomain);
				}
			}
		}

		// A fresh adapter is created on every status update instead of refreshing the old one, so
		// the grid always reflects the latest list and air-mode flag.
		mAdapter = new HomeControl2Adapter();
		mAdapter.setmNeedServiceDomains(mNeedServiceDomains);
		mAdapter.setmIsAirOpenMode(mIsAirOpenMode);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void notificationDataChange() {
		mStatusDomain = SirunAppAplication.getInstance().getmVehicleStatusDomain();
		setDatatToView();
	}

	@Override
	public void onClick(View v) {
		// Most buttons map to a one-character operation code for controlCar; both tvStartEngine
		// and img_dy_dianji send "7". Refresh, photo, recharge, fence, wifi and cancel-recharge
		// are handled without controlCar.
		switch (v.getId()) {
		case R.id.control_refresh_view:
			Intent intent = new Intent(getActivity(), ControlCarActivity.class);
			intent.putExtra("isRefresh", true);
			startActivity(intent);
			break;
			case  R.id.img_control_phote:
				startActivity(new Intent(getActivity(),ControlPhotoActivity.class));
				break;
			case R.id.tvStartEngine:
				controlCar("7");
				break;
			case R.id.tvStopEngine:
				controlCar("8");
				break;
			case R.id.rl_carcontrol_centerlock:
				controlCar("0");
				break;
			case R.id.rl_carcontrol_sdmd:
				controlCar("1");
				break;
			case R.id.rl_carcontrol_windows:
				controlCar("3");
				break;
			case R.id.rl_carcontrol_backbag:
				controlCar("5");
				break;
			case R.id.rl_carcontrol_suroorf:
				controlCar("6");
				break;
			case R.id.img_dy_dianji:
				controlCar("7");
				break;
			case R.id.img_wifi_control:
				sendSwitchRequest();
				break;
			case R.id.rlCancelRecharge:
				onClickCancelRecharge();
				break;
			case R.id.rl_car_recharge:
				Intent senIntent = new Intent(getActivity(), CarReChargeActivity.class);
				startActivity(senIntent);
				break;
			case R.id.rl_fence:
				railIntent();
				break;
		default:
			break;
		}
	}

	/**
	 * Starts a control screen whose "controltype" extra names the action. For lock, windows and
	 * trunk it is chosen from the flag: "0" gives the open action, and anything else, including
	 * the empty value before a status arrives, gives the close action. Codes other than those
	 * handled fall through and do nothing.
	 */
	private void controlCar(String carOpert) {
		switch (carOpert){
			case "0":
				if (mFlagCenterLock.equals("0")) {
					Intent intent = new Intent(getActivity(), ControlCarNodeActivity.class);
					intent.putExtra("isRefresh", false);
					intent.putExtra("controltype", "centerlockopen");
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), ControlCarNodeActivity.class);
					intent.putExtra("isRefresh", false);
					intent.putExtra("controltype", "centerlockclose");
					startActivity(intent);
				}
				break;
			case "1":
				Intent intent = new Intent(getActivity(), ControlCarNodeActivity.class);
				intent.putExtra("isRefresh", false);
				intent.putExtra("controltype", "controlmd");
				startActivity(intent);
				break;

			case "3":
				if (mFlagWindow.equals("0")) {
					Intent intent2 = new Intent(getActivity(), ControlCarNodeActivity.class);
					intent2.putExtra("isRefresh", false);
					intent2.putExtra("controltype", "windowsopen");
					startActivity(intent2);
				} else {
					Intent intent2 = new Intent(getActivity(), ControlCarNodeActivity.class);
					intent2.putExtra("isRefresh", false);
					intent2.putExtra("controltype", "windowsclose");
					startActivity(intent2);
				}

				break;
			case "5":
				if (mFlagBackBag.equals("0")) {
					Intent intent3 = new Intent(getActivity(), ControlCarNodeActivity.class);
					intent3.putExtra("isRefresh", false);
					intent3.putExtra("controltype", "backbagopen");
					startActivity(intent3);
				} else {
					Intent intent3 = new Intent(getActivity(), ControlCarNodeActivity.class);
					intent3.putExtra("isRefresh", false);
					intent3.putExtra("controltype", "backbagclose");
					startActivity(intent3);
				}

				break;

			case "6":
				// Air control depends on mAirStatus, not a string flag: 0 opens the
				// air-conditioning screen with the current mode so a mode can be picked, and any
				// non-zero value, including modes 1 to 6, sends "accsclose".
				if (mAirStatus==0) {
					Intent intent4 = new Intent(getActivity(), ControlCarAcAirActivity.class);
					intent4.putExtra("isRefresh", false);
					intent4.putExtra("controltype", "backbagclose");
					intent4.putExtra("airMode", mAirMode);
					intent4.putExtra("flagcenter", "0");
					Log.e("xqm","airmodes"+mAirMode);
					startActivity(intent4);
				} else {
					Intent intent4 = new Intent(getActivity(), ControlCarNodeActivity.class);
					intent4.putExtra("isRefresh", false);
					intent4.putExtra("controltype", "accsclose");
					startActivity(intent4);
				}

				break;

			case "7":
				Intent car7 = new Intent(getActivity(), ControlCarNodeActivity.class);
				car7.putExtra("isRefresh", false);
				car7.putExtra("controltype", "engineopen");
				startActivity(car7);
				break;

			case "8":
				Intent car8 = new Intent(getActivity(), ControlCarNodeActivity.class);
				car8.putExtra("isRefresh", false);
				car8.putExtra("controltype", "engineclose");
				startActivity(car8);
				break;
			default:
				break;
		}

	}


	/**
	 * Fetches whether in-car wifi is on; a failure leaves the icon and mIsWifiConnect as they
	 * were.
	 */
	private void sendWifiStatusRequest() {
		SirunHttpClient.get("vehicles/" + PrefHelper.getUserId(getActivity()) + "/" + PrefHelper.getVehicleVin(getActivity()) + "/wifistatus",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
						handleWifiStatusResultString(new String(responseString));
					}

					@Override
					public void onFailure(Throwable error, String responseString) {

					}
				});
	}

	private void handleWifiStatusResultString(String resultString) {
		DLog.e(resultString);
		JSONObject jsonObject = ((JSONObject) JSON.parse(resultString));
		int result = (Integer) jsonObject.get("result");
		if (result == 1) {
			// getBooleanValue yields false when "srresult" is missing, so an absent value shows
			// wifi as off.
			mIsWifiConnect = jsonObject.getBooleanValue("srresult");
			if (mIsWifiConnect) {
				mImg_wifi_control.setBackgroundResource(R.mipmap.ic_dy_wifi_open);
			} else {
				mImg_wifi_control.setBackgroundResource(R.mipmap.ic_dy_wifi_close);
			}
		} else {
			mIsWifiConnect = false;
			mImg_wifi_control.setBackgroundResource(R.mipmap.ic_dy_wifi_close);
		}
	}

	/**
	 * Asks the vehicle to switch wifi to the opposite of mIsWifiConnect; the state flips only in
	 * handleSwitchResultString after the vehicle confirms. Example: with wifi known on, the body
	 * is {"executionTrigger":"wifiOff"}.
	 */
	private void sendSwitchRequest() {
		mLoadingDialog.show();
		Map<String, String> paramms = new HashMap<String, String>();
		if (mIsWifiConnect) {
			paramms.put("executionTrigger", "wifiOff");
		} else {
			paramms.put("executionTrigger", "wifiOn");
		}

		String url = "execute/" + PrefHelper.getVehicleVin(getActivity()) + "/vehicleControl/wifiSwitch";
		String json;
		StringEntity entity;
		try {
			json = CommonUtils.mapToJson(paramms);
			entity = new StringEntity(json, "UTF-8");
			// This call uses the full Urls.WEB_ULR address with an explicit JSON body, while the
			// other requests here pass a path only.
			SirunHttpClient.post(getActivity(), Urls.WEB_ULR + url, entity, "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					handleSwitchResultString(responseString);
				}

				@Override
				public void onFailure(Throwable error, String responseString) {
					super.onFailure(error, responseString);
					AwToastUtil.showShort("设置失败，请重试！");
					mLoadingDialog.cancel();
				}
			});
		} catch (UnsupportedEncodingException e) {
			DLog.e(e.toString());
		}
	}

	private void handleSwitchResultString(String resultString) {
		// The dialog is closed before parsing so it goes away whatever the response holds.
		mLoadingDialog.cancel();
		DLog.e(resultString);
		JSONObject jsonObject = ((JSONObject) JSON.parse(resultString));
		int result = (Integer) jsonObject.get("result");
		if (result == 1) {
			String resultStatus = jsonObject.getString("srresult");
			// srresult is itself a JSON string that must parse to an object carrying
			// "executeResult".
			JSONObject contentObject = (JSONObject) JSON.parse(resultStatus);
			boolean executeResult = contentObject.getBoolean("executeResult");
			// A false executeResult shows no message and leaves the wifi state and icon unchanged.
			if (executeResult) {
				if (mIsWifiConnect) {
					mIsWifiConnect = false;
					mImg_wifi_control.setBackgroundResource(R.mipmap.ic_dy_wifi_close);
				} else {
					mIsWifiConnect = true;
					mImg_wifi_control.setBackgroundResource(R.mipmap.ic_dy_wifi_open);
				}
			}

		} else {
			AwToastUtil.showShort("设置失败，请重试");
		}

	}

	/**
	 * Opens the fence (rail) settings screen; nothing is passed.
	 */
	private void railIntent() {
		Intent intent = new Intent(getActivity(), OwnSettingRailActivity.class);
		startActivity(intent);
	}

	private void onClickCancelRecharge() {

		// Charging status "2" is taken as charging. The warning does not return early, so the
		// reservation query below runs whatever the status is.
		if (!"2".equals(mStatusDomain.getElectricizeStatus()) ) {
			AwToastUtil.showShort("当前车辆不在充电状态");
		}
		getRechargeListData();
	}

	/**
	 * Looks up this vehicle's charging reservations; the dialog is closed in both callbacks before
	 * any parsing, so a failed request only hides the dialog without a message.
	 */
	private void getRechargeListData() {
			mLoadingDialog.show();
		AddRequestHeader.addHeader(SirunHttpClient.getClient(), getContext());
		SirunHttpClient.post("execute/" + PrefHelper.getUserId(getContext()) + "/" + PrefHelper.getVehicleVin(getContext()) + "/vehicleControl" +
						"/queryOrderCarChargeMap"
				, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
						mLoadingDialog.cancel();
						handleRechargeListDataResultString(new String(responseString));
					}

					@Override
					public void onFailure(Throwable error, String responseString) {
						mLoadingDialog.cancel();
					}
				});
	}

	private void handleRechargeListDataResultString(String resultString) {
		JSONObject jsonObject = ((JSONObject) JSON.parse(resultString));
		int result = (Integer) jsonObject.get("result");
		if (result == 1) {
			// srresult is parsed straight into the reservation type; only the first entry of its
			// list is examined.
			AppointmentRechargeDomain rechargeDomain = JSONArray.parseObject(jsonObject.getString("srresult"), AppointmentRechargeDomain.class);
			if (rechargeDomain != null && rechargeDomain.getList() != null && rechargeDomain.getList().size() > 0) {
				// only reservations in status 1 or 3 can be cancelled
				if (rechargeDomain.getList().get(0).getStatus() == 1
						|| rechargeDomain.getList().get(0).getStatus() == 3) {
					// The cancel screen receives the reservation's id as "rechargeId" so it knows
					// which reservation to cancel.
					Intent intent = new Intent(getActivity(), ControlCarNodeActivity.class);
					intent.putExtra("isRefresh", false);
					intent.putExtra("controltype", "cancelRechargeReservation");
					intent.putExtra("rechargeId", rechargeDomain.getList().get(0).getId());
					startActivity(intent);

				} else {
					// A first reservation in any other status is reported as not charging, and no
					// cancel screen opens.
					AwToastUtil.showShort("当前车辆不在充电状态");
				}
			} else {
				// An empty or missing reservation list is reported as a failed cancel, the same
				// message as a non-1 result.
				AwToastUtil.showShort("取消充电失败,请重试");
			}
		} else {
			AwToastUtil.showShort("取消充电失败,请重试");
		}
	}
}
