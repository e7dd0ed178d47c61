package ixlavik.dayun.app.androidn.utils;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import ixlavik.dayun.app.androidn.base.SirunAppAplication;

/**
 * Map coordinate helpers: the car reports WGS-84 (GPS), AMap draws GCJ-02.
 */
public class MapUtil {

    /** WGS-84 (GPS) to GCJ-02, through AMap's own converter. */
    public static LatLng transformFromWGSToGCJ(LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter(SirunAppAplication.getInstance());
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        return converter.convert();
    }

    /** A map point as the search SDK's point. */
    public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }
}
