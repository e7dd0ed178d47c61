/*
 * Shows a vehicle's door, trunk, window and flash-and-horn states as text, and lists selected
 * vehicle services in a grid whose cells open a control screen. When the page becomes visible, or
 * when notificationDataChange runs, the application's cached vehicle status is turned into texts
 * and 0/1 flags. If a service list has been loaded, those flags and timestamps are then copied
 * into the matching service entries, in a fixed code order, to build the grid adapter. The service
 * list itself comes from a POST whose JSON reply is nested inside strings.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.ControlCarActivity;
import ixlavik.dayun.app.androidn.adapter.HomeControl3Adapter;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.VehicleServiceDomain;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.CustomGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * <p>
 * Description:中控页面
 * </p>
 *
 */
public class HomeControl3Fragment extends Fragment implements SirunAppAplication.NotificationVehicleListener {

	private TextView mFluteView;
	private TextView mDoorView;
	private TextView mWindowView;
	private TextView mTrunkView;
	private CustomGridView mGridView;

	private VehicleStatusDomain mStatusDomain;
	private List<VehicleServiceDomain> mAllServiceDomains;
	private List<VehicleServiceDomain> mNeedServiceDomains;

	/**
	 * These flags start at 0. They are set to 1 only when the matching status reads "true" or "1",
	 * and each status update resets them to 0 first.
	 */
	private int mFluteStatus;
	private int mDoorStatus;
	private int mWindowStatus;
	private int mTrunkStatus;
	private int mSkyStatus;
	private int mAirStatus;


	// 网格中显示的服务码及其顺序
	private double[] mServiceCode = { 10004.0,
			10007.0, 10005.0,
			10011.0,
			10006.0
	};

	private HomeControl3Adapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.sirun_control_layout3, null);
		initView(root);
		return root;
	}

	private void initView(View root) {
		mFluteView = (TextView) root.findViewById(R.id.control_flute_status);
		mDoorView = (TextView) root.findViewById(R.id.control_door_status);
		mWindowView = (TextView) root.findViewById(R.id.control_window_status);
		mTrunkView = (TextView) root.findViewById(R.id.control_trunk_status);

		mGridView = (CustomGridView) root.findViewById(R.id.control_gridview);

		// position indexes mNeedServiceDomains, the same list handed to the adapter, so the
		// clicked cell and the entry sent under the key status_domain always match.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 带参数跳转
				Intent intent = new Intent(getActivity(), ControlCarActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("status_domain", (Serializable) mNeedServiceDomains.get(position));
				intent.putExtras(bundle);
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
		// Only the change to visible triggers a refresh. When no status is cached, a status
		// request is sent instead and nothing is drawn here.
		if (isVisibleToUser) {
			// 更新
			mStatusDomain = SirunAppAplication.getInstance().getmVehicleStatusDomain();
			if (mStatusDomain != null) {
				setDatatToView();
			} else {
				SirunAppAplication.getInstance().sendVehicleStatusRequest(null);
			}
		}
	}

	private void setDatatToView() {
		// Flags are only ever raised to 1 below, never lowered, so they must be cleared first or
		// an open state from an earlier update would stick. A text reads open only for the exact
		// strings true or 1; empty, null or any other value reads closed. For example, carLocked
		// "1" gives the door-open text and mDoorStatus 1, while "false" gives closed and 0.
		mFluteStatus = mDoorStatus = mWindowStatus = mTrunkStatus = 0;
		// 车门状态
		if (!TextUtils.isEmpty(mStatusDomain.getCarLocked())) {
			if (mStatusDomain.getCarLocked().equals("true") || mStatusDomain.getCarLocked().equals("1")) {
				mDoorView.setText("车门 开启");
				mDoorStatus = 1;
			} else {
				mDoorView.setText("车门 关闭");
			}
		} else {
			mDoorView.setText("车门 关闭");
		}
		// 后备箱
		if (!TextUtils.isEmpty(mStatusDomain.getTrunkOpen())) {
			if (mStatusDomain.getTrunkOpen().equals("true") || mStatusDomain.getTrunkOpen().equals("1")) {
				mTrunkView.setText("后备箱 开启");
				mTrunkStatus = 1;
			} else {
				mTrunkView.setText("后备箱 关闭");
			}
		} else {
			mTrunkView.setText("后备箱 关闭");
		}
		// 车窗
		if (mStatusDomain.getWindows().getWindowStatus()) {
			mWindowView.setText("车窗 开启");
			mWindowStatus = 1;
		} else {
			mWindowView.setText("车窗 关闭");
		}

		if (!TextUtils.isEmpty(mStatusDomain.getEngineOn())) {
			if (mStatusDomain.getEngineOn().equals("true") || mStatusDomain.getEngineOn().equals("1")) {
				mFluteView.setText("闪灯鸣笛 开启");
				mFluteStatus = 1;
			} else
				mFluteView.setText("闪灯鸣笛 关闭");
		} else {
			mFluteView.setText("闪灯鸣笛 关闭");
		}
		// This runs after every flag is set, because handleNeedService copies the flags into the
		// service entries.
		if (mAllServiceDomains != null && mAllServiceDomains.size() > 0) {
			handleNeedService();
		}
	}

	private void sendGetServiceRequest() {
		// Headers are added to the shared client before the post so they travel with this request.
		// The path is built from the stored user id and VIN, and a failed request leaves the old
		// service list unchanged.
		AddRequestHeader.addHeader(SirunHttpClient.getClient(), getActivity());
		SirunHttpClient.post("vehicles/" + PrefHelper.getUserId(getActivity()) + "/"
				+ PrefHelper.getVehicleVin(getActivity()) + "/service", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						handleServiceRestltString(new String(responseString));
					}

					@Override
					public void onFailure(Throwable error, String content) {
					}
				});
	}

	private void handleServiceRestltString(String responseString) {
		DLog.e(responseString);
		// The reply nests JSON inside strings: srresult holds a JSON text whose data field holds
		// another JSON text containing serviceList. Only a result of 1 replaces
		// mAllServiceDomains; any other result keeps the previous list.
		JSONObject serviceObject = (JSONObject) JSON.parse(responseString);
		if ((int) serviceObject.get("result") == 1) {
			JSONObject srresultobjObject = (JSONObject) JSON.parse(serviceObject.getString("srresult"));
			String string = srresultobjObject.getString("data");
			JSONObject dDataObject = (JSONObject) JSON.parse(string);
			mAllServiceDomains = JSONArray.parseArray(dDataObject.getString("serviceList"),
					VehicleServiceDomain.class);
		}
	}

	/**
	 * 处理获取服务码
	 */
	private void handleNeedService() {
		// Builds a fresh list on each call. For each code, in mServiceCode order, every entry with
		// that code and serviceSelected 1 receives the matching flag and timestamp and is added;
		// unselected entries are dropped. For example, entries 10005 selected, 10004 selected and
		// 10006 unselected give a grid of 10004 then 10005.
		mNeedServiceDomains = new ArrayList<>();
		for (int i = 0; i < mServiceCode.length; i++) {
			double dServiceCode = mServiceCode[i];
			for (int j = 0; j < mAllServiceDomains.size(); j++) {
				VehicleServiceDomain domain = mAllServiceDomains.get(j);
				if (dServiceCode == domain.getServiceConfigCode()) {
					if (domain.getServiceSelected() == 1) {
						if (domain.getServiceConfigCode() == 10006.0) {
							domain.setServiceStatus(mTrunkStatus);
							domain.setServiceTimestamp(mStatusDomain.getTrunkOpenTimestamp());
						} else if (domain.getServiceConfigCode() == 10007.0) {
							domain.setServiceStatus(mWindowStatus);
							domain.setServiceTimestamp(mStatusDomain.getWindows().getTimestamp());
						} else if (domain.getServiceConfigCode() == 10005.0) {
							domain.setServiceStatus(mFluteStatus);
							domain.setServiceTimestamp(mStatusDomain.getEngineOnTimestamp());
						} else if (domain.getServiceConfigCode() == 10004.0) {
							domain.setServiceStatus(mDoorStatus);
							domain.setServiceTimestamp(mStatusDomain.getCarLockedTimestamp());
						} else if (domain.getServiceConfigCode() == 10011.0) {
							domain.setServiceStatus(mDoorStatus);
							domain.setServiceTimestamp(mStatusDomain.getCarLockedTimestamp());
						}
						mNeedServiceDomains.add(domain);
					}
				}
			}
		}
		// A new adapter is set on every call, so the grid always shows the list just built.
		mAdapter = new HomeControl3Adapter();
		mAdapter.setmNeedServiceDomains(mNeedServiceDomains);
		mGridView.setAdapter(mAdapter);
	}


	@Override
	public void notificationDataChange() {
		// Reloads the application's cached status and redraws. That status must be non-null,
		// because setDatatToView reads it without a check.
		mStatusDomain = SirunAppAplication.getInstance().getmVehicleStatusDomain();
		setDatatToView();
	}

}
