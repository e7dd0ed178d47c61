/*
 * Holds one track point as latitude and longitude strings; both must be parsed to numbers before
 * use, and nothing here checks their format.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * One point of a trip's track ("0" = no fix).
 */
public class DriverTripDomain2 implements Serializable {

    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
