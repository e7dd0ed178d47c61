package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * One service of the vehicle ("serviceList" of vehicles/{u}/{vin}/service): its config code
 * (Constants.VehicleService) and whether it is enabled (serviceSelected 1); status and timestamp
 * are set by the app.
 */
public class VehicleServiceDomain implements Serializable {

    private double serviceConfigCode;
    private int serviceSelected;
    private int serviceStatus;
    private String serviceTimestamp;

    public double getServiceConfigCode() {
        return serviceConfigCode;
    }

    public void setServiceConfigCode(double serviceConfigCode) {
        this.serviceConfigCode = serviceConfigCode;
    }

    public int getServiceSelected() {
        return serviceSelected;
    }

    public void setServiceSelected(int serviceSelected) {
        this.serviceSelected = serviceSelected;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public String getServiceTimestamp() {
        return serviceTimestamp;
    }

    public void setServiceTimestamp(String serviceTimestamp) {
        this.serviceTimestamp = serviceTimestamp;
    }
}
