/*
 * Holds one window flag and one timestamp string behind getters and setters. Until set, the flag
 * reads false and the timestamp null.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * Windows of the vehicle status (windowStatus true = open).
 */
public class VehicleStatusWindowsDomain implements Serializable {

    /**
     * Its getter is named getWindowStatus, without the is prefix.
     */
    private boolean windowStatus;
    private String timestamp;

    public boolean getWindowStatus() {
        return windowStatus;
    }

    public void setWindowStatus(boolean windowStatus) {
        this.windowStatus = windowStatus;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
