/*
 * Shows a location on an AMap view together with the name, address and phone numbers passed in the
 * launching Intent, and tracks the user's own position. onCreate reads the Intent, builds
 * mCarPositionDomain from its lat/lon, and markCarPosition puts a marker there and stores that
 * point in mCurLatLng. onMyLocationChange keeps the user's latest position in mPersonLatLng.
 * Tapping the marker opens a custom info window, and its navigation row hands both points to the
 * user's default external map app. The MapView must get each activity lifecycle call forwarded,
 * and mMapView.onCreate must run before initLocation so that getMap has a map to return.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.CarPositionDomain;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.PrefHelper;

import java.net.URISyntaxException;
import java.util.List;

/**
 * The AMap click, touch, info window and my-location listeners are registered on mAmap in
 * initLocation, and the geocode listener is set on geocodeSearch there too.
 */
public class HomeRankTemp2Activity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMapTouchListener, SirunAppAplication.NotificationCarPositionListener, AMap.OnMyLocationChangeListener, HomeManagerActivity.NotificationVisiableListener, HomeManagerActivity.NotificationRefreshListener, GeocodeSearch.OnGeocodeSearchListener {

    private LinearLayout mBackLayout;

    private TextView mTxt_fourshop_name;
    private TextView mTxt_fourshop_address;
    private TextView mTxt_fourshop_phone;
    private TextView mCar_maintain_sendtocar;
    private TextView mCar_maintain_correct_order;
    private TextView txt_four_name;
    private HomeManagerActivity managerActivity;
    private TextView tv_dayPhone;
    private TextView tv_nightPhone;
    /**
     * Built in onCreate and handed to sendPOIRequest, so the send button needs onCreate to have
     * run first.
     */
    private Dialog mLoadingDialog;


    /**
     * Handles clicks from the three views that initView registers. The correct-order view has no
     * case here, so clicking it does nothing.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.own_message_back:
                finish();
                break;
            case R.id.car_maintain_sendtocar:
                // Sends the shop fields and the coordinate strings exactly as they came from the
                // Intent, not the parsed values in mCarPositionDomain.
                SirunAppAplication.getInstance().sendPOIRequest(mLoadingDialog, mMdName, mMdPhone, mMdAddress, mLat + "", mLon + "");
                break;
        }
    }

    @Override
    public void initWidget() {

    }

    private MapView mMapView;
    private AMap mAmap;


    //标记
    private Marker mMarker;
    private CarPositionDomain mCarPositionDomain;

    //定位
    private AMapLocationClient locationClient = null;

    //定位蓝点样式
    private MyLocationStyle myLocationStyle;

    //获取当前经纬度
    private LatLng mCurLatLng;

    //地址解析
    private GeocodeSearch geocodeSearch;
    //地址
    private String addressName = "未知";
    //城市
    private String cityName = "未知";
    private String mCurLongitude;
    private String mCurLatitude;
    private String mCurAddress;
    private Marker mLocationMarker;
    /**
     * The user's own position, set on each my-location callback. It stays null until the first fix
     * arrives, and startNav does nothing while it is null.
     */
    private LatLng mPersonLatLng;
    private String mEndAddress;
    private String mLongitude;
    private String mLatitude;
    private LatLng mPerLatLng;
    /**
     * Kept as strings because they are sent back out in widgetClick; onCreate parses them into
     * mCarPositionDomain.
     */
    private String mLat = "";
    private String mLon = "";
    private String mMdName = "";
    private String mMdAddress = "";
    private String mMdPhone = "";
    private String mShopId;
    private String mDayPhone = "";
    private String mNightPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_rank_temp2);
        mLoadingDialog = CommonUtils.createLoadingDialog(this, "请稍等.....");
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.driver_car_map_view);
        // Must come before initLocation, which calls getMap on this view.
        mMapView.onCreate(savedInstanceState);
        initView();
        initLocation();

        Intent mIntent = getIntent();
        mLon = mIntent.getStringExtra("lon");
        mLat = mIntent.getStringExtra("lat");

        // A missing extra is replaced by an empty string, so the concatenations in widgetClick
        // send "" rather than the text "null".
        if (mLon == null) {
            mLon = "";
        }
        if (mLat == null) {
            mLat = "";
        }
        mMdName = mIntent.getStringExtra("mdname");
        mMdAddress = mIntent.getStringExtra("mdaddress");
        mMdPhone = mIntent.getStringExtra("mdphone");
        mShopId = mIntent.getStringExtra("shopid");
        mDayPhone = mIntent.getStringExtra("dayPhone");
        mNightPhone = mIntent.getStringExtra("nightPhone");
        // The marker is placed from these parsed values. markCarPosition skips the marker if
        // either coordinate is exactly 0.
        mCarPositionDomain = new CarPositionDomain();
        mCarPositionDomain.setLatitude(Double.parseDouble(mLat));
        mCarPositionDomain.setLongitude(Double.parseDouble(mLon));

        // Runs after initLocation because it moves the camera of mAmap and adds a marker to it.
        markCarPosition();
        mTxt_fourshop_name.setText(mMdName + "");
        mTxt_fourshop_address.setText(mMdAddress + "");
        mTxt_fourshop_phone.setText("站长电话：" + mMdPhone);

        // The day and night numbers are shown as they came; a missing extra is shown as "null"
        // after the label.
        tv_dayPhone.setText("调度白班电话：" + mDayPhone);
        tv_nightPhone.setText("调度夜班电话：" + mNightPhone);
    }

    private void initView() {

        mBackLayout = (LinearLayout) findViewById(R.id.own_message_back);
        mTxt_fourshop_name = (TextView) findViewById(R.id.txt_fourshop_name);
        mTxt_fourshop_address = (TextView) findViewById(R.id.txt_fourshop_address);
        mTxt_fourshop_phone = (TextView) findViewById(R.id.txt_fourshop_phone);
        mCar_maintain_sendtocar = (TextView) findViewById(R.id.car_maintain_sendtocar);
        mCar_maintain_correct_order = (TextView) findViewById(R.id.car_maintain_correct_order);
        txt_four_name = (TextView) findViewById(R.id.txt_four_name);
        tv_dayPhone = (TextView) findViewById(R.id.tv_dayPhone);
        tv_nightPhone = (TextView) findViewById(R.id.tv_nightPhone);
        mCar_maintain_correct_order.setOnClickListener(this);
        mCar_maintain_sendtocar.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
    }

    /**
     * Gets the map once, turns on the zoom, compass, scale and my-location button controls, and
     * registers this activity for marker, info window and touch events.
     */
    private void initLocation() {

        if (mAmap == null) {
            mAmap = mMapView.getMap();
        }

        //地图的缩放按钮
        mAmap.getUiSettings().setZoomControlsEnabled(true);
        //地图指南针
        mAmap.getUiSettings().setCompassEnabled(true);
        //地图标尺
        mAmap.getUiSettings().setScaleControlsEnabled(true);

        mAmap.setOnMarkerClickListener(this);
        mAmap.setOnInfoWindowClickListener(this); // 设置点击infoWindow事件Listener
        mAmap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        //地图的触摸事件
        mAmap.setOnMapTouchListener(this);

        //设置显示定位按钮
        mAmap.getUiSettings().setMyLocationButtonEnabled(true);

        // The anchor fractions put the icon's reference point at 10% of its width and 10% of its
        // height from the top-left corner.
        MarkerOptions markerOptions = new MarkerOptions().
                anchor(0.1f, 0.1f).icon(BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_driver_cur_car_two)).period(50);

        mLocationMarker = mAmap.addMarker(markerOptions);

        // Turns on the my-location layer, so the map calls onMyLocationChange with updates at the
        // 3000 ms interval set below.
        mAmap.setMyLocationEnabled(true);
        mAmap.setOnMyLocationChangeListener(this);

        myLocationStyle = new MyLocationStyle();
        //定位间隔3秒
        myLocationStyle.interval(3000);
        mAmap.setMyLocationStyle(myLocationStyle);

        // The geocoder reports back through onRegeocodeSearched on this activity.
        geocodeSearch = new GeocodeSearch(getApplicationContext());
        geocodeSearch.setOnGeocodeSearchListener(this);


    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        if (mAmap != null && myLocationStyle != null) {
            mAmap.setMyLocationStyle(myLocationStyle.myLocationType(6));
        }

        // Each resume recentres on the car position at zoom 13. mCurLatLng stays null until
        // markCarPosition has accepted a nonzero position, so the camera is left alone before
        // that.
        if (mAmap != null && mCurLatLng != null) {
            mAmap.moveCamera(CameraUpdateFactory.changeLatLng(mCurLatLng));
            mAmap.moveCamera(CameraUpdateFactory.zoomTo(13));
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mAmap != null && myLocationStyle != null) {
            mAmap.setMyLocationStyle(myLocationStyle.myLocationType(1));
        }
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
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Remembers the clicked marker so the touch and navigation handlers can hide its info
        // window, and opens that window itself: returning true skips the map's default marker-click
        // behaviour.
        mMarker = marker;
        marker.showInfoWindow();
        return true;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null, so the info window's content comes only from getInfoWindow below.
        return null;
    }

    /**
     * 自定义infowinfow窗口
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated each time a window is shown. It reads the vehicle brand from the
        // application and the timestamp and speed from whatever mCarPositionDomain holds at that
        // moment.
        View view = getLayoutInflater().inflate(R.layout.driver_car_marker, null);
        TextView driver_car_marker_name = (TextView) view.findViewById(R.id.driver_car_marker_name);
        TextView driver_car_marker_time = (TextView) view.findViewById(R.id.driver_car_marker_time);
        TextView driver_car_marker_status = (TextView) view.findViewById(R.id.driver_car_marker_status);
        TextView driver_car_marker_speed = (TextView) view.findViewById(R.id.driver_car_marker_speed);
        LinearLayout driver_car_marker_nav_layout = (LinearLayout) view.findViewById(R.id.driver_car_marker_nav_layout);
        driver_car_marker_nav_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info window is hidden before the external map app is launched, so it is not
                // left open when the user returns.
                if (mAmap != null && mMarker != null) {
                    if (mMarker.isInfoWindowShown()) {
                        mMarker.hideInfoWindow();
                    }
                    checkMapApp();
                }
            }
        });
        driver_car_marker_name.setText(SirunAppAplication.getInstance().getmVehicleInfo().getBrand());
        driver_car_marker_time.setText(mCarPositionDomain.getTimestamp());
        // Any speed above zero shows the moving text. Zero or a negative value shows the
        // stationary text, while the raw number is always shown with a km/h suffix.
        if (mCarPositionDomain.getSpeed() > 0) {
            driver_car_marker_status.setText("行驶中");
        } else {
            driver_car_marker_status.setText("静止");
        }
        driver_car_marker_speed.setText(mCarPositionDomain.getSpeed() + "km/h");

        return view;
    }

    /**
     * 调用默认的第三方地图导航
     */
    private void checkMapApp() {
        // Compares each installed map app name with the saved default and starts navigation for
        // each match. If none match, nothing happens. Only an empty list shows the install
        // message.
        List<String> list = CommonUtils.getMapNames(getApplicationContext());
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (PrefHelper.getDefultMap(getApplicationContext()).equals(list.get(i))) {
                    startNav(list.get(i));
                }
            }
        } else {
            showMsg("请安装第三方地图软件");
        }
    }


    private void startNav(String name) {

        // Needs the user's position for the start point and uses mCurLatLng, the marker position,
        // as the destination. Both are turned into strings with a fixed label for the place name.
        if (mPersonLatLng != null) {

            mLongitude = mCurLatLng.longitude + "";
            mLatitude = mCurLatLng.latitude + "";
            mEndAddress = "地图选定位置";

            mCurLongitude = mPersonLatLng.longitude + "";
            mCurLatitude = mPersonLatLng.latitude + "";
            mCurAddress = "地图选定位置";

            // The app name picks the URI format. Each branch asks for a route from the user's
            // position to the marker, except the second, which puts only the destination into its
            // URI. A name that matches no branch starts nothing.
            if (name.equals("百度地图")) {

                Intent intent = null;
                try {
                    intent = Intent.getIntent
                            ("intent://map/direction?origin=latlng:" + mCurLatitude + "," + mCurLongitude + "|name:" + mCurAddress +
                                    "&destination=latlng:" + mLatitude + "," + mLongitude + "|name:" + mEndAddress + "&mode=walking&coord_type=gcj02" +
                                    "&src=com.example.maplisttest|MapListTest" + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    // If the URI string cannot be parsed, the stack trace is printed and no
                    // activity starts.
                    e.printStackTrace();
                }

            } else if (name.equals("高德地图")) {

                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(
                        "androidamap://route?sourceApplication=ExampleApp&dlat=" + mLatitude + "&dlon=" + mLongitude + "&dev=0&t=4&m=0&showType=1"

                ));

                intent.addCategory("android.intent.category.DEFAULT");
                startActivity(intent);

            } else if (name.equals("腾讯地图")) {

                Intent intent = null;
                try {
                    intent = Intent.getIntent("qqmap://map/routeplan?type=walk&from="
                            + mCurAddress + "&fromcoord=" + mCurLatitude
                            + "," + mCurLongitude + "&to=" + mEndAddress
                            + "&tocoord=" + mLatitude + "," + mLongitude
                            + "&policy=0" + "&referer=ExampleApp");
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any touch on the map closes the info window of the marker that mMarker currently holds.
        if (mAmap != null && mMarker != null) {
            if (mMarker.isInfoWindowShown()) {
                mMarker.hideInfoWindow();
            }
        }
    }

    /**
     * Takes the car position only when both latitude and longitude are nonzero; for example, a
     * latitude of 31.2 with a longitude of 0 is skipped entirely. It centres the camera at zoom 11
     * and removes whatever marker mMarker holds. The new car marker then becomes mMarker.
     */
    private void markCarPosition() {

        if (mCarPositionDomain != null && mCarPositionDomain.getLatitude() != 0 && mCarPositionDomain.getLongitude() != 0) {

            getAddress(new LatLonPoint(mCarPositionDomain.getLatitude(), mCarPositionDomain.getLongitude()));

            mCurLatLng = new LatLng(mCarPositionDomain.getLatitude(),
                    mCarPositionDomain.getLongitude());
            mAmap.moveCamera(CameraUpdateFactory.changeLatLng(mCurLatLng));
            mAmap.moveCamera(CameraUpdateFactory.zoomTo(11));

            if (mMarker != null) {
                this.mMarker.remove();
            }

            // The empty title leaves the text to getInfoWindow, which builds the whole window.
            this.mMarker = mAmap.addMarker(new MarkerOptions().title("").position(mCurLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_driver_cur_car_two)));
        }

    }


    @Override
    public void notificationCarPositon(CarPositionDomain carPositionDomain) {

        // Replaces the shown position with the one pushed from the application and re-places the
        // marker. Info windows opened later read this new object.
        mCarPositionDomain = carPositionDomain;
        markCarPosition();

    }

    /**
     * 实时位置回调
     *
     * @param location
     */
    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {

            // Also publishes the user's coordinates as strings on the application instance.
            mPersonLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            Bundle bundle = location.getExtras();
            SirunAppAplication.getInstance().setmLatitude(location.getLatitude() + "");
            SirunAppAplication.getInstance().setmLongitude(location.getLongitude() + "");
            if (bundle != null) {
                int errorCode = bundle.getInt("errorCode");
                String errorInfo = bundle.getString("errorInfo");
                // 定位类型，可能为GPS WIFI等
                int locationType = bundle.getInt("locationType");
            }
        }
    }

    @Override
    public void notificationVisiable() {
        // Recentres on the last accepted car position at zoom 13, the same view that onResume
        // restores.
        if (mAmap != null && mCurLatLng != null) {
            mAmap.moveCamera(CameraUpdateFactory.changeLatLng(mCurLatLng));
            mAmap.moveCamera(CameraUpdateFactory.zoomTo(13));
        }
    }

    @Override
    public void notificationRefresh() {
        // Asks the application to send a new car position request.
        SirunAppAplication.getInstance().sendCarPositionRequest();
    }

    /**
     * 构造逆地理编码查询
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        Log.e("dbg:", "getAddress:" + latLonPoint);

        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
    }


    /**
     * Turns the result code into the addressName and cityName fields. With code 1000 and a
     * formatted address, the address gets a "nearby" suffix and the province is used as the city;
     * for example, "X" becomes "X附近". Code 27 sets a network error message and code 32 a key error
     * message. Every other case sets both fields to "未知".
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        String mProvince = regeocodeResult.getRegeocodeAddress().getProvince();
        String mCity = regeocodeResult.getRegeocodeAddress().getCity();
        String mCountry = regeocodeResult.getRegeocodeAddress().getDistrict();
        String mAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        String mAdCode = regeocodeResult.getRegeocodeAddress().getAdCode();


        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress()
                    .getFormatAddress() != null) {
                addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress() + "附近";
                cityName = regeocodeResult.getRegeocodeAddress().getProvince();
            } else {
                addressName = "未知";
                cityName = "未知";
            }
        } else if (rCode == 27) {
            addressName = "地址解析错误，请检查网络连接！";
            cityName = "未知";
        } else if (rCode == 32) {
            addressName = "key验证无效！";
            cityName = "未知";
        } else {
            addressName = "未知";
            cityName = "未知";
        }

    }


}
