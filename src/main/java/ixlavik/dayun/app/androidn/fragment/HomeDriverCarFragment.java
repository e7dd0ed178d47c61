/*
 * Shows the car on an AMap map and lets the user call the car or navigate to it in another map
 * app. onCreate registers with the hosting HomeManagerActivity for visible and refresh
 * notifications. onCreateView registers with the application for car positions, then sets up the
 * map and sends a first position request. Each reply arrives in notificationCarPositon, which
 * converts the coordinates and creates or moves the car marker, while a Handler loop repeats the
 * request every 10 seconds as long as the page is visible. The user's own position comes from
 * onMyLocationChange and serves as the navigation origin, and clicking the car marker opens a
 * popup with status, speed, time and the call and navigate buttons.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.HomeManagerActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.CarPositionDomain;
import ixlavik.dayun.app.androidn.domian.VehicleStatusDomain;
import ixlavik.dayun.app.androidn.utils.AwToastUtil;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.MapUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import java.net.URISyntaxException;
import java.util.List;

/**
 * 寻车：在地图上显示车辆位置
 */
public class HomeDriverCarFragment extends Fragment implements AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMapTouchListener,
		SirunAppAplication.NotificationCarPositionListener, AMap.OnMyLocationChangeListener,
		HomeManagerActivity.NotificationVisiableListener, HomeManagerActivity.NotificationRefreshListener{
	private MapView mMapView;

	private MyLocationStyle myLocationStyle;

	private AMap mAmap;

	private Marker mLocationMarker; // 当前位置点

	private LatLng mPerLatLng; // 当前位置点

	private Marker mMarker; // 车辆的位置点

	/**
	 * Set on each location update in onMyLocationChange; startNav does nothing while it is null,
	 * so navigation needs at least one own-location fix.
	 */
	private LatLng mPersonLatLng; // 个人位置点

	/**
	 * Car position after conversion in markCarPosition; it stays null until a position with
	 * non-zero latitude and longitude arrives, and each recentring call checks it first.
	 */
	private LatLng mCurLatLng; // 车辆位置点

	//监听的回调
	private HomeManagerActivity mManagerActivity;

	private Dialog mDialog;

	/**
	 * Latest position pushed by the application; getInfoWindow reads its speed.
	 */
	private CarPositionDomain mCarPositionDomain;

	/**
	 * Created once in startHandler and reused together with the runnable, so removeCallbacks with
	 * that same runnable stops the polling loop.
	 */
	private Handler handler;

	private Runnable runnable;

	private AMapLocationClient locationClient = null;

	/**
	 * These six strings are rebuilt from the two LatLng fields each time startNav runs and only
	 * fill the navigation URIs.
	 */
	private String mCurAddress; //当前地址

	private String mCurLatitude; //当前纬度

	private String mCurLongitude;  //当前经度

	private String mEndAddress; //终点地址

	private String mLatitude; //终点纬度

	private String mLongitude;  //终点经度

	/**
	 * Points at the time label of the most recently inflated popup, so setTimeText updates the
	 * popup built last; null until the first popup is inflated.
	 */
	private TextView timeView;     //时间View

	private ImageView img_location;  //定位


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be a HomeManagerActivity; registering here lets its
		// visible and refresh notifications reach notificationVisiable and notificationRefresh.
		mManagerActivity = (HomeManagerActivity) getActivity();
		mManagerActivity.setNotificationVisiableListener(this);
		mManagerActivity.setNotificationRefreshListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.driver_car, null);
		mMapView = (MapView) view.findViewById(R.id.driver_car_map_view);
		img_location = (ImageView) view.findViewById(R.id.img_location);
		img_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//重置车子的位置和地图方向
				if (mAmap != null && mCurLatLng != null) {
					resetCarPositionAndMapDirection();
				}
			}
		});
		mMapView.onCreate(savedInstanceState);// 此方法必须调用
		// Registered before initLocation sends the first request, whose reply comes back through
		// notificationCarPositon.
		SirunAppAplication.getInstance().setNotificationCarPositionListener(this);
		// initLocation reads the map from mMapView, so it runs after mMapView.onCreate.
		initLocation();
		return view;
	}

	/**
	 * 重置车子的位置和地图方向
	 */
	private void resetCarPositionAndMapDirection() {
		// 将地图移到车子的位置
		mAmap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mCurLatLng, 13, 0, 0)));
	}

	/**
	 * Gets the map once and makes this fragment its marker, popup, touch and my-location listener.
	 * It hides the built-in location button and zoom controls, adds a custom marker and turns on
	 * the location layer with a 3000 ms update interval. Last, it asks the application for the car
	 * position.
	 */
	private void initLocation() {
		if (mAmap == null) {
			// 初始化地图控制器对象
			mAmap = mMapView.getMap();
		}
		mAmap.setOnMarkerClickListener(this);
		mAmap.setOnInfoWindowClickListener(this);
		// Makes getInfoWindow build the popup shown when the car marker is clicked.
		mAmap.setInfoWindowAdapter(this);
		mAmap.setOnMapTouchListener(this);
		// 隐藏定位按钮和缩放控件
		mAmap.getUiSettings().setMyLocationButtonEnabled(false);
		mAmap.getUiSettings().setZoomControlsEnabled(false);

		// 自定义系统定位小蓝点
		mLocationMarker = mAmap.addMarker(new MarkerOptions().anchor(0.1f, 0.1f)
				.icon(BitmapDescriptorFactory
						.fromResource(R.mipmap.ic_driver_cur_persion))
				.period(50));

		// 开启定位图层
		mAmap.setMyLocationEnabled(true);

		// Location fixes from the enabled layer are delivered to onMyLocationChange.
		mAmap.setOnMyLocationChangeListener(this);

		myLocationStyle = new MyLocationStyle();
		myLocationStyle.interval(3000);
		mAmap.setMyLocationStyle(myLocationStyle);
		SirunAppAplication.getInstance().sendCarPositionRequest();
	}

	/**
	 * The runnable sends a position request and posts itself again after 10 s, so once started it
	 * repeats until removeCallbacks runs in setUserVisibleHint(false) or onDestroy.
	 */
	private void startHandler() {
		if(handler==null){
			handler = new Handler();
		}
		if(runnable==null){
			runnable = new Runnable() {
				@Override
				public void run() {
					//定时刷新位置信息
					SirunAppAplication.getInstance().sendCarPositionRequest();
					handler.postDelayed(runnable, 10 * 1000);
				}
			};
		}
		// 避免重复启动多个刷新循环
		handler.removeCallbacks(runnable);
		// The first repeat comes 10 s later because setUserVisibleHint has already sent a request
		// at once.
		handler.postDelayed(runnable, 10 * 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
		mMapView.onResume();
		if (mAmap != null && myLocationStyle != null) {
			// Location layer type 6 is set while resumed and onPause switches it to type 1; both
			// calls reuse the same style object.
			mAmap.setMyLocationStyle(myLocationStyle.myLocationType(6));
		}
		// Recentres on the car when the page resumes, but only once a car position is known.
		if (mAmap != null && mCurLatLng!=null) {
			resetCarPositionAndMapDirection();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// On becoming visible the map recentres, a request goes out at once and the 10 s loop
		// starts; on hiding the loop stops. handler is null if the page was never visible, hence
		// the check.
		if (isVisibleToUser) {
			if (mAmap != null && mCurLatLng!=null) {
				resetCarPositionAndMapDirection();
			}
			SirunAppAplication.getInstance().sendCarPositionRequest();
			//启动定时刷新的请求
			startHandler();
		} else if (handler != null) {
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
		mMapView.onPause();
		if (mAmap != null && myLocationStyle != null) {
			mAmap.setMyLocationStyle(myLocationStyle.myLocationType(1));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState
		// (outState)，实现地图生命周期管理
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling loop before the map is destroyed so no further requests are posted
		// from a destroyed fragment.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		mMapView.onDestroy();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// mMarker stays the car marker, which later positions move and whose info window onTouch and
		// the nav button hide. Only its click returns false, keeping the map's default handling that
		// opens the (car) info window; a click on any other marker is consumed.
		return !marker.equals(mMarker);
	}

	/**
	 * Inflates a fresh popup on each call. Brand and status come from the application, speed from
	 * the last pushed position, and time from the vehicle status when one is present.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.driver_car_marker, null);
		TextView nameView = (TextView) view.findViewById(R.id.driver_car_marker_name);
		timeView = (TextView) view.findViewById(R.id.driver_car_marker_time);
		TextView statusView = (TextView) view.findViewById(R.id.driver_car_marker_status);
		TextView speedView = (TextView) view.findViewById(R.id.driver_car_marker_speed);
		LinearLayout navLayout = (LinearLayout) view.findViewById(R.id.driver_car_marker_nav_layout);
		ImageView callCar = (ImageView) view.findViewById(R.id.call_car);
		callCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});

		navLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the popup before checking the installed map apps and possibly leaving for
				// one of them.
				if(mAmap!=null && mMarker!=null){
					if(mMarker.isInfoWindowShown()){
						mMarker.hideInfoWindow();
					}
					checkMapApp();
				}
			}
		});
		nameView.setText(SirunAppAplication.getInstance().getmVehicleInfo().getBrand());
		VehicleStatusDomain statusDomain = SirunAppAplication.getInstance().getmVehicleStatusDomain();
		// Without a vehicle status or its text, the status falls back to the fixed text (已熄火).
		if(statusDomain!=null && statusDomain.getStatusStr()!=null){
			statusView.setText("("+statusDomain.getStatusStr()+")");
		}else{
			statusView.setText("(已熄火)");
		}
		// Speed is the number followed by km/h, for example 60 becomes 60km/h.
		speedView.setText(mCarPositionDomain.getSpeed()+"km/h");
		if(SirunAppAplication.getInstance().getmVehicleStatusDomain()!=null){
			setTimeText(SirunAppAplication.getInstance().getmVehicleStatusDomain().getTime());
		}
		return view;
	}

	/**
	 * 查看手机中的地图
	 */
	private void checkMapApp() {
		// Each installed map name equal to the stored default starts navigation with that app. If
		// apps are installed but none matches the default, nothing happens; only an empty list
		// shows the toast.
		List<String> mapNames = CommonUtils.getMapNames(getActivity());
		if(mapNames.size()>0){
			for (int i=0;i<mapNames.size();i++) {
				String mapName = PrefHelper.getDefultMap(getActivity());
				//判断默认地图和手机应用中是否有此地图
				if(mapName.equals(mapNames.get(i))){
					startNav(mapNames.get(i));
				}
			}
		}else {
			AwToastUtil.showShort("您好！请下载第三方高德地图进行导航");
		}
	}


	/**
	 * 默认地图导航
	 */
	private void startNav(String mapName) {
		// Needs the user's own fix: the car (mCurLatLng) is the destination and the user's
		// position is the origin, both turned into strings. Only three app names are handled; any
		// other name does nothing.
		if(mPersonLatLng!=null){
			mLongitude =mCurLatLng.longitude+"";
			mLatitude=mCurLatLng.latitude+"";
			mEndAddress="地图选定位置";
			mCurLongitude = mPersonLatLng.longitude+"";
			mCurLatitude=mPersonLatLng.latitude+"";
			mCurAddress = "我的位置";
			if(mapName.equals("百度地图")) {
				Intent intent = null;
				try {
					// Intent.getIntent parses the intent: URI; on a URISyntaxException the trace
					// is only printed and no activity starts.
					intent = Intent.getIntent("intent://map/direction?" +
							"origin=latlng:"+mCurLatitude+","+mCurLongitude+"|name:"+mCurAddress+   //起点
							"&destination=latlng:"+mLatitude+","+mLongitude+"|name:"+mEndAddress+
							"&mode=walking" +           //导航路线方式
							"&coord_type=gcj02" +      //GCJ02经纬度
							"&src=com.example.maplisttest|MapListTest#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}else if (mapName.equals("高德地图")){
				//从sourceApplication参数可看出，这是高德提供的第三方调用接口。
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse("androidamap://route?" +
								//sourceApplication应用名称可随意更改
								"sourceApplication=示例应用" +
								"&dlat="+ mLatitude +   //纬度
								"&dlon="+ mLongitude +  //经度
								"&dev=0"+
								"&t=4"+
								"&m=0"+
								"&showType=1"));
				// This URI carries only the destination coordinates; the origin strings set above
				// are not part of it.
				intent.addCategory("android.intent.category.DEFAULT");
				startActivity(intent);
			}else if (mapName.equals("腾讯地图")){
				Intent intent = null;
				try {
					// Same pattern as the Baidu branch: origin and destination as text plus
					// lat,lng pairs, with a walking route type.
					intent = Intent.getIntent("qqmap://map/routeplan?" +
							"type=walk" +     //路线规划类型
							"&from="+mCurAddress+                 //起点文本
							"&fromcoord="+ mCurLatitude+","+mCurLongitude+
							"&to="+ mEndAddress +           //终点文本
							"&tocoord="+mLatitude+","+mLongitude +
							"&policy=0" +
							"&referer=示例应用");
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a confirm dialog whose call button dials the number from PrefHelper.getSimId and then
	 * dismisses; cancel only dismisses.
	 */
	private void showDeleteDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
		View root = inflater.inflate(R.layout.sirun_dialog, null);
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.dialog_layout);
		TextView contentView = (TextView) root.findViewById(R.id.dialog_content);
		TextView sureView = (TextView) root.findViewById(R.id.dialog_sure);
		TextView cancleView = (TextView) root.findViewById(R.id.dialog_cancle);

		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.makeCall(getActivity(), PrefHelper.getSimId(getActivity()));
				mDialog.dismiss();
			}
		});
		cancleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		contentView.setText("是否呼叫爱车");
		sureView.setText("呼叫");
		// mDialog is assigned before show, so by the time either button can be clicked the
		// listeners' mDialog reference is set.
		mDialog = new Dialog(getActivity(), R.style.finger_dialog);
		mDialog.setCancelable(true);
		mDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mDialog.show();
	}

	@Override
	public void onTouch(MotionEvent event) {
		// Any touch on the map closes the car popup if it is open.
		if (mAmap != null && mMarker!=null) {
			if(mMarker!=null && mMarker.isInfoWindowShown()){
				mMarker.hideInfoWindow();
			}
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Not used for the popup's content, since getInfoWindow returns a complete view.
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	/**
	 * Skips a missing domain or one with either coordinate exactly 0.0; for example, latitude 0.0
	 * with longitude 116.4 is skipped. The first valid position creates the car marker and centres
	 * the camera. Later ones only move the marker, so the camera stays where the user left it.
	 */
	private void markCarPosition(){
		if(mCarPositionDomain!=null && mCarPositionDomain.getLatitude()!=0.0 && mCarPositionDomain.getLongitude()!=0.0){
			//经纬度转换
			mCurLatLng = new LatLng(mCarPositionDomain.getLatitude(), mCarPositionDomain.getLongitude());
			// The raw pair goes through MapUtil.transformFromWGSToGCJ before it is used on the
			// map.
			mCurLatLng = MapUtil.transformFromWGSToGCJ(mCurLatLng);
			if(mMarker!=null){
				mMarker.setPosition(mCurLatLng);
			}else{
				mMarker = mAmap.addMarker(new MarkerOptions()
				.title("")
				.position(mCurLatLng)
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_driver_cur_car)));
				resetCarPositionAndMapDirection();
			}
		}
	}

	@Override
	public void notificationCarPositon(CarPositionDomain domain) {
		// Each pushed position replaces the stored one, updates the marker and refreshes the time
		// in the last inflated popup.
		mCarPositionDomain = domain;
		markCarPosition();
		if(SirunAppAplication.getInstance().getmVehicleStatusDomain()!=null){
			setTimeText(SirunAppAplication.getInstance().getmVehicleStatusDomain().getTime());
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
		// Stores the fix for navigation and publishes it to the application as strings; the extras
		// only feed the log.
		if (location != null) {
			mPersonLatLng = new LatLng(location.getLatitude(),location.getLongitude());
			Bundle bundle = location.getExtras();
			SirunAppAplication.getInstance().setmLatitude(location.getLatitude()+"");
			SirunAppAplication.getInstance().setmLongitude(location.getLongitude()+"");
			if (bundle != null) {
				int errorCode = bundle.getInt("errorCode");
				String errorInfo = bundle.getString("errorInfo");
				// 定位类型，可能为GPS WIFI等
				int locationType = bundle.getInt("locationType");
				Log.e("amap", "定位信息， code: " + errorCode + " errorInfo: "+ errorInfo + " locationType: " + locationType );
			} else {
				Log.e("amap", "定位信息， bundle is null ");
			}
		}
	}

	@Override
	public void notificationVisiable() {
		// The activity's visible notification recentres on the car once a position is known.
		if (mAmap != null && mCurLatLng!=null) {
			resetCarPositionAndMapDirection();
		}
	}

	@Override
	public void notificationRefresh() {
		// A refresh from the activity sends one request; the reply comes back through
		// notificationCarPositon.
		SirunAppAplication.getInstance().sendCarPositionRequest();
	}

	/**
	 * Does nothing until getInfoWindow has run at least once.
	 */
	private void setTimeText(String time){
		if(timeView!=null){
			timeView.setText(time);
		}
	}
}
