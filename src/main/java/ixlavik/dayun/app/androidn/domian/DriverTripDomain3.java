/*
 * Serializable container for trip totals kept as Strings, a list of DriverTripDomain entries and a
 * ServiceStatusDomain. Both object fields start non-null, so a fresh instance returns an empty
 * list and a default status, but the setters store whatever they are given, including null.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 全部行程数据model
 */
public class DriverTripDomain3 implements Serializable {
    /**
     * Score, distance and time are text, so any arithmetic has to parse them first.
     */
    private String countScore; // 总得分

    private String odometer; // 里程

    private String totalMinutes; // 总时间

    private String urlTripPic; // 地图url

    private List<DriverTripDomain> list = new ArrayList<>(); // 行程列表

    private ServiceStatusDomain serviceStatus = new ServiceStatusDomain();

    public String getCountScore() {
        return countScore;
    }

    public void setCountScore(String countScore) {
        this.countScore = countScore;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getTotalMinutes() {
        return totalMinutes;
    }

    public void setTotalMinutes(String totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    public String getUrlTripPic() {
        return urlTripPic;
    }

    public void setUrlTripPic(String urlTripPic) {
        this.urlTripPic = urlTripPic;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this object's contents.
     */
    public List<DriverTripDomain> getList() {
        return list;
    }

    public void setList(List<DriverTripDomain> list) {
        this.list = list;
    }

    public ServiceStatusDomain getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(ServiceStatusDomain serviceStatus) {
        this.serviceStatus = serviceStatus;
    }
}
