/*
 * Holds one driven trip: its id, start and end times, start and stop places, odometer readings,
 * averages and distance, plus the list of track points that belong to it. Every scalar is a
 * string, so readers must parse before doing any arithmetic. The track list starts empty rather
 * than null, but the setter accepts any list, null included.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One trip of DriverTripDomain3.list; times "yyyy-MM-dd HH:mm:ss", odometers in metres as text.
 */
public class DriverTripDomain implements Serializable {

    private String tripId;
    private String startTime;
    private String endTime;
    private String startAdress;
    private String stopAdress;
    /**
     * Both odometer values are text and must be parsed before subtracting. For example, end
     * "125400" minus start "120000" gives 5400 metres, or 5.4 km.
     */
    private String startOdometer;
    private String endOdometer;
    private String averageSpeed;
    private String averageFuelConsumption;
    private String distance;
    /**
     * Starts as an empty list, so a trip built without a track can be iterated with no null check.
     * JSON deserialisation or setPositionList may still replace it.
     */
    private List<DriverTripDomain2> positionList = new ArrayList<>();

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartAdress() {
        return startAdress;
    }

    public void setStartAdress(String startAdress) {
        this.startAdress = startAdress;
    }

    public String getStopAdress() {
        return stopAdress;
    }

    public void setStopAdress(String stopAdress) {
        this.stopAdress = stopAdress;
    }

    public String getStartOdometer() {
        return startOdometer;
    }

    public void setStartOdometer(String startOdometer) {
        this.startOdometer = startOdometer;
    }

    public String getEndOdometer() {
        return endOdometer;
    }

    public void setEndOdometer(String endOdometer) {
        this.endOdometer = endOdometer;
    }

    public String getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(String averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getAverageFuelConsumption() {
        return averageFuelConsumption;
    }

    public void setAverageFuelConsumption(String averageFuelConsumption) {
        this.averageFuelConsumption = averageFuelConsumption;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this trip's track.
     */
    public List<DriverTripDomain2> getPositionList() {
        return positionList;
    }

    /**
     * Stores the given reference as is; passing null undoes the empty-list default, and readers
     * then need a null check.
     */
    public void setPositionList(List<DriverTripDomain2> positionList) {
        this.positionList = positionList;
    }
}
