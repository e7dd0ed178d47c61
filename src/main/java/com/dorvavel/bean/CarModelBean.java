/*
 * Carries seven of the binding fields (sn, matchCode, vin, authCode, learnStatus, bindNo,
 * btAddress) under the same names as in BindVehicleBean. Each is a public field with a plain
 * getter and setter.
 */
package com.dorvavel.bean;

public class CarModelBean {
    /**
     * No defaults are set, so unset fields are null, whereas the same public fields in
     * BindVehicleBean start as "".
     */
    public String sn;
    public String matchCode;
    public String vin;
    public String authCode;
    public String learnStatus;
    public String bindNo;
    public String btAddress;

    public String getAuthCode() {
        return authCode;
    }

    public String getBindNo() {
        return bindNo;
    }

    public String getBtAddress() {
        return btAddress;
    }

    public String getLearnStatus() {
        return learnStatus;
    }

    public String getMatchCode() {
        return matchCode;
    }

    public String getSn() {
        return sn;
    }

    public String getVin() {
        return vin;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBindNo(String bindNo) {
        this.bindNo = bindNo;
    }

    public void setBtAddress(String btAddress) {
        this.btAddress = btAddress;
    }

    public void setLearnStatus(String learnStatus) {
        this.learnStatus = learnStatus;
    }

    public void setMatchCode(String matchCode) {
        this.matchCode = matchCode;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
