/*
 * Lets the user place a vehicle fence on an AMap map, either as a circle (mode 1) around one
 * chosen point or as a polygon built from successive points. onCreate binds the views and
 * registers with the application for car positions. initLocation then prepares the map, geocoder
 * and location updates, and initData reads the fence values from the intent. Map taps and
 * search-result picks share one path: clear the map, redraw the car marker, then draw the circle
 * or extend the polygon, storing the point in mLatitude/mLongitude or mLatLngs. The confirm button
 * checks those points and posts a JSON SaveRailDomain to the add or update endpoint. The reply is
 * parsed in handleSaveRailResultString, which finishes the screen on success.
 */
package ixlavik.dayun.app.androidn.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.adapter.HomeDriverSearchAdapter;
import ixlavik.dayun.app.androidn.base.BaseActivity;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.config.Urls;
import ixlavik.dayun.app.androidn.domian.CarPositionDomain;
import ixlavik.dayun.app.androidn.domian.PositionDomain;
import ixlavik.dayun.app.androidn.domian.RailCycleDomain;
import ixlavik.dayun.app.androidn.domian.RailDomain;
import ixlavik.dayun.app.androidn.domian.SaveRailDomain;
import ixlavik.dayun.app.androidn.http.AsyncHttpResponseHandler;
import ixlavik.dayun.app.androidn.log.DLog;
import ixlavik.dayun.app.androidn.utils.CommonUtils;
import ixlavik.dayun.app.androidn.utils.MapUtil;
import ixlavik.dayun.app.androidn.utils.PrefHelper;
import ixlavik.dayun.app.androidn.utils.SirunHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 围栏设置地图
 *
 */
public class OwnSettingRailMapActivity extends BaseActivity implements TextWatcher,
        PoiSearch.OnPoiSearchListener, AMapLocationListener, AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener, SirunAppAplication.NotificationCarPositionListener {

    /**
     * ----------------------------控件相关---------------------------------
     */
    private LinearLayout mBackLayout;
    private TextView mTitleView;
    private TextView mSureView;
    private MapView mMapView;

    /**
     * Shows the centre label; onRegeocodeSearched later appends the district and township of the
     * chosen centre.
     */
    private TextView mCicleView;
    /**
     * Shows the radius in circle mode and is hidden in polygon mode.
     */
    private TextView mRadiiView;
    private EditText mSearchText;
    private LinearLayout mDataLayout;
    /**
     * Lists POI search results; tapping a row uses that POI as the next fence point.
     */
    private ListView mListView;
    private RelativeLayout mRl_search;

    /**
     * Created lazily on the first non-empty search result, then reused for later searches.
     */
    private HomeDriverSearchAdapter mAdapter;

    /**
     * -----------------------------地图相关---------------------------------
     */
    private AMap mAmap;
    /**
     * 定位服务
     */
    private AMapLocationClient locationClient = null;
    /**
     * 加载框
     */
    private Dialog mLoadingDialog;

    /**
     * 经度
     **/
    private double mLongitude;
    /**
     * 纬度
     **/
    private double mLatitude;
    /**
     * 查询的城市编码
     **/
    private String mCityCode;
    /**
     * Holds the last text typed into the search box.
     */
    private String mSearchString;
    private PoiResult poiResult;//搜索结果
    /**
     * Indexed by list position in the item click handler, so it must match what the adapter
     * currently shows.
     */
    private List<PoiItem> poiItems; // 查询到的地点
    /**
     * Holds the latest query; onPoiSearched drops results whose query differs from this one, so a
     * slow reply for older text cannot overwrite newer results.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private GeocodeSearch geocoderSearch;
    /**
     * Reset to 0 on every search, so only the first page is ever requested.
     */
    private int currentPage = 0;

    /**
     * poi查询输入点标记
     */
    private myPoiOverlay poiOverlay;

    /**
     * ---------------------------------------实例变量
     **/
    private CarPositionDomain mCarPosition;
    /**
     * Set only when mType is not 1; it supplies the existing fence values, and its id when
     * updating.
     */
    private RailDomain mRailDomain;
    private CarPositionDomain mCarPositionDomain;
    /**
     * 1 reads fields from intent extras and posts to addFence; any other value reads a RailDomain
     * and posts to updateFence, sending the id only when the value is 2.
     */
    private int mType;//判断是编辑还是添加

    /**
     * 1 selects circle mode; any other value selects polygon mode.
     */
    private int mMode;//是圆形还是多边形
    private String mNameString; //名称
    private String mStartTimeString;//开始时间
    private String mEndTimeString;//结束时间
    /**
     * Radius in kilometres kept as text; drawCircle parses it and multiplies by 1000, so "2" gives
     * a 2000 m circle. It stays null in polygon mode.
     */
    private String mScopeString;//半径
    /**
     * Comma-joined cycle keys sent to the server, for example keys 1, 3, 5 give "1,3,5".
     */
    private String mCycleString;//重复周期
    private String mCycleString2;//汉字展示
    /**
     * 选中位置
     **/
    private int mSelectPosition = -1;
    /**
     * Ten numbered icons, one per POI index 0 to 9, read by getBitmapDescriptor; the page size of
     * 10 in doSearchQuery matches this count.
     */
    private int[] markers = {R.mipmap.poi_marker_1,
            R.mipmap.poi_marker_2,
            R.mipmap.poi_marker_3,
            R.mipmap.poi_marker_4,
            R.mipmap.poi_marker_5,
            R.mipmap.poi_marker_6,
            R.mipmap.poi_marker_7,
            R.mipmap.poi_marker_8,
            R.mipmap.poi_marker_9,
            R.mipmap.poi_marker_10
    };

    //多边形顶点列表
    private List<LatLng> mLatLngs;


    /**
     * The order of steps matters: views are bound first, initLocation calls getMap, which needs
     * mMapView.onCreate to have run, and initData sets mMode, which every later drawing step
     * depends on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.own_setting_rail_map);
        mBackLayout = (LinearLayout) findViewById(R.id.rail_map_back);
        mTitleView = (TextView) findViewById(R.id.rail_map_title);
        mSureView = (TextView) findViewById(R.id.rail_map_sure);
        mMapView = (MapView) findViewById(R.id.rail_map);

        mCicleView = (TextView) findViewById(R.id.rail_map_circle_view);
        mRadiiView = (TextView) findViewById(R.id.rail_map_radius_view);
        mSearchText = (EditText) findViewById(R.id.driver_search_text);
        mDataLayout = (LinearLayout) findViewById(R.id.driver_search_data_layout);
        mListView = (ListView) findViewById(R.id.driver_search_listview);
        mRl_search = (RelativeLayout) findViewById(R.id.rl_search);

        // Every edit of the search box starts a new POI search through afterTextChanged.
        mSearchText.addTextChangedListener(this);// 添加文本输入框监听事件

        mMapView.onCreate(savedInstanceState);// 此方法必须调用
        mBackLayout.setOnClickListener(this);

        mSureView.setOnClickListener(this);
        // Picking a result does what a map tap does in onMapClick, but uses the POI's coordinate
        // as the point.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clear removes every overlay, so the car marker and the fence shape have to be
                // drawn again below.
                mAmap.clear();
                mLatitude = poiItems.get(position).getLatLonPoint().getLatitude();
                mLongitude = poiItems.get(position).getLatLonPoint().getLongitude();
                // Draws nothing until a valid car position has arrived through
                // notificationCarPositon.
                markCarPosition(mCarPosition);
                if (mMode == 1) {
                    drawCircle();
                } else {
                    // In polygon mode each pick appends a vertex, and the shape is drawn only from
                    // the third vertex on: after the third pick a triangle appears.
                    mLatLngs.add(new LatLng(mLatitude, mLongitude));
                    if(mLatLngs.size()>2){
                        PolygonOptions polygonOptions = new PolygonOptions();
                        polygonOptions.addAll(mLatLngs);
                        mAmap.addPolygon(polygonOptions.strokeWidth(25)
                                .strokeColor(Color.argb(50, 3, 125, 0))
                                .fillColor(Color.argb(50, 55, 155, 74)));
                    }
                }
                // The picked row is stored and passed to the adapter, and the list is refreshed.
                mSelectPosition = position;
                mAdapter.setmSelectPosition(mSelectPosition);
                mAdapter.notifyDataSetChanged();
            }
        });
        // Registered before initLocation sends the car position request so the reply can reach
        // this activity; onDestroy clears it again.
        SirunAppAplication.getInstance().setNotificationCarPositionListener(this);
        initLocation();
        initData();
    }

    /**
     * Gets the map once, wires reverse geocoding and map taps to this activity, and starts
     * high-accuracy location every 10 s with address lookup. It then asks the application for the
     * car position.
     */
    private void initLocation() {
        if (mAmap == null) {
            mAmap = mMapView.getMap();
        }
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);


        mAmap.setOnMapClickListener(this);


        // 初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位参数
        AMapLocationClientOption option = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Interval in milliseconds, so one fix every 10 seconds.
        option.setInterval(10000);
        option.setNeedAddress(true);
        // Keeps delivering fixes until locationClient.onDestroy runs in onDestroy.
        option.setOnceLocation(false);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        // Fixes only reach onLocationChanged, which logs them.
        locationClient.startLocation();
        SirunAppAplication.getInstance().sendCarPositionRequest();
    }

    /**
     * Loads the fence fields from one of two intent shapes, chosen by the "type" extra, then sets
     * up the labels for the chosen mode.
     */
    private void initData() {
        // Created here, shown when a save starts, and cancelled on the save reply or on failure.
        mLoadingDialog = CommonUtils.createLoadingDialog(this, "请稍等.....");
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 0);
        if (mType == 1) {
            mNameString = intent.getStringExtra("name");
            mStartTimeString = intent.getStringExtra("startTime");
            mEndTimeString = intent.getStringExtra("endTime");
            mMode = intent.getIntExtra("mode", 0);
            mCycleString2 = intent.getStringExtra("cycleString");
        } else {
            // An empty RailDomain replaces a missing extra, so the getter calls below have an
            // object to read.
            mRailDomain = (RailDomain) intent.getSerializableExtra("rail_domain");
            if (mRailDomain == null)
                mRailDomain = new RailDomain();
            mNameString = mRailDomain.getFenceName();
            mStartTimeString = mRailDomain.getFenceStartTimeVo();
            mEndTimeString = mRailDomain.getFenceStopTimeVo();
            mMode = mRailDomain.getFenceStyle();
            mCycleString2 = mRailDomain.getFenceCycleStr();
        }
        // The radius comes from the "scope" extra when adding and from the fence's stored radius
        // otherwise.
        if (mMode == 1) {
            if (mType == 1) {
                mScopeString = intent.getStringExtra("scope");
            } else {
                mScopeString = "" + mRailDomain.getFenceRadii();
            }
            mTitleView.setText("围栏设置-半径模式");
            mCicleView.setText("圆心：");
            // For example, a scope of "3" shows "半径：3km".
            mRadiiView.setText("半径：" + mScopeString + "km");
        } else {
            // The vertex list exists only in polygon mode; in circle mode it stays null, which is
            // why widgetClick checks it for null.
            mLatLngs = new ArrayList<LatLng>();
            mTitleView.setText("围栏设置-多边形模式");
            mCicleView.setText("多边形：");
            mRadiiView.setVisibility(View.GONE);
        }
    }

    /**
     * MapView has to receive the activity lifecycle calls, here and in onPause,
     * onSaveInstanceState and onDestroy.
     */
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
    public void initWidget() {

    }

    /**
     * Unregisters from the application so car positions no longer reach this activity, then
     * releases the map and stops location updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SirunAppAplication.getInstance().setNotificationCarPositionListener(null);
        mMapView.onDestroy();
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * Back closes the screen. Confirm first checks that a fence shape has been given, then saves
     * it.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.rail_map_back:
                finish();
                break;
            case R.id.rail_map_sure:
                if (mMode == 1) {
                    // Both coordinates start at 0, so a zero value means no point has been chosen
                    // yet.
                    if (mLongitude == 0 || mLatitude == 0) {
                        showMsg("请在地图上标位置");
                    } else {
                        reViewData();
                    }
                } else {
                    // Saving needs at least four vertices, one more than the three needed to draw
                    // the polygon.
                    if (mLatLngs == null || mLatLngs.size() < 4) {
                        showMsg("请在地图上标位置");
                    } else {
                        reViewData();
                    }
                }
                break;
        }

    }

    /**
     * 处理数据信息
     */
    private void reViewData() {
        // The request is sent only when CommonUtils reports a network connection; otherwise a
        // network error message is shown.
        if (CommonUtils.isNetworkConnection()) {
        sendSaveRailRequest();
        } else{
             showMsg(R.string.network_error);
        }
    }

    /**
     * Builds the cycle string from the application's selected cycle map, fills a SaveRailDomain
     * with the fence fields and either the centre or the vertices, and posts it as JSON.
     */
    private void sendSaveRailRequest() {
        // The dialog is cancelled in onFailure or in handleSaveRailResultString.
        mLoadingDialog.show();
        if (mType == 1) {
            // TreeMap iterates its keys in ascending order, so selected keys {5, 1, 3} build
            // "1,3,5," here.
            TreeMap<Integer, RailCycleDomain> cycleMap = SirunAppAplication.getInstance().getmCycleDomans();
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<Integer, RailCycleDomain> enter : cycleMap.entrySet()) {
                sb.append(enter.getKey());
                sb.append(",");
            }
            mCycleString = sb.toString();
            // Drops the trailing comma: "1,3,5," becomes "1,3,5".
            mCycleString = mCycleString.substring(0, mCycleString.length() - 1);
            DLog.e(mCycleString);
        } else {
            TreeMap<Integer, RailCycleDomain> cycleMap = SirunAppAplication.getInstance().getmCycleDomans();
            // When nothing new is selected, the fence's existing cycle is kept.
            if (cycleMap != null && cycleMap.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<Integer, RailCycleDomain> enter : cycleMap.entrySet()) {
                    sb.append(enter.getKey());
                    sb.append(",");
                }
                mCycleString = sb.toString();
                mCycleString = mCycleString.substring(0, mCycleString.length() - 1);
                DLog.e(mCycleString);
            } else {
                mCycleString = mRailDomain.getFenceCycle();
            }
        }
        SaveRailDomain saveDomain = new SaveRailDomain();
        // The id is sent only for type 2, so the server can tell which fence to update.
        if (mType == 2) {
            saveDomain.setId(mRailDomain.getId() + "");
        }
        saveDomain.setFenceCycle(mCycleString);
        saveDomain.setFenceStartTimeVo(mStartTimeString);
        saveDomain.setFenceStopTimeVo(mEndTimeString);
        saveDomain.setFenceStyle(mMode + "");
        saveDomain.setFenceRadii(mScopeString);
        saveDomain.setFenceName(mNameString);
        saveDomain.setFenceCycleStr(mCycleString2);
        // Circle mode sends a single centre point; polygon mode sends every vertex in the order it
        // was added.
        if (mMode == 1) {
            PositionDomain positionDomain = new PositionDomain();
            positionDomain.setLatitude(mLatitude);
            positionDomain.setLongitude(mLongitude);
            saveDomain.setFenceCenter(positionDomain);
        } else {
            List<PositionDomain> positionDomains = new ArrayList<PositionDomain>();
            for (int i = 0; i < mLatLngs.size(); i++) {
                LatLng latLng = mLatLngs.get(i);

                PositionDomain positionDomain = new PositionDomain();
                positionDomain.setLatitude(latLng.latitude);
                positionDomain.setLongitude(latLng.longitude);
                positionDomains.add(positionDomain);
            }
            saveDomain.setFencePolygons(positionDomains);
        }
        String drivDomainJson = JSON.toJSONString(saveDomain);
        DLog.e(drivDomainJson);
        try {
            String userIdString = PrefHelper.getUserId(this);
            String vinString = PrefHelper.getVehicleVin(this);
            String url = null;
            // The add path carries the user id and the vehicle VIN; the update path carries only
            // the user id.
            if (mType == 1) {
                url = "fence/" + userIdString + "/" + vinString + "/addFence";
            } else {
                url = "fence/" + userIdString + "/updateFence";
            }
            // The body is the fastjson string, sent as UTF-8 JSON to Urls.WEB_ULR plus the path
            // chosen above.
            SirunHttpClient.post(this, Urls.WEB_ULR + url, new StringEntity(drivDomainJson, "UTF-8"), "application/json;charset=utf-8",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            String str = new String(responseBody);
                            handleSaveRailResultString(str);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // On a transport failure the message depends on whether this was an
                            // add or an update.
                            if (mType == 1) {
                                showMsg("添加失败，请重试");

                            } else {
                                showMsg("修改失败，请重试");
                            }
                            mLoadingDialog.cancel();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // The StringEntity constructor declares this exception for its charset name.
            DLog.e(e.toString());
        }
    }

    /**
     * A save succeeds only when "result" is 1 and "srresult" is true. It then broadcasts
     * "add_rail_close", shows a message and finishes. Every other outcome shows the add or update
     * failure message and leaves the screen open.
     */
    private void handleSaveRailResultString(String str) {
        mLoadingDialog.cancel();
        DLog.e(str);
        JSONObject object = (JSONObject) JSON.parse(str);
        int result = (Integer) object.get("result");
        if (result == 1) {
            boolean isResult = object.getBoolean("srresult");
            if (isResult) {
                sendBroadcast(new Intent("add_rail_close"));
                if (mType == 1) {
                    showMsg("添加成功");
                } else {
                    showMsg("修改成功");
                }
                finish();
            } else {
                if (mType == 1) {
                    showMsg("添加失败，请重试");

                } else {
                    showMsg("修改失败，请重试");
                }
            }

        } else {
            if (mType == 1) {
                showMsg("添加失败，请重试");

            } else {
                showMsg("修改失败，请重试");
            }
        }
    }

    /**
     * Location fixes are only logged; an error code of 0 means AMap produced a fix.
     */
    @Override
    public void onLocationChanged(AMapLocation locationinfo) {
        if (locationinfo != null) {
            if (locationinfo.getErrorCode() == 0) {
                DLog.e("city" + locationinfo.getCity() + "getLatitude" + locationinfo.getLatitude() + "getLongitude" + locationinfo.getLongitude());
            } else {
                // 如果定位失败
                DLog.e("location Error, ErrCode:"
                        + locationinfo.getErrorCode() + ", errInfo:"
                        + locationinfo.getErrorInfo());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each edit, including one that empties the box, starts a fresh search.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mSearchString = s.toString();
        doSearchQuery(mSearchString);//根据输入内容搜索
    }

    /**
     * Searches POIs with no category in the mCityCode area and requests page 0 with up to 10
     * items; the reply arrives in onPoiSearched.
     */
    protected void doSearchQuery(String keywords) {
        currentPage = 0;
        query = new PoiSearch.Query(keywords, "", mCityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * 1000 is AMap's success code. Only a reply for the current query is used: a non-empty list
     * shows the results panel and redraws the car marker, and an empty one hides the panel.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    if (poiItems != null && poiItems.size() > 0) {
                        mDataLayout.setVisibility(View.VISIBLE);
                        markCarPosition(mCarPosition);
                        if (mAdapter == null) {
                            mAdapter = new HomeDriverSearchAdapter();
                        }
                        mAdapter.setPoiItems(poiItems);
                        mListView.setAdapter(mAdapter);

                        mAdapter.notifyDataSetChanged();
                    } else {
                        mDataLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // A failed search also hides the results panel, then shows a message.
            mDataLayout.setVisibility(View.GONE);
            showMsg("搜索失败");
        }
    }


    @Override
    public void onPoiItemSearched(PoiItem arg0, int arg1) {

    }

    /**
     * Holds map markers for a list of POIs, each with a numbered icon, and can move the camera to
     * fit them or look up a POI from its marker.
     */
    private class myPoiOverlay {
        private AMap mamap;
        private List<PoiItem> mPois;
        private ArrayList<Marker> mPoiMarks = new ArrayList<Marker>();

        public myPoiOverlay(AMap amap, List<PoiItem> pois) {
            mamap = amap;
            mPois = pois;
        }

        /**
         * 添加Marker到地图中。
         */
        public void addToMap() {
            // Each marker carries its PoiItem through setObject, and markers are kept in the same
            // order as mPois, so marker index equals POI index.
            for (int i = 0; i < mPois.size(); i++) {
                Marker marker = mamap.addMarker(getMarkerOptions(i));
                PoiItem item = mPois.get(i);
                marker.setObject(item);
                mPoiMarks.add(marker);
            }
        }

        /**
         * 去掉PoiOverlay上所有的Marker。
         */
        public void removeFromMap() {
            // Removes each marker that addToMap added.
            for (Marker mark : mPoiMarks) {
                mark.remove();
            }
        }

        /**
         * 移动镜头到当前的视角。
         */
        public void zoomToSpan() {
            // With no POIs or no map, the camera stays where it is.
            if (mPois != null && mPois.size() > 0) {
                if (mamap == null)
                    return;
                LatLngBounds bounds = getLatLngBounds();
                // The bounds are fitted with 100 px of padding.
                mamap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        }

        /**
         * Builds the smallest bounds that include every POI's coordinate.
         */
        private LatLngBounds getLatLngBounds() {
            LatLngBounds.Builder b = LatLngBounds.builder();
            for (int i = 0; i < mPois.size(); i++) {
                b.include(new LatLng(mPois.get(i).getLatLonPoint().getLatitude(),
                        mPois.get(i).getLatLonPoint().getLongitude()));
            }
            return b.build();
        }

        private MarkerOptions getMarkerOptions(int index) {
            return new MarkerOptions()
                    .position(
                            new LatLng(mPois.get(index).getLatLonPoint()
                                    .getLatitude(), mPois.get(index)
                                    .getLatLonPoint().getLongitude()))
                    .title(getTitle(index)).snippet(getSnippet(index))
                    .icon(getBitmapDescriptor(index));
        }

        protected String getTitle(int index) {
            return mPois.get(index).getTitle();
        }

        protected String getSnippet(int index) {
            return mPois.get(index).getSnippet();
        }

        /**
         * 从marker中得到poi在list的位置。
         *
         * @param marker 一个标记的对象。
         * @return 返回该marker对应的poi在list的位置。
         */
        public int getPoiIndex(Marker marker) {
            // Linear search by marker; returns -1 for a marker this overlay did not add.
            for (int i = 0; i < mPoiMarks.size(); i++) {
                if (mPoiMarks.get(i).equals(marker)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * 返回第index的poi的信息。
         *
         * @param index 第几个poi。
         * @return poi的信息。
         */
        public PoiItem getPoiItem(int index) {
            // An index outside the list gives null instead of throwing.
            if (index < 0 || index >= mPois.size()) {
                return null;
            }
            return mPois.get(index);
        }

        protected BitmapDescriptor getBitmapDescriptor(int arg0) {
            // Indices 0 to 9 get their numbered icon from markers; index 10 and above share the
            // highlight icon.
            if (arg0 < 10) {
                return BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), markers[arg0]));
            } else {
                return BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(),
                                R.mipmap.marker_other_highlight));
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * A tap clears the map and redraws the car marker, then draws a circle around the tap or adds
     * it as the next polygon vertex.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        mAmap.clear();
        mLatitude = latLng.latitude;
        mLongitude = latLng.longitude;
        markCarPosition(mCarPosition);
        if (mMode == 1) {
            drawCircle();
        } else {
            // Vertices collect across taps in tap order, and that order sets the polygon's
            // outline.
            mLatLngs.add(new LatLng(mLatitude, mLongitude));
            if(mLatLngs.size()>2){
                PolygonOptions polygonOptions = new PolygonOptions();
                polygonOptions.addAll(mLatLngs);
                mAmap.addPolygon(polygonOptions.strokeWidth(25)
                        .strokeColor(Color.argb(50, 3, 125, 0))
                        .fillColor(Color.argb(50, 55, 155, 74)));
            }
        }
    }

    /**
     * Centres the camera on the chosen point at zoom 11, asks for the address within 200 m, and
     * draws the circle. Callers run markCarPosition first, so this camera move comes last and
     * wins.
     */
    private void drawCircle() {
        mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 11));
        LatLonPoint latLonPoint = new LatLonPoint(mLatitude, mLongitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        DLog.e ("mLatitude" + mLatitude + "mLongitude" + mLongitude);
        // The radius is converted from kilometres to metres: "1.5" gives 1500 m.
        mAmap.addCircle(new CircleOptions().center(new LatLng(mLatitude,mLongitude)).radius(Double.parseDouble(mScopeString)*1000).strokeColor(Color.argb(50, 3, 125, 0))
                .fillColor(Color.argb(50, 55, 155, 74)).strokeWidth(25));
    }

    /**
     * On success code 1000, writes the district and township of the centre into the label, after
     * checking that a formatted address exists.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getDistrict() +
                        result.getRegeocodeAddress ().getTownship();
                DLog.e ("addressName" + addressName);
                mCicleView.setText ("圆心：" + addressName);
            }
        }
    }

    /**
     * A null position, or one with a zero coordinate, is ignored. A valid one is kept in
     * mCarPosition so that later redraws after clear can show the car again.
     */
    @Override
    public void notificationCarPositon(CarPositionDomain carPosition) {
        if(carPosition == null || carPosition.getLatitude() == 0 || carPosition.getLongitude() == 0){

        }else{
            mCarPosition = carPosition;
            markCarPosition(carPosition);
        }

    }

    /**
     * Converts the car position with MapUtil.transformFromWGSToGCJ, moves the camera there at zoom
     * 11, and adds a car marker. A null position or a zero coordinate draws nothing.
     */
    private void markCarPosition(CarPositionDomain carPosition) {
        if (carPosition == null || carPosition.getLatitude() == 0 || carPosition.getLongitude() == 0) {

        } else {
            LatLng latlon = new LatLng(carPosition.getLatitude(), carPosition.getLongitude());
            latlon = MapUtil.transformFromWGSToGCJ(latlon);
            mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latlon));
            mAmap.moveCamera(CameraUpdateFactory.zoomTo(11));
            MarkerOptions options = new MarkerOptions().position(latlon);
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_driver_cur_car));
            mAmap.addMarker(options);
        }
    }

}
