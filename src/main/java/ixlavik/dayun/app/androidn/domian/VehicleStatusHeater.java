/*
 * Holds the heater's status and timestamp as plain strings with getters and setters. Both stay
 * null until set, so readers must allow for a missing value.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * Heater of the vehicle status (status "true"/"1" = on).
 */
public class VehicleStatusHeater implements Serializable {

    private String status;
    private String timestamp;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
