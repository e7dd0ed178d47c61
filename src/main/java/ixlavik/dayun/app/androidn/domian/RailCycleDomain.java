package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * One repeat choice of a fence (app side): value (map key), label, time value and
 * status (1/2 = selected).
 */
public class RailCycleDomain implements Serializable {

    private int value;
    private String time;
    private String timeValue;
    private int status;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(String timeValue) {
        this.timeValue = timeValue;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
