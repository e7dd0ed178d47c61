/*
 * Shows a read-only preview of a saved fence on an AMap map. onCreate binds the views, forwards
 * the saved state to the MapView, sets up the geocoder and location client, then reads the
 * RailDomain passed as the "rail_domain" extra (or a new empty one) and draws it. Fence style 1
 * draws a circle around the fence centre and fills the centre label from an asynchronous
 * reverse-geocode; any other style draws a polygon from the stored points. The map view's
 * lifecycle callbacks follow the activity's, and the location client is released in onDestroy.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.domian.PositionDomain;
import ixlavik.dayun.app.androidn.domian.RailDomain;
import ixlavik.dayun.app.androidn.log.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人设置 - 围栏设置 - 预览地图界面
 */
public class OwnSettingRailSeeActivity extends Activity implements View.OnClickListener,AMapLocationListener,GeocodeSearch.OnGeocodeSearchListener{

	private RelativeLayout mRl_search;
	private LinearLayout mBackLayout;
	private TextView mTitleView;
	private MapView mMapView;
	private TextView mRadiiView;
	private TextView mCicleView;
	private TextView mSureView;
	private AMap mAmap;
	private GeocodeSearch geocoderSearch;
	private AMapLocationClient locationClient = null;

	// 数据
	private List<LatLng> mLatLngs;

	// 模型
	private RailDomain mRailDomain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.own_setting_rail_map);
		mBackLayout = (LinearLayout)findViewById(R.id.rail_map_back);
		mTitleView = (TextView)findViewById(R.id.rail_map_title);
		mMapView = (MapView)findViewById(R.id.rail_map);
		mCicleView = (TextView)findViewById(R.id.rail_map_circle_view);
		mRadiiView = (TextView)findViewById(R.id.rail_map_radius_view);
		mSureView = (TextView)findViewById(R.id.rail_map_sure);
		mRl_search = ((RelativeLayout)findViewById(R.id.rl_search));
		mRl_search.setVisibility(View.GONE);
		// The MapView must receive onCreate with the saved state before its map is used in
		// initLocation and initData.
		mMapView.onCreate(savedInstanceState);

		mBackLayout.setOnClickListener(this);
		// initLocation must run before initData, because both draw methods use mAmap and
		// drawCircle uses geocoderSearch, which are both set up there.
		initLocation();
		initData();
	}
	
	private void initLocation() {
		if (mAmap == null) {
			mAmap = mMapView.getMap();
		}
		mAmap.getUiSettings().setZoomControlsEnabled(false);// 不显示缩进控件
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		locationClient = new AMapLocationClient(getApplicationContext());
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为// 高精度模式
		// The interval is in milliseconds, so 10000 asks for a fix every 10 seconds; once started,
		// continuous mode keeps reporting until onLocationChanged stops the client after its first
		// good fix.
		option.setInterval(10000);
		option.setNeedAddress(true);
		option.setOnceLocation(false);
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(this);
	}

	/** 数据初始化 */
	private void initData() {
		// The confirm button is hidden because this screen only previews the fence.
		mSureView.setVisibility(View.GONE);
		mRailDomain = (RailDomain) getIntent().getSerializableExtra("rail_domain");
		if (mRailDomain == null) {
			mRailDomain = new RailDomain();
		}
		if (mRailDomain.getFenceStyle() == 1) {// 1.圆形模式,2.多边形模式
			mTitleView.setText("围栏设置-半径模式");
			mCicleView.setText("圆心："  );
			// The label shows the stored radius in kilometres as is.
			mRadiiView.setText("半径：" + mRailDomain.getFenceRadii() + "km");

			drawCircle();
		}else {
			// A fresh list is made here, so drawFence always appends to an empty list.
			mLatLngs = new ArrayList<LatLng>();
			mTitleView.setText("围栏设置-多边形模式");
			mCicleView.setText("多边形：");
			mRadiiView.setVisibility(View.GONE);
			drawFence();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		
	}
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// The null check and reset mean the client is destroyed at most once.
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rail_map_back) {
			finish();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		if (null != loc) {
			// Error code 0 is the only case treated as a fix: the camera centres on it at zoom 11
			// and location stops, so later fixes do not move the map again. Other codes are only
			// logged.
			if (loc.getErrorCode() == 0) {
				DLog.e("city" + loc.getCity()  + "getLatitude"+loc.getLatitude()  + "getLongitude"+loc.getLongitude());
				mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 11));// 设置缩放级别
				locationClient.stopLocation();
			} else {
				DLog.e("location Error, ErrCode:"
						+ loc.getErrorCode() + ", errInfo:"
						+ loc.getErrorInfo());
			}
		}
	}

	/** 绘制围栏图形 */
	private void drawFence() {
		// Each stored PositionDomain becomes a LatLng vertex in list order, which is the order in
		// which the polygon edges join them.
		for (int i = 0; i < mRailDomain.getFencePolygons().size(); i++) {
			PositionDomain domian = (PositionDomain) mRailDomain.getFencePolygons().get(i);
			LatLng mLatLng = new LatLng(domian.getLatitude(), domian.getLongitude());
			mLatLngs.add(mLatLng);
		}
		PolygonOptions mPolygonOptions = new PolygonOptions();
		mPolygonOptions.addAll(mLatLngs);
		// Alpha 50 out of 255 makes the outline and fill mostly transparent so the map stays
		// visible; the circle uses the same colours.
		mAmap.addPolygon(mPolygonOptions.strokeWidth(25) // 多边形的边框
				.strokeColor(Color.argb(50, 3, 125, 0))
				// 边框颜色
				.fillColor(Color.argb(50, 55, 155, 74)));
		// Expects at least one stored point, since the camera centres at zoom 12 on the first
		// vertex rather than on the whole shape.
		mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(((PositionDomain) mRailDomain.getFencePolygons().get(0)).getLatitude(),((PositionDomain) mRailDomain.getFencePolygons().get(0)).getLongitude()),12));// 设置缩放级别
	}

	/** 绘制圆形图形 */
	private void drawCircle() {
		double mLatitude = mRailDomain.getFenceCenter().getLatitude();
		double mLongitude = mRailDomain.getFenceCenter().getLongitude();
		mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude,mLongitude),12));// 设置缩放级别
		//设置反地理编译点
		LatLonPoint latLng = new LatLonPoint(mLatitude, mLongitude);
		// Reverse-geocodes the centre with a 200-metre search radius in AMap coordinates; the
		// answer arrives later in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLng, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
		DLog.e("mLatitude" + mLatitude + "mLongitude" + mLongitude);
		// The stored radius is in kilometres while the circle takes metres, so a radius of 1.5
		// becomes 1500.
		mAmap.addCircle(new CircleOptions()
		.center(new LatLng(mLatitude, mLongitude))//设置圆形中心点坐标  
		.radius(mRailDomain.getFenceRadii() * 1000)//设置圆形的半径  
		.strokeColor(Color.argb(50, 3, 125, 0))//设置圆形边框的颜色
		.fillColor(Color.argb(50, 55, 155, 74))//设置圆形的填充颜色  
		.strokeWidth(25));//设置圆形的边框粗细  
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}
	
	//架设反地理编译资源
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 1000 with a non-null formatted address updates the label; in every other case
		// it keeps the bare "圆心：" text set in initData.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = "" + result.getRegeocodeAddress().getFormatAddress(); 
				DLog.e("addressName" + addressName);
				mCicleView.setText("圆心："+ addressName);
			} 		
		}
	}
}
