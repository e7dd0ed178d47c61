/*
 * Holds one trip from the UBI source as text fields: start and end times and streets, mileage,
 * duration, average speed, fuel, two level values, an image link and an array of GPS entries.
 * Nothing here is parsed or checked. Every number must be converted by the reader, and any field
 * is null when the source omits it.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * One trip of the UBI platform (response.tripItem).
 */
public class UBITripDomain implements Serializable {

    private String startTimes;
    private String endTimes;
    private String startStreet;
    private String endStreet;
    /**
     * Mileage, duration, speed and fuel are strings with no unit attached here. Parse them before
     * comparing, because text order puts "9" after "10".
     */
    private String driverMileage;
    private String driverTime;
    private String averageSpeed;
    private String fuel;
    /**
     * level and historyLevel are separate strings, and nothing here derives one from the other.
     */
    private String level;
    private String historyLevel;
    /**
     * A link string stored as given; this class neither loads it nor checks it.
     */
    private String imgUrl;
    /**
     * A plain array, null until set. The getter returns this same array, so writing to its
     * elements changes this trip.
     */
    private String[] gpsList;

    public String getStartTimes() {
        return startTimes;
    }

    public void setStartTimes(String startTimes) {
        this.startTimes = startTimes;
    }

    public String getEndTimes() {
        return endTimes;
    }

    public void setEndTimes(String endTimes) {
        this.endTimes = endTimes;
    }

    public String getStartStreet() {
        return startStreet;
    }

    public void setStartStreet(String startStreet) {
        this.startStreet = startStreet;
    }

    public String getEndStreet() {
        return endStreet;
    }

    public void setEndStreet(String endStreet) {
        this.endStreet = endStreet;
    }

    public String getDriverMileage() {
        return driverMileage;
    }

    public void setDriverMileage(String driverMileage) {
        this.driverMileage = driverMileage;
    }

    public String getDriverTime() {
        return driverTime;
    }

    public void setDriverTime(String driverTime) {
        this.driverTime = driverTime;
    }

    public String getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(String averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getHistoryLevel() {
        return historyLevel;
    }

    public void setHistoryLevel(String historyLevel) {
        this.historyLevel = historyLevel;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String[] getGpsList() {
        return gpsList;
    }

    public void setGpsList(String[] gpsList) {
        this.gpsList = gpsList;
    }
}
