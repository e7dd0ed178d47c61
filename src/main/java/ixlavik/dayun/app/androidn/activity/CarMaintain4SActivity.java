/*
 * Lists nearby service shops for the stored vehicle and lets the user collect or uncollect each
 * one. Setup posts a JSON search with fixed coordinates, a brand series value and the vehicle's
 * VIN; the reply's shop array fills mMaintainDomains, which the adapter shows, or an empty layout
 * appears instead. Adapter callbacks act on entries of that same list by position: contorl toggles
 * an entry's open flag locally, mobile dials the shop's phone, and correct posts a request and
 * flips the entry's collection flag only after the server confirms. Car position and user info
 * notifications from the application object can rerun the search.
 */
package ixlavik.dayun.app.androidn.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.CarMaintain4SAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.CarPositionDomain;
import ixlavik.dayun.app.androidn.domian.Maintain4SDomain;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

//车辆4S和协作商
public class CarMaintain4SActivity extends BaseActivity implements CarMaintain4SAdapter.TextViewClickListener,
	SirunAppAplication.NotificationCarPositionListener, SirunAppAplication.NotificationUserInfoListener{
	
	private LinearLayout mBackLayout;
	private LinearLayout mEmptyLayout;
	
	private ListView mListView;
	private CarMaintain4SAdapter mAdapter;
	
	private CarPositionDomain mCarPositionDomain;
	private List<Maintain4SDomain> mMaintainDomains;
	private UserVehicleInfo mVehicleInfo;
	/**
	 * Records that notificationCarPositon registered this screen as the application's user-info
	 * listener.
	 */
	private boolean mUserListenerSet; // 是否设置了车主信息监听

	@Override
	public void initWidget() {
		setContentView(R.layout.car_maintain_4s);
		initView();
	}
	
	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.car_maintain_back);
		mEmptyLayout = (LinearLayout) findViewById(R.id.car_maintain_empty);
		mListView = (ListView) findViewById(R.id.car_maintain_listview);
		mBackLayout.setOnClickListener(this);
		
		send4SListRequest();
	}
	
	/**
	 * Creates and binds the adapter on the first call; later calls hand it the current list and
	 * refresh, so callers that change entries in place just call this to redraw.
	 */
	private void initDataToView() {
		if(mAdapter == null){
			mAdapter = new CarMaintain4SAdapter();
			mAdapter.setTextViewClickListener(this);
			mAdapter.setmMaintainDomains(mMaintainDomains);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setmMaintainDomains(mMaintainDomains);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void widgetClick(View v) {
		switch(v.getId()){
		case R.id.car_maintain_back:
			CarMaintain4SActivity.this.finish();
			break;
		}
	}

	/***********************************************
	 *                4S列表
	 ***********************************************/
	//获取协作商列表
	private void send4SListRequest() {
		// The loading dialog opens here and closes in both the failure callback and the result
		// handler.
		getmLoadingDialog().show();
		//设置参数
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("lng", "121.4912525870");
		paraMap.put("lat", "31.2350771949");
		paraMap.put("brandSeries", "M5");
		// The body is this map serialized to JSON and sent as UTF-8; the VIN is read from
		// preferences on each request.
		paraMap.put("vin", PrefHelper.getVehicleVin(this));
		
		try {
			SirunHttpClient.post(this, Urls.WEB_ULR + "dms/" 
					+ PrefHelper.getUserId(this) + "/searchNearbyShop",
					new StringEntity(CommonUtils.mapToJson(paraMap), "UTF-8"),
					"application/json;charset=utf-8", new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers, String response) {
					handle4SListResultString(new String(response));
				}

				public void onFailure(Throwable error, String content) {
					getmLoadingDialog().cancel();
				}
			});
		} catch (UnsupportedEncodingException e) {
			DLog.e(e.toString());
		}
	}
	
	//处理4S列表
	private void handle4SListResultString(String resultString) {
		getmLoadingDialog().cancel();
		DLog.e(resultString);
		JSONObject resultObj = (JSONObject) JSON.parse(resultString);
		int result = (Integer) resultObj.get("result");
		// A result other than 1, or a missing or empty shops array, shows the empty layout and
		// hides the list.
		if (result == 1) {
			JSONObject maintenance = (JSONObject) JSON.parse(resultObj.getString("srresult"));
			mMaintainDomains = JSON.parseArray(maintenance.getString("shops"), Maintain4SDomain.class);
			if(mMaintainDomains!=null&&mMaintainDomains.size()>0){
				setViewVisable(View.VISIBLE,View.GONE);
				initDataToView();
			}else{
				setViewVisable(View.GONE,View.VISIBLE);
			}
		}else{
			setViewVisable(View.GONE,View.VISIBLE);
		}
	}
	
	//设置view可见性
	private void setViewVisable(int list,int empty) {
		// Takes View visibility constants; callers pass VISIBLE and GONE in opposite pairs so
		// exactly one of the list and the empty layout shows.
		mListView.setVisibility(list);
		mEmptyLayout.setVisibility(empty);
	}
	
	//收藏和取消收藏请求
	private void sendCorrectRequest(String url, final int type, final int position) {
		// With no network the request is skipped and only a message shows, so no dialog is opened.
		if(CommonUtils.isNetworkConnection()){
			getmLoadingDialog().show();
			SirunHttpClient.post(url, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers, String response) {
					handleCorrectResultString(new String(response), type, position);
				}

				public void onFailure(Throwable error, String content) {
					getmLoadingDialog().cancel();
				}
			});
		}else{
			showMsg(R.string.network_error);
		}
	}
	
	private void handleCorrectResultString(String resultString, final int type, final int position) {
		getmLoadingDialog().cancel();
		
		DLog.e(resultString);
		// This check runs on the raw text before parsing, so a server-error body is reported
		// without being read as JSON.
		if(resultString.contains("服务器异常")){
			showMsg("服务器异常");
			return;
		}
		JSONObject resultObj = (JSONObject) JSON.parse(resultString);
		int result = (Integer) resultObj.get("result");
		if (result == 1) {
			boolean isSuccess = resultObj.getBoolean("srresult");
			if(isSuccess){
				// position is looked up when the reply arrives, so it indexes whatever list is
				// current at that point; type 1 marks the entry collected and type 2 uncollected.
				Maintain4SDomain maintainDomain = mMaintainDomains.get(position);
				if(type == 1){
					showMsg("收藏成功");
					maintainDomain.setIsCollection(1);
				}else{
					showMsg("取消收藏成功");
					maintainDomain.setIsCollection(0);
				}
				initDataToView();
			}else{
				if(type == 1){
					showMsg("收藏失败");
				}else{
					showMsg("取消收藏失败");
				}
			}
			
		}else{
			if(type == 1){
				showMsg("收藏失败");
			}else{
				showMsg("取消收藏失败");
			}
		}
	}
	
	@Override
	public void contorl(int position) {
		Maintain4SDomain maintainDomain = mMaintainDomains.get(position);
		// Any value other than 1 becomes 1, so after a tap the flag is always 0 or 1.
		if(maintainDomain.getOpen() == 1){
			maintainDomain.setOpen(0);
		}else{
			maintainDomain.setOpen(1);
		}
		initDataToView();
	}

	@Override
	public void order(int position) {
		addMaintainIntent();
	}

	@Override
	public void detail(int position) {
	}
	
	@Override
	public void mobile(int position) {
		CommonUtils.makeCall(this, mMaintainDomains.get(position).getPhone());
	}
	
	@Override
	public void correct(int position) {
		String url;
		final int type;
		
		Maintain4SDomain maintainDomain = mMaintainDomains.get(position);
		String userId = PrefHelper.getUserId(this);
		String vin = PrefHelper.getVehicleVin(this);
		// Collection state 0 picks the collect path with type 1; any other value picks
		// cancelCollect with type 2, and the type later selects the messages and the new flag.
		if(maintainDomain.getIsCollection() == 0){
			url = "dms/" + userId + "/" + vin + "/collect/" + maintainDomain.getMd_id();
			type = 1;
		}else{
			url = "dms/" + userId + "/" + vin + "/cancelCollect/" + maintainDomain.getMd_id();
			type = 2;
		}
		sendCorrectRequest(url, type, position);
	}
	
	private void addMaintainIntent() {
		
	}
	
	@Override
	public void notificationCarPositon(CarPositionDomain carPositionDomain) {
		this.mCarPositionDomain = carPositionDomain;
		// A null position or a zero latitude or longitude counts as unknown; otherwise the search
		// reruns at once if vehicle info is cached, or from notificationUserInfo once the
		// application has fetched it.
		if(mCarPositionDomain!=null&&mCarPositionDomain.getLatitude()!=0&&mCarPositionDomain.getLongitude()!=0){
			mVehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();
			if(mVehicleInfo == null){
				mUserListenerSet = true;
				SirunAppAplication.getInstance().setNotificationUserInofListener(this);
				SirunAppAplication.getInstance().getUserInfoRequest();
			}else{
				
				send4SListRequest();
			}
		}else{
			showMsg("获取车辆位置失败");
		}
	}
	
	@Override
	public void notificationUserInfo() {
		mVehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();
		send4SListRequest();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The application's user-info listener is cleared before the activity is torn down, and
		// only when this screen set it.
		if (mUserListenerSet) {
			SirunAppAplication.getInstance().setNotificationUserInofListener(null);
		}
		super.onDestroy();
	}
}
