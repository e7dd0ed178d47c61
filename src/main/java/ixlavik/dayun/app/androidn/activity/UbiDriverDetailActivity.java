/*
 * Shows the driving detail of a single trip: a radar chart of event counts, summary figures, a
 * route image and the route drawn as a line on an AMap map. On creation the views and map are
 * bound, the chart is filled with zero placeholders, and the trip is requested from a path built
 * from the user id, vehicle VIN and the "journeyId" intent extra. A reply whose "result" is 1 is
 * parsed into a detail object, which first fills the texts and chart labels and then supplies the
 * coordinates for the map line. Lifecycle calls are passed on to the map view, and taps on the
 * score or route image open further detail screens.
 */
package ixlavik.dayun.app.androidn.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceLocation;
import com.amap.api.trace.TraceOverlay;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.domian.UbiTripDomain2;
import ixlavik.dayun.app.androidn.domian.UbiTripDomain2Detail;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.DensityUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;
import ixlavik.dayun.app.androidn.widget.RadarChartView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.http.Header;

public class UbiDriverDetailActivity extends BaseActivity {
	
	private LinearLayout mBackLayout;
	private UbiTripDomain2.TripItemBean mTripDomain;
	/**
	 * Set only from a successful reply; both initDataTo and initData read it, so neither may run
	 * before the reply arrives.
	 */
	private UbiTripDomain2Detail mDomain2Detail;
	
    //驾驶评分
  	private RadarChartView mChartView;
  	//地图
  	private ImageView mPathView;
  	private TextView mSpeedView1,mSpeedView2;
	private TextView mTimeView,mKmView,mSwitchView;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options; 
	
	/**
	 * A LinkedHashMap keeps insertion order, so the chart draws its axes in the order the keys are
	 * put; the map is replaced, not cleared, on each fill.
	 */
	private HashMap<String, Float> valueHash;
	
	private TextView txt_batter_low,txt_speed_more;
	private TextView mScoreView;
	private MapView mMapView;
    private AMap mAmap;
    private LBSTraceClient mTraceClient;
    private ConcurrentMap<Integer, TraceOverlay> mOverlayList = new ConcurrentHashMap<Integer, TraceOverlay>();
    private int mSequenceLineID = 1000;
    
    /**
     * Read from the launching intent and used as the last segment of the request path.
     */
    private String mJourneyId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ubi_driver_detail);
		initView();
		
        // Runs after initView, so the map object was already obtained from this view in
        // initLocation.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
	}
	
	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.ubi_driver_back);
		
		mChartView = (RadarChartView) findViewById(R.id.ubi_driver_chartview);
		mPathView = (ImageView) findViewById(R.id.ubi_driver_path);
		mSpeedView1 = (TextView) findViewById(R.id.ubi_driver_speed);
		mSpeedView2 = (TextView) findViewById(R.id.ubi_driver_speed2);
		mTimeView = (TextView) findViewById(R.id.ubi_driver_time);
		mKmView = (TextView) findViewById(R.id.ubi_driver_km);
		mSwitchView = (TextView) findViewById(R.id.ubi_driver_switch);
		mScoreView = (TextView) findViewById(R.id.ubi_driver_score);
		
		txt_batter_low = (TextView) findViewById(R.id.txt_batter_low);
		txt_speed_more = (TextView) findViewById(R.id.txt_speed_more);
		
		 //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.driver_track_map_view);
        
        // Must follow the lookup of mMapView, because initLocation reads the map from that view.
        initLocation();
		
		mBackLayout.setOnClickListener(this);
		mScoreView.setOnClickListener(this);
		mPathView.setOnClickListener(this);
		
		// Runs last, once every view it fills has been found.
		initDataOne();
	}
	
	/**
	 * 地图相关的初始化
	 */
	private void initLocation(){
		// The null check makes a repeat call keep the existing map and trace client.
		if (mAmap == null) {
            mAmap = mMapView.getMap();
            mTraceClient = new LBSTraceClient(getApplicationContext());
        }
	}
	
	/**
	 * Draws the chart at once with zero values so the screen is not blank while the request is
	 * pending.
	 */
	private void initDataOne(){
		valueHash = new LinkedHashMap<String, Float>();

        // Five entries match the five axes set below; the axes with blank labels only fill out the
        // shape.
        valueHash.put("高峰行驶", 0f);
        valueHash.put("", 0f);
        valueHash.put("疲劳驾驶", 0f);
        valueHash.put("超速行驶", 0f);
        valueHash.put(" ", 0f);
		
		mChartView.setAxisNumb(5);
		mChartView.setGridding(true);
		mChartView.setDot(false);
		mChartView.setStroke(true);
		mChartView.setTextSize(DensityUtils.dip2px(this, 11));
		mChartView.setAxisTick(5);
		mChartView.addData(valueHash);
		
		imageLoader = ImageLoader.getInstance();
		
		// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder().cacheInMemory(true) // 可以缓存到内存
				.cacheOnDisk(true) // 可以缓存到SD卡
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		
		// The request path is built from this value, so it must be read before
		// sendTripDetailRequest.
		mJourneyId = getIntent().getStringExtra("journeyId");
		sendTripDetailRequest();
	}
	
	/**
	 * Turns the reply's position strings into map points and draws them; with no positions,
	 * setUpMap gets an empty list and draws nothing.
	 */
	private void initData(){
		List<LatLng> list = new ArrayList<>();
		if(mDomain2Detail.getPosition() != null && mDomain2Detail.getPosition().size() > 0){
			for(int i = 0;i < mDomain2Detail.getPosition().size();i++){
				String str = mDomain2Detail.getPosition().get(i);
				// Each non-empty entry is read as "latitude,longitude", so "31.23,121.47" becomes
				// LatLng(31.23, 121.47); empty entries are skipped.
				if(!TextUtils.isEmpty(str)){
					list.add(convertToLatLng(
							new LatLonPoint(Double.parseDouble(str.split(",")[0]),Double.parseDouble(str.split(",")[1]))));
				}
			}
		}
        setUpMap(list);
	}
	
    /**
     * Trace转LatLng
     *
     * @param traceLocationList 轨迹列表
     * @return 经纬度列表
     */
    public List<LatLng> traceLocationToMap(List<TraceLocation> traceLocationList) {
        // Keeps the input order, so the line follows the points as listed; an empty input gives an
        // empty list.
        List<LatLng> mapList = new ArrayList<>();
        for (TraceLocation location : traceLocationList) {
            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            mapList.add(latlng);
        }
        return mapList;
    }
    
    /**
    * 把LatLonPoint对象转化为LatLng对象
    */
    public LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }
    
    /**
     * 在地图上绘制轨迹并将镜头移到起点
     */
    public void setUpMap(List<LatLng> mapList) {
        BitmapDescriptor gpsDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.map_alr_night);
        // A null or empty list leaves the map untouched.
        if (mapList != null && mapList.size() > 0) {
        	// A line needs two points, so a single point only moves the camera.
        	if(mapList.size() > 1) {
                PolylineOptions tracePolytimeLine = new PolylineOptions();
                tracePolytimeLine.setCustomTexture(gpsDescriptor);
                for(int i = 0;i < mapList.size();i++) {
                	tracePolytimeLine.add(mapList.get(i));
                }
                tracePolytimeLine.width(25)
                        .geodesic(true).color(Color.rgb(57, 154, 255));
                mAmap.addPolyline(tracePolytimeLine);
        	}
            
            // Centres on the first point first, then sets zoom 15 in a separate step.
            mAmap.moveCamera(CameraUpdateFactory.changeLatLng(mapList.get(0)));
            mAmap.moveCamera(CameraUpdateFactory.zoomTo(15));
        }
    }
	
	/***
	 * 处理获取行景详情的通讯
	 */
	private void sendTripDetailRequest(){
		// The path is "vehicles/<userId>/trip/<vin>/<journeyId>", with the user id and VIN taken
		// from stored preferences.
		String url = "vehicles/" + PrefHelper.getUserId(UbiDriverDetailActivity.this)
				+"/trip/"+PrefHelper.getVehicleVin(UbiDriverDetailActivity.this)
				+"/"+mJourneyId;
		SirunHttpClient.post(url, new AsyncHttpResponseHandler() {
			@Override
            public void onSuccess(int statusCode, Header[] headers, String body){
                handleTripDetailResultString(new String(body));
            }

            // Nothing is done on failure, so the zero placeholder chart and the unfilled texts
            // stay on screen.
            @Override
            public void onFailure(Throwable error, String content){
            }
        });
	}
	
	private void handleTripDetailResultString(String szData){
		DLog.e(szData);
		JSONObject jsonObjectResult = (JSONObject) JSON.parse(szData);
		Integer res = (Integer) jsonObjectResult.get("result");
		// Only a result of 1 loads the detail; any other value leaves the screen as initDataOne
		// left it.
		if(res == 1){
			mDomain2Detail = JSON.parseObject(jsonObjectResult.getString("srresult"),UbiTripDomain2Detail.class);
			
			// The texts and chart are filled before the map line is drawn.
			initDataTo();
			initData();
		}
	}
	
	/**
	 * Fills the chart labels and summary texts from the reply; numeric strings are parsed as
	 * doubles and cast to int, which truncates, so "4.8" shows as 4.
	 */
	private void initDataTo(){
		valueHash = new LinkedHashMap<String, Float>();
		
        // Each count goes into the label, while the plotted values stay 0, so the chart shows
        // counts only as text.
        valueHash.put("高峰行驶("+(int)Double.parseDouble(mDomain2Detail.getPeakDriving())+")", 0f);
        valueHash.put("", 0f);
        valueHash.put("疲劳驾驶("+ (int)Double.parseDouble(mDomain2Detail.getFatigue())+")", 0f);
        valueHash.put("超速行驶("+(int)Double.parseDouble(mDomain2Detail.getSpeeding())+")", 0f);
        valueHash.put(" ", 0f);
        
        mChartView.addData(valueHash);
        // addData alone is followed by refreshView so the redrawn chart picks up the new labels.
        mChartView.refreshView();
        
		txt_batter_low.setText("电量过低报警("+(int)Double.parseDouble(mDomain2Detail.getElectricLow())+")"); 
        txt_speed_more.setText("超转速行驶("+(int)Double.parseDouble(mDomain2Detail.getOvershoot())+")"); 
        imageLoader.displayImage(mDomain2Detail.getLocusMap(), mPathView, options);
        // The score is truncated to a whole number, so "87.6" shows as "87".
        mScoreView.setText(""+(int)Double.parseDouble(mDomain2Detail.getScore()));
        mSpeedView1.setText("" +mDomain2Detail.getMaxSpeed());
        mSpeedView2.setText("" + mDomain2Detail.getAvgSpeed());
        // The time value is divided by 60 and shown with one decimal, so 1350 becomes "22.5".
        String time = String.format("%.1f", (Double.valueOf(Double.parseDouble(mDomain2Detail.getTime())) / 60));
        mTimeView.setText("" + time);
        // The mileage value is divided by 1000, so 12500 shows as "12.5".
        mKmView.setText("" + Double.parseDouble(mDomain2Detail.getTotalMileage())/1000);
        mSwitchView.setText("" + mDomain2Detail.getIdling());
	}
	
	private void initDataToView(){
		imageLoader.displayImage(mDomain2Detail.getImgUrl(), mPathView, options);
		valueHash = new LinkedHashMap<String, Float>();
		float rapid_brake = Float.parseFloat(mDomain2Detail.getRapidBrake());
		if(rapid_brake > 10) rapid_brake = 10;
		float rapid_acc = Float.parseFloat(mDomain2Detail.getRapidAcceleration());
		if(rapid_acc > 10) rapid_acc = 10;
		float fatigueDriving = Float.parseFloat(mDomain2Detail.getFatigueDriving());
		if(fatigueDriving > 16) fatigueDriving = 16;
		float drivingSeepdingNo = Float.parseFloat(mDomain2Detail.getDrivingSpeedingNo());
		if(drivingSeepdingNo > 2) drivingSeepdingNo = 2;
		float sharpTurn = Float.parseFloat(mDomain2Detail.getSharpTurn());
		if(sharpTurn > 15) sharpTurn = 15;
		
		valueHash.put("急加速("+ Integer.parseInt(mDomain2Detail.getRapidBrake()) +")次", rapid_brake);
		valueHash.put("急减速("+ Integer.parseInt(mDomain2Detail.getRapidAcceleration()) +")次", rapid_acc);
		valueHash.put("疲劳驾驶("+ Integer.parseInt(mDomain2Detail.getFatigueDriving()) +")分钟", fatigueDriving);
		valueHash.put("超速行驶("+ Integer.parseInt(mDomain2Detail.getDrivingSpeedingNo()) +")次", drivingSeepdingNo);
        valueHash.put("急转弯("+ Integer.parseInt(mDomain2Detail.getSharpTurn()) +")次", sharpTurn);
        
        mChartView.addData(valueHash);
        mChartView.refreshView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The map view has to get the activity's resume, pause and destroy calls so its display
		// follows the screen.
		mMapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
	
	@Override
	public void initWidget() {
		
	}

	@Override
	public void widgetClick(View v) {
		// The score opens the trip's data and score tabs, the route image its single-page detail;
		// any other click (the back layout) closes the screen.
		if (v.getId() == R.id.ubi_driver_score || v.getId() == R.id.ubi_driver_path) {
			Intent intent = new Intent(this, v.getId() == R.id.ubi_driver_score
					? DriverTrackDetailManager.class : DriverTrackDetailActivity.class);
			// The trip object is passed on under the key "trip"; if the launching intent had no
			// "trip_domain" extra, null is passed.
			intent.putExtra("trip", getIntent().getSerializableExtra("trip_domain"));
			startActivity(intent);
			return;
		}
		finish();
	}

}
