/*
 * Draws the trip route on an AMap MapView using the trip read from the host activity, with the
 * same brand test as the data tab. Most brands use the DriverTripDomain position list; the
 * matching brand uses the UBITripDomain's "lon,lat" strings. Either way the points become a LatLng
 * list for setUpMap, which draws the line and places the camera. The fragment's lifecycle
 * callbacks are forwarded to the MapView, as it requires.
 */
package ixlavik.dayun.app.androidn.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import ixlavik.dayun.app.androidn.R;
import ixlavik.dayun.app.androidn.activity.DriverTrackDetailManager;
import ixlavik.dayun.app.androidn.base.SirunAppAplication;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain;
import ixlavik.dayun.app.androidn.domian.DriverTripDomain2;
import ixlavik.dayun.app.androidn.domian.UBITripDomain;
import ixlavik.dayun.app.androidn.domian.UserVehicleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程图像跟踪
 */
public class DriverTrackMapFragment extends Fragment {

    private MapView mMapView;

    private AMap mAmap;

    private DriverTrackDetailManager mDeatilManager;

    private DriverTripDomain mTripDomain;

    private UBITripDomain mUbiTripDomain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeatilManager= (DriverTrackDetailManager)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.driver_track_map,null);
        initView(view);
        // The MapView receives the saved state here. initView has already taken the map and drawn
        // on it by this point.
        mMapView.onCreate(savedInstanceState);
        return view;
    }

    private void initView(View view) {
        mMapView = (MapView)view.findViewById(R.id.driver_track_map_view);
        initLocation();
        initData();
    }

    /**
     * Takes the AMap once and reuses it for every later drawing call.
     */
    private void initLocation() {
        if(mAmap==null) {
            mAmap = mMapView.getMap();
        }
    }

    private void initData() {
        UserVehicleInfo vehicleInfo = SirunAppAplication.getInstance().getmVehicleInfo();
        if (TextUtils.isEmpty(vehicleInfo.getBrand()) || !"T600".equals(vehicleInfo.getBrand())) {
            mTripDomain = mDeatilManager.getmTripDomain();
            List<LatLng> latLngList = new ArrayList<>();
            // A null or empty position list yields no points, and setUpMap then only zooms.
            List<DriverTripDomain2> lines = mTripDomain.getPositionList();
            if (lines != null && lines.size() > 0) {
                for (int i = 0; i < lines.size(); i++) {
                    DriverTripDomain2 temp = lines.get(i);
                    // A point is skipped when its latitude or longitude string is empty or exactly
                    // "0". Other zero spellings such as "0.0" are kept.
                    if (!TextUtils.isEmpty(temp.getLatitude()) && !temp.getLatitude().equals("0")) {
                        if (!TextUtils.isEmpty(temp.getLongitude()) && !temp.getLongitude().equals("0")) {
                            LatLng latLng = convertToLatLng(new LatLonPoint(Double.parseDouble(temp.getLatitude()), Double.parseDouble(temp.getLongitude())));
                            latLngList.add(latLng);
                        }
                    }
                }
            }
            setUpMap(latLngList);
        } else {
            mUbiTripDomain = mDeatilManager.getmUbiTripDomain();
            List<LatLng> latLngList = new ArrayList<>();
            String[] gpslist = mUbiTripDomain.getGpsList();
            if (gpslist != null && gpslist.length > 0) {
                for (int i = 0; i < gpslist.length; i++) {
                    String gps = gpslist[i];
                    // 格式为 "经度,纬度"
                    String[] lines = gps.split(",");
                    // Index 1 is latitude and index 0 is longitude. An entry without a comma
                    // throws ArrayIndexOutOfBoundsException.
                    LatLng latLng = convertToLatLng(new LatLonPoint(Double.parseDouble(lines[1]), Double.parseDouble(lines[0])));
                    latLngList.add(latLng);
                }
            }
            setUpMap(latLngList);
        }
    }

    public LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(),point.getLongitude());
    }

    /**
     * A line needs two or more points, so a single point only centres the camera. The zoom of 13
     * is applied in every case, after any centring on the first point.
     */
    public void setUpMap(List<LatLng> objects) {
        PolylineOptions polylineOptions=null;
        if(objects.size()>1) {
            polylineOptions = new PolylineOptions();
            for (int i = 0; i < objects.size(); i++) {
                polylineOptions.add(objects.get(i));
            }
            // A 20px geodesic line in a fixed blue.
            polylineOptions.width(20.0F).geodesic(true).color(Color.rgb(57, 154, 255));
            mAmap.addPolyline(polylineOptions);
        }
        if (objects.size() > 0) {
            mAmap.moveCamera(CameraUpdateFactory.changeLatLng((objects.get(0))));
        }
        mAmap.moveCamera(CameraUpdateFactory.zoomTo(13.0F));
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs onResume, onPause, onSaveInstanceState and onDestroy forwarded, or its
        // rendering and resources are not managed.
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
    }
}
