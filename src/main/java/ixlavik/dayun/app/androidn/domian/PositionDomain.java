/*
 * Holds one latitude/longitude pair as doubles that default to 0.0 when unset; it is Serializable,
 * so it can travel in an Intent extra.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * A point of a fence (RailDomain.fenceCenter / fencePolygons).
 */
public class PositionDomain implements Serializable {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
