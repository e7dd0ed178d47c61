/*
 * Holds the car's last reported latitude, longitude, speed and time as plain fields; nothing
 * converts or validates them.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * Last position of the car (srresult of vehicles/{u}/{vin}/position).
 */
public class CarPositionDomain implements Serializable {

    /**
     * Unset coordinates stay 0.0, which a reader cannot tell apart from a real fix at latitude 0,
     * longitude 0.
     */
    private double latitude;
    private double longitude;
    private double speed;
    /**
     * Kept as text in whatever form the source sends; nothing here parses it.
     */
    private String timestamp;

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

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
