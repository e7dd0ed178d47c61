/*
 * Holds one record of an operation done from a phone against a vehicle: the phone number and phone
 * serial, the vehicle code, what was done, when, the result and the location. The only constructor
 * sets all eight values at once. Each value is both a public field and a getter/setter pair, so
 * both paths read and write the same state.
 */
package com.dorvavel.bean;

public class AppLog {
    public String phone;
    /**
     * 车辆特征码
     */
    public String vin;
    /**
     * 手机Sn号
     */
    public String phoneSn;
    /**
     * 操作内容
     */
    public String operate;
    /**
     * 操作时间
     */
    public Long operateTime;
    /**
     * 操作结果
     */
    public String result;
    /**
     * 经度
     */
    public Double longitude;
    /**
     * 纬度
     */
    public Double latitude;

    /**
     * Takes all eight values in field order and stores each as passed, without checks, so any of
     * them may be null.
     */
    public AppLog(String phone, String vin, String phoneSn, String operate, Long operateTime, String result, Double longitude, Double latitude) {
        this.phone = phone;
        this.vin = vin;
        this.phoneSn = phoneSn;
        this.operate = operate;
        // A boxed Long, so a missing time stays null rather than 0; callers that unbox
        // getOperateTime must handle null.
        this.operateTime = operateTime;
        this.result = result;
        // Longitude comes before latitude in the parameter list; both are Double, so swapping the
        // two arguments still compiles.
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getOperate() {
        return operate;
    }

    public Long getOperateTime() {
        return operateTime;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneSn() {
        return phoneSn;
    }

    public String getResult() {
        return result;
    }

    public String getVin() {
        return vin;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public void setOperateTime(Long operateTime) {
        this.operateTime = operateTime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneSn(String phoneSn) {
        this.phoneSn = phoneSn;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
