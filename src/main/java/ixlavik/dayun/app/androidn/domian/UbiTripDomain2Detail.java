/*
 * Holds the figures of one trip as strings: a score, values for several driving events, speeds,
 * time and mileage. It also holds two image references and a list of route points as text. The
 * class only stores what it is given, so every number must be parsed by the reader, and a missing
 * value is null rather than zero. Similar pairs such as fatigue and fatigueDriving, or speeding
 * and drivingSpeedingNo, are separate fields, and nothing keeps them consistent.
 */
package ixlavik.dayun.app.androidn.domian;

import java.util.List;

/**
 * srresult of vehicles/{userId}/trip/{vin}/{journeyId}: figures of one trip (numbers as text) and its route.
 */
public class UbiTripDomain2Detail {

    /**
     * The score is text, so pick the parser that matches it: Float.parseFloat("85.5") gives 85.5,
     * while Integer.parseInt("85.5") throws NumberFormatException.
     */
    private String score;
    private String peakDriving;
    private String fatigue;
    private String speeding;
    private String electricLow;
    private String overshoot;
    /**
     * Speeds are strings, and comparing them as text misorders values: "9" sorts after "120".
     * Parse them before taking a maximum.
     */
    private String maxSpeed;
    private String avgSpeed;
    private String idling;
    /**
     * time and totalMileage carry no unit here. Once both are parsed into matching units, distance
     * over time gives a speed, for example 30 km over 0.5 h gives 60 km/h.
     */
    private String time;
    private String totalMileage;
    /**
     * locusMap and imgUrl are two separate strings, and nothing here chooses between them.
     */
    private String locusMap;
    private String imgUrl;
    /**
     * Each route point is one string whose format is not parsed here; the list is null until set,
     * so check it before iterating.
     */
    private List<String> position;
    private String rapidBrake;
    private String rapidAcceleration;
    /**
     * Set and read independently of fatigue; updating one leaves the other unchanged.
     */
    private String fatigueDriving;
    /**
     * Independent of speeding; the two can disagree, because no code here links them.
     */
    private String drivingSpeedingNo;
    private String sharpTurn;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPeakDriving() {
        return peakDriving;
    }

    public void setPeakDriving(String peakDriving) {
        this.peakDriving = peakDriving;
    }

    public String getFatigue() {
        return fatigue;
    }

    public void setFatigue(String fatigue) {
        this.fatigue = fatigue;
    }

    public String getSpeeding() {
        return speeding;
    }

    public void setSpeeding(String speeding) {
        this.speeding = speeding;
    }

    public String getElectricLow() {
        return electricLow;
    }

    public void setElectricLow(String electricLow) {
        this.electricLow = electricLow;
    }

    public String getOvershoot() {
        return overshoot;
    }

    public void setOvershoot(String overshoot) {
        this.overshoot = overshoot;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getIdling() {
        return idling;
    }

    public void setIdling(String idling) {
        this.idling = idling;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(String totalMileage) {
        this.totalMileage = totalMileage;
    }

    public String getLocusMap() {
        return locusMap;
    }

    public void setLocusMap(String locusMap) {
        this.locusMap = locusMap;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<String> getPosition() {
        return position;
    }

    public void setPosition(List<String> position) {
        this.position = position;
    }

    public String getRapidBrake() {
        return rapidBrake;
    }

    public void setRapidBrake(String rapidBrake) {
        this.rapidBrake = rapidBrake;
    }

    public String getRapidAcceleration() {
        return rapidAcceleration;
    }

    public void setRapidAcceleration(String rapidAcceleration) {
        this.rapidAcceleration = rapidAcceleration;
    }

    public String getFatigueDriving() {
        return fatigueDriving;
    }

    public void setFatigueDriving(String fatigueDriving) {
        this.fatigueDriving = fatigueDriving;
    }

    public String getDrivingSpeedingNo() {
        return drivingSpeedingNo;
    }

    public void setDrivingSpeedingNo(String drivingSpeedingNo) {
        this.drivingSpeedingNo = drivingSpeedingNo;
    }

    public String getSharpTurn() {
        return sharpTurn;
    }

    public void setSharpTurn(String sharpTurn) {
        this.sharpTurn = sharpTurn;
    }
}
