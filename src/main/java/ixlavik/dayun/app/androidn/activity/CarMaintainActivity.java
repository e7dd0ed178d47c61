/*
 * Shows the car's maintenance reminder and a list of 4S shops, and hands off to an installed map
 * app for navigation to a chosen shop. initWidget sets the layout and calls initView, which binds
 * the views, turns on the map's location layer and sends three requests: the maintenance summary,
 * the vehicle status through the app singleton, and the shop list. Their answers come back
 * asynchronously: the summary fills the progress bars and day count, the status arrives through
 * notificationDataChange, and the shop list fills mMaintainDomains for the adapter. Location fixes
 * from the map are kept in mPersonLatLng and in the singleton, and navigation needs them.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.CarMaintain4SAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.CarPositionDomain;
import ixlavik.dayun.app.androidn.domian.Maintain4SDomain;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.AddRequestHeader;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.utils.TextThumbSeekBar;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * Acts as three listeners: the adapter's per-row callbacks, map location updates, and the app
 * singleton's vehicle-status notification.
 */
public class CarMaintainActivity extends BaseActivity implements
		CarMaintain4SAdapter.TextViewClickListener, AMap.OnMyLocationChangeListener, SirunAppAplication.NotificationVehicleListener {
	
	private LinearLayout mBackLayout;
	private TextView mCurDateView;
	private ListView mListView;
	/**
	 * Created on the first shop list that is not empty and reused for every later list.
	 */
	private CarMaintain4SAdapter mAdapter;
	
	private TextView mCorrectView;			//一键纠偏
	private TextView mNum1View;
	private TextView mNum2View;
	private TextView mNum3View;
	private TextView mNum4View;
	private TextView mNum5View;
	private TextView mNum6View;
	private TextView mKmView;
	private TextView mTimeView;
	private TextView mNextDateView;
	private TextView mCorrectNumView;
	private TextView mShopView;

	private TextView mCorrectListView;
	private TextView mOrderView;
	private ImageView mHistoryView;
	/**
	 * Replaced as a whole by each successful shop response; list positions and adapter row indexes
	 * both point into this list.
	 */
	private List<Maintain4SDomain> mMaintainDomains;
	/**
	 * Destination of the next navigation, set by correct from the chosen shop.
	 */
	private LatLng mCurLatLng;

	private VehicleStatusDomain mVehicleStatusDomain;
	private String mCurLatitude;
	private String mCurLongitude;
	/**
	 * Filled from the car-position response; send4SListRequest reads its coordinates, so the
	 * position must arrive before the nearby-shop search.
	 */
	private CarPositionDomain mCarPositionDomain;
	private AMap mAmap;
	private MapView mMapView;
	/**
	 * User's latest map fix; stays null until the first fix, and while it is null startNav does
	 * nothing.
	 */
	private LatLng mPersonLatLng;

	private TextView txt_next_day,txt_distance;
	private SeekBar sb_play;
	private TextThumbSeekBar seekBarOne;
	private ProgressBar control_service_bar;
	/**
	 * mLongitude, mLatitude and the mCur fields hold coordinates as text for the navigation URIs;
	 * startNav fills them before openGaodeMapToGuide reads them.
	 */
	private String mLongitude;
	private String mLatitude;
	private String mCurAddress;
	private String mEndAddress;
	/**
	 * Destination label in the navigation URIs, replaced by the shop name in correct.
	 */
	private String destName = "地图选定位置";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mMapView must already be bound by initView; the map view also needs the matching
		// lifecycle calls in onResume, onPause and onDestroy.
		mMapView.onCreate(savedInstanceState);

	}

	@Override
	public void initWidget() {
		// The layout has to be set before initView looks up any view.
		setContentView(R.layout.car_maintain);
		initView();
	}
	
	private void initView(){
		mBackLayout = (LinearLayout) findViewById(R.id.car_maintain_back);
		mCurDateView = (TextView) findViewById(R.id.car_maintain_cur_date);
		mListView = (ListView) findViewById(R.id.car_maintain_listview);
		mCorrectView = (TextView) findViewById(R.id.car_maintain_correct);
		mNum1View = (TextView) findViewById(R.id.car_maintain_num1);
		mNum2View = (TextView) findViewById(R.id.car_maintain_num2);
		mNum3View = (TextView) findViewById(R.id.car_maintain_num3);
		mNum4View = (TextView) findViewById(R.id.car_maintain_num4);
		mNum5View = (TextView) findViewById(R.id.car_maintain_num5);
		mNum6View = (TextView) findViewById(R.id.car_maintain_num6);
		mKmView = (TextView) findViewById(R.id.car_maintain_km);
		mTimeView = (TextView) findViewById(R.id.car_maintain_time);
		mNextDateView = (TextView) findViewById(R.id.car_maintain_next_date);
		mCorrectNumView = (TextView) findViewById(R.id.car_maintain_correct_num);
		mShopView = (TextView) findViewById(R.id.car_maintain_shop);
		mCorrectListView = (TextView) findViewById(R.id.car_maintain_correct_list);
		mOrderView = (TextView) findViewById(R.id.car_maintain_correct_order);


		txt_next_day = (TextView) findViewById(R.id.txt_next_day);
		txt_distance = (TextView) findViewById(R.id.txt_distance);
		sb_play = (SeekBar) findViewById(R.id.sb_play);
		seekBarOne = (TextThumbSeekBar) findViewById(R.id.seekbar_one);
		control_service_bar = (ProgressBar) findViewById(R.id.control_service_bar);

		mMapView = (MapView) findViewById(R.id.driver_car_map_view);
		mHistoryView = (ImageView) findViewById(R.id.car_maintain_history);
		mHistoryView.setOnClickListener(this);

		// Uses mMapView, so the map view must be bound above this call.
		initLocation();
		// Both seek bars only display progress: one is disabled and the other swallows every touch
		// because its listener returns true.
		seekBarOne.setEnabled(false);
		sb_play.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("ACETEST", "监听");
				return true;
			}
		});
		mBackLayout.setOnClickListener(this);
		mOrderView.setOnClickListener(this);
		// Starts the summary and status requests, then the shop list request; their answers may
		// arrive in any order.
		initData();
		send4SVTwoListRequest();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Flips the row's expanded flag: 1 becomes 0, and any other value becomes 1, so 2
				// also becomes 1. The adapter is then redrawn.
				Maintain4SDomain domain = mMaintainDomains.get(position);
				if(domain.getOpen() == 1){
					domain.setOpen(0);
				}else{
					domain.setOpen(1);
				}
				initDataToView();
			}
		});
	}

	private void initLocation() {
		// Keeps the map object it already has and only fetches it from the view the first time.
		if (mAmap == null) {
			mAmap =  mMapView.getMap();
		}
		mAmap.getUiSettings().setZoomControlsEnabled(true);
		mAmap.getUiSettings().setCompassEnabled(true);
		mAmap.getUiSettings().setScaleControlsEnabled(true);
		mAmap.getUiSettings().setMyLocationButtonEnabled(true);
		// Turns on the location layer so that fixes reach onMyLocationChange through the listener
		// set next.
		mAmap.setMyLocationEnabled(true);
		mAmap.setOnMyLocationChangeListener(this);
	}

	private void initData(){
		sendMaintainRemindRequest();
		// The listener is registered before the status request goes out, so the result can reach
		// notificationDataChange.
		SirunAppAplication.getInstance().setNotificationVehicleListener(this);
		SirunAppAplication.getInstance().sendVehicleStatusRequest(null);
	}

	private void sendMaintainRemindRequest() {
		// The loading dialog is closed on both outcomes: in onFailure and in the result handler.
		getmLoadingDialog().show();
		AddRequestHeader.addHeader(SirunHttpClient.getClient(), this);
		SirunHttpClient.post("vehicles/" +
				PrefHelper.getUserId(this) + "/" + PrefHelper.getVehicleVin(this) + "/maintain", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
				handleMaintainRemindResultString(new String(responseString));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				getmLoadingDialog().cancel();
			}
		});
	}

	/**
	 * Expects result to be an integer, where 1 means success; srresult is a nested JSON string and
	 * is parsed a second time. With any other code the views stay as they were.
	 */
	private void handleMaintainRemindResultString(String resultStr){
		getmLoadingDialog().cancel();
		DLog.e(resultStr);
		JSONObject jsonObject = (JSONObject) JSON.parse(resultStr);
		int resulCode = (Integer) jsonObject.get("result");
		if (resulCode == 1) {
			jsonObject = (JSONObject) JSON.parse(jsonObject.getString("srresult"));
			String odometer = jsonObject.getString("odometer");
			String lastDay = jsonObject.getString("lastDay");
			String circleMeter = jsonObject.getString("circleMeter");

			// All three bars share a 5000 scale; for example, circleMeter "1200" puts each bar at
			// 1200/5000, which is 24%. circleMeter has to be an integer string, or parseInt
			// throws.
			sb_play.setMax(5000);
			seekBarOne.setMax(5000);
			control_service_bar.setMax(5000);

			sb_play.setProgress(Integer.parseInt(circleMeter));
			seekBarOne.setProgress(Integer.parseInt(circleMeter));
			control_service_bar.setProgress(Integer.parseInt(circleMeter));

			double dis = jsonObject.getDouble("odometer");
			// Keeps one decimal with no minimum number of integer digits, so 1234.56 shows as
			// "1234.6" and 0.5 shows as ".5".
			DecimalFormat decimalFormat = new DecimalFormat("###################.0");//保留一位小数
			txt_distance.setText(""+decimalFormat.format(dis));
			// lastDay is shown exactly as the server sends it.
			txt_next_day.setText("距离下次保养还剩余：" + lastDay + "天");
		}
	}
	private void historyIntent(){
		Intent intent = new Intent(this, CarMaintainHistoryActivity.class);
		startActivity(intent);
	}
	/**
	 * Both coordinates must be non-empty and not "0.0"; either failure shows the same permission
	 * message. With a position and the car's status it opens the nearby 4S shops.
	 */
	private void maintain4SIntent(){
		if(!TextUtils.isEmpty(SirunAppAplication.getInstance().getmLatitude()) &&
				!TextUtils.isEmpty(SirunAppAplication.getInstance().getmLongitude())) {
			if(!SirunAppAplication.getInstance().getmLatitude().equals("0.0") &&
					!SirunAppAplication.getInstance().getmLongitude().equals("0.0")){		
				// Location alone is not enough: the shop screen opens only once the singleton also
				// holds the vehicle status.
				if (SirunAppAplication.getInstance().getmVehicleStatusDomain() == null) {
					showMsg("获取车辆信息失败");
				} else {
					startActivity(new Intent(this, CarMaintain4SActivity.class));
				}
			}else{
				showMsg("请开启定位权限");
			}
		}else{
			showMsg("请开启定位权限");
		}
	}
	
	@Override
	public void widgetClick(View v) {
		// Handles by view id the three views that registered this activity as their click listener
		// in initView.
		switch (v.getId()) {
		case R.id.car_maintain_back:
			finish();
			break;
		case R.id.car_maintain_correct_order:
			maintain4SIntent();
			break;
		case R.id.car_maintain_history:
			historyIntent();
			break;
		default:
			break;
		}
	}
	
	private void setDataToView() {
		// Needs mVehicleStatusDomain, which notificationDataChange assigns just before calling
		// this.
		mCurDateView.setText("累计至" + mVehicleStatusDomain.getTime() + ",您的爱车已行驶：");
		mVehicleStatusDomain.getEngineSpeed();
		String odometerStr = mVehicleStatusDomain.getOdometer();
		if (!TextUtils.isEmpty(odometerStr)) {
			// The odometer is metres, possibly with decimals; whole kilometres are kept, so
			// "123456789" gives 123456 and "999.5" gives 0.
			int odometer = (int) (Double.parseDouble(odometerStr) / 1000);
			// The six-zero prefix guarantees at least six characters, so the last six digits can
			// be split across the six views with num1 as the most significant. For example, 1234
			// gives "0000001234", shown as 0,0,1,2,3,4; 1234567 km shows only 234567.
			String km = "000000" + odometer;

			mNum6View.setText(km.substring(km.length() - 1, km.length()));
			mNum5View.setText(km.substring(km.length() - 2, km.length() - 1));
			mNum4View.setText(km.substring(km.length() - 3, km.length() - 2));
			mNum3View.setText(km.substring(km.length() - 4, km.length() - 3));
			mNum2View.setText(km.substring(km.length() - 5, km.length() - 4));
			mNum1View.setText(km.substring(km.length() - 6, km.length() - 5));

			// Kilometres left to the next multiple of 5000: 12345 gives 5000 - 2345 = 2655. An
			// exact multiple such as 10000 gives 5000, never 0.
			int dis = 5000 - odometer % 5000;
			mKmView.setText(String.valueOf(dis));
		}
	}

	@Override
	public void notificationDataChange() {
		// Reloads the status from the singleton on every notification, then redraws the odometer.
		mVehicleStatusDomain = SirunAppAplication.getInstance().getmVehicleStatusDomain();
		setDataToView();
	}

	/**
	 * Sends an empty JSON object with the VIN in the path. The answer goes to
	 * handle4SListResultString, the same handler that send4SListRequest uses.
	 */
	private void send4SVTwoListRequest(){
		getmLoadingDialog().show();
		Map<String, String> map = new HashMap<String, String>();
		Log.e("xqm", ""+map.toString());
		// The StringEntity constructor declares UnsupportedEncodingException; if it is thrown, the
		// dialog is closed, because no callback will ever arrive.
		try {
			SirunHttpClient.post(this, Urls.WEB_ULR+"vehicles/"+PrefHelper.getVehicleVin(this)+"/carStores", new StringEntity(CommonUtils.mapToJson(map),"UTF-8"),"application/json;charset=utf-8", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					handle4SListResultString(new String(responseString));
				}
				@Override
				public void onFailure(Throwable error, String content) {
					getmLoadingDialog().cancel();
				}
			});
		} catch (UnsupportedEncodingException e) {
			getmLoadingDialog().cancel();
			DLog.e(e.toString());
		}
	}

	private void handle4SVTwoListResultString(String resultStr){
		getmLoadingDialog().cancel();
		DLog.e(resultStr);
		JSONObject jsonObject = (JSONObject) JSON.parse(resultStr);
		int resulCode = (Integer) jsonObject.get("result");
		if (resulCode == 1) {
			jsonObject = (JSONObject) JSON.parse(jsonObject.getString("srresult"));
			mMaintainDomains = JSON.parseArray(jsonObject.getString("shops"), Maintain4SDomain.class);
			if(mMaintainDomains != null && mMaintainDomains.size() > 0) {
				initDataToView();
			}
		}
		
	}


	/**
	 * Reads mCarPositionDomain and the singleton's vehicle info, so both must be loaded first;
	 * handleCarPositionRestltString calls this right after storing the position.
	 */
	private void send4SListRequest(){
		getmLoadingDialog().show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("lng", ""+mCarPositionDomain.getLongitude());
		map.put("lat", ""+mCarPositionDomain.getLatitude());
		map.put("brandSeries", SirunAppAplication.getInstance().getmVehicleInfo().getBrand());
		Log.e("xqm", ""+map.toString());
		// The VIN is added after the log line, so the log shows only coordinates and brand.
		map.put("vin", PrefHelper.getVehicleVin(this));
		try {
			SirunHttpClient.post(this, Urls.WEB_ULR+"dms/"+PrefHelper.getUserId(this)+"/searchNearbyShop", new StringEntity(CommonUtils.mapToJson(map),"UTF-8"),"application/json;charset=utf-8", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					handle4SListResultString(new String(responseString));
				}
				@Override
				public void onFailure(Throwable error, String content) {
					getmLoadingDialog().cancel();
				}
			});
		} catch (UnsupportedEncodingException e) {
			getmLoadingDialog().cancel();
			DLog.e(e.toString());
		}
	}

	/**
	 * The field is assigned from every successful response, but the adapter is refreshed only when
	 * the list has at least one shop.
	 */
	private void handle4SListResultString(String resultStr){
		getmLoadingDialog().cancel();
		DLog.e(resultStr);
		JSONObject jsonObject = (JSONObject) JSON.parse(resultStr);
		int resulCode = (Integer) jsonObject.get("result");
		if (resulCode == 1) {
			jsonObject = (JSONObject) JSON.parse(jsonObject.getString("srresult"));
			mMaintainDomains = JSON.parseArray(jsonObject.getString("shops"), Maintain4SDomain.class);
			if(mMaintainDomains != null && mMaintainDomains.size() > 0) {
				initDataToView();
			}
		}
		
	}
	/**
	 * The first call wires the row callbacks and attaches the adapter. Later calls hand over the
	 * current list and ask the ListView to redraw.
	 */
	private void initDataToView(){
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
	public void contorl(int index) {
		// Same toggle as a tap on a list item, triggered from a control inside the row.
		Maintain4SDomain domain = mMaintainDomains.get(index);
		if(domain.getOpen() == 1){
			domain.setOpen(0);
		}else{
			domain.setOpen(1);
		}
		initDataToView();
	}
	@Override
	public void detail(int index) {
		Maintain4SDomain domain = mMaintainDomains.get(index);
		// Every extra is passed as a string through concatenation, so a null field arrives as the
		// text "null".
		Intent intent = new Intent(getApplicationContext(), HomeRankTemp2Activity.class);
		intent.putExtra("lat", ""+domain.getLat());
		intent.putExtra("lon", ""+domain.getLng());
		intent.putExtra("mdname", ""+domain.getName());
		intent.putExtra("mdaddress", ""+domain.getAddress());
		intent.putExtra("mdphone", ""+domain.getPhone());
		intent.putExtra("shopid", ""+domain.getId());
		intent.putExtra("dayPhone", ""+domain.getDayPhone());
		intent.putExtra("nightPhone", ""+domain.getNightPhone());
		startActivity(intent);
	}
	@Override
	public void order(int index) {
		addMaintainIntent();
	}
	private void addMaintainIntent() {
	}
	@Override
	public void mobile(int index) {
		Maintain4SDomain domain = mMaintainDomains.get(index);
		// Dials the shop's main phone number through the shared call helper.
		CommonUtils.makeCall(this, domain.getPhone());
	}

	@Override
	public void correct(int index) {
		
		// The shop's lat and lng must be numeric strings, since parseDouble throws otherwise. The
		// shop name becomes the destination label.
		Maintain4SDomain domain = mMaintainDomains.get(index);
		destName = domain.getName();
		mCurLatLng = new LatLng(Double.parseDouble(domain.getLat()), Double.parseDouble(domain.getLng()));
		checkMapApp();
	}

	private void checkMapApp(){
		// Navigation starts only for an installed map app whose name equals the saved default. If
		// nothing matches, nothing happens; a message appears only when no map app is installed at
		// all.
		List<String> mapNames = CommonUtils.getMapNames(getApplicationContext());
		if(mapNames.size()>0){
			for (int i = 0; i < mapNames.size(); i++) {
				if(PrefHelper.getDefultMap(getApplicationContext()).equals(mapNames.get(i))){
					startNav(mapNames.get(i));
				}
			}
		}else{
			showMsg("请安装第三方地图软件");
		}
	}

	private void startNav(String t){
		// Coordinates are written as decimal text: the start point is the user's fix and the end
		// point is mCurLatLng from correct.
		if (mPersonLatLng != null){
			mLongitude = mCurLatLng.longitude+"";
			mLatitude = mCurLatLng.latitude+"";
			mEndAddress = "地图选定位置";
			mCurLongitude = mPersonLatLng.longitude + "";
			mCurLatitude = mPersonLatLng.latitude + "";
			mCurAddress = "我的位置";
			// Each of three known app labels gets its own URI; any other label starts nothing.
			if(t.equals("百度地图")){
				try {
					Intent intent = Intent.getIntent("intent://map/direction?" +
							"origin=latlng:"+mCurLatitude+","+mCurLongitude+"|name:"+mCurAddress+
							"&destination=latlng:"+mLatitude+","+mLongitude+"|name:"+destName+
							"&mode=driving" + "&coord_type=gcj02" + "&src=com.example.maplisttest|MapListTest#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}else if(t.equals("高德地图")){
				openGaodeMapToGuide();
			}else if(t.equals("腾讯地图")){
				try {
					// Builds a qqmap route-plan URI with walk as the type, using the same start
					// and end text as the other branches.
					Intent intent = Intent.getIntent("qqmap://map/routeplan?type=walk" +
							"&from="+mCurAddress+"&fromcoord="+mCurLatitude+","+mCurLongitude+
							"&to="+destName+"&tocoord="+mLatitude+","+mLongitude
							+"&policy=0&referer=ExampleCarLink");
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}


	}

	/**
	 * 打开高德地图应用
	 */
	private void openGaodeMapToGuide(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The start and end values come from the fields that startNav filled, so this must only
		// run after it.
		StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=amap&");
		stringBuffer.append("slat=").append(mCurLatitude).append("&slon=").append(mCurLongitude).append("&sname=我的位置&");
		stringBuffer.append("dlat=").append(mLatitude).append("&dlon=").append(mLongitude).append("&dname=").append(destName);
		stringBuffer.append("&dev=0&t=0");
		intent.setData(Uri.parse(stringBuffer.toString()));
		this.startActivity(intent);
	}
	
	private void sendCorrectRequest(String url ,final int type,final int position) {
		if (CommonUtils.isNetworkConnection()) {
			getmLoadingDialog().show();
			SirunHttpClient.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
					handleCorrectResultString(new String(responseString),type,position);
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
	private void handleCorrectResultString(String resultStr, final int type,final int position) {
		getmLoadingDialog().cancel();
		DLog.e(resultStr);
		if (resultStr.contains("服务器异常")) {
			showMsg("服务器异常");
		} else {
			JSONObject jsonObject = (JSONObject) JSON.parse(resultStr);
			int resulCode = (Integer) jsonObject.get("result");
			if (resulCode == 1) {
				boolean mboolean = jsonObject.getBoolean("srresult");
				if (mboolean) {
					Maintain4SDomain domain = mMaintainDomains.get(position);
					if(type == 1){
						showMsg("收藏成功");
						domain.setIsCollection(1);
					}else{
						showMsg("取消收藏成功");
						domain.setIsCollection(0);
					}
					initDataToView();
				} else {
					if(type == 1){
						showMsg("收藏失败");
					}else{
						showMsg("取消收藏失败");
					}
				}
			} else {
				if(type == 1){
					showMsg("收藏失败");
				}else{
					showMsg("取消收藏失败");
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the lifecycle to the map view, as its onCreate call in onCreate requires.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		// The map view is torn down before the activity's own destroy runs.
		mMapView.onDestroy();
		super.onDestroy();
	}

	public void sendCarPositionRequest() {
		// Returns without a request if the user or the user id is not loaded yet. The vehicle info
		// must also be loaded, because its VIN goes into the path.
		if (SirunAppAplication.getInstance().getmUserInfo() == null ||
				SirunAppAplication.getInstance().getmUserInfo().getUserId() == null) return;
		SirunHttpClient.post("vehicles/" + SirunAppAplication.getInstance().getmUserInfo().getUserId() + "/" +
				SirunAppAplication.getInstance().getmVehicleInfo().getVin() + "/position", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
				handleCarPositionRestltString(new String(responseString));
			}

			// A failed position request is ignored, so the nearby-shop search is never started.
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}

	private void handleCarPositionRestltString(String resultStr) {
		DLog.e(resultStr);
		JSONObject jsonObject = (JSONObject) JSON.parse(resultStr);
		int resulCode = (Integer) jsonObject.get("result");
		if (resulCode == 1) {
			String strResult = jsonObject.getString("srresult");
			// Once the position is stored, the nearby-shop search is started; its result replaces
			// the shop list.
			mCarPositionDomain = JSONObject.parseObject(strResult, CarPositionDomain.class);
			send4SListRequest();
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
		// Each fix updates mPersonLatLng and the singleton's coordinate strings, which
		// maintain4SIntent checks for empty or "0.0". The extras bundle is only logged.
		if (location != null) {
			mPersonLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			Bundle bundle = location.getExtras();

			SirunAppAplication.getInstance().setmLatitude(location.getLatitude() + "");
			SirunAppAplication.getInstance().setmLongitude(location.getLongitude() + "");
			if (bundle != null) {
				int errorCode = bundle.getInt("errorCode");
				String errorInfo = bundle.getString("errorInfo");
				// 定位类型，可能为GPS、WIFI等
				int locationType = bundle.getInt("locationType");

				Log.e("amap","定位信息， code: " + errorCode + " errorInfo: " + errorInfo + " locationType: " + locationType );
			} else {
				Log.e("amap","定位信息， bundle is null ");

			}

		}
	}
}
