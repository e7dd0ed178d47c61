/*
 * Pairs the alert list with one timestamp string; the list stays null until set, so check it
 * before looping over the SrAlertSDomain items.
 */
package ixlavik.dayun.app.androidn.domian;

import java.util.List;

/**
 * srresult of vehicles/{userId}/{vin}/alerts.
 */
public class SrVehicleAlertSDomain {

    private String timestamp;
    private List<SrAlertSDomain> alertsV2;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public List<SrAlertSDomain> getAlertsV2() {
        return alertsV2;
    }

    public void setAlertsV2(List<SrAlertSDomain> alertsV2) {
        this.alertsV2 = alertsV2;
    }
}
