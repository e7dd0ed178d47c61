/*
 * Serializable record of one phone-to-vehicle binding: binding number, auth, PIN and match codes,
 * vehicle code, licence number, Bluetooth address, sn, learn status, user type and a selection
 * flag. It also holds two sets of key material, an update-time string and a command string. Public
 * fields start as "" and private ones as null. Several accessor names do not match the fields they
 * reach, so code that maps by getter name and code that maps by field name see different property
 * names.
 */
package com.dorvavel.bean;

import java.io.Serializable;

public class BindVehicleBean implements Serializable {
    /**
     * key, keyCount and serial_num form the first key set; decrypt_index2, asy_key2 and
     * serial_num2 form a second set reached through accessors ending in 2.
     */
    private String key;
    private String keyCount;
    private String serial_num;
    public String bindNo = "";
    public String authCode = "";
    public String vin = "";
    public String licenseNo = "";
    public String btAddress = "";
    public String pinCode = "";
    public String matchCode = "";
    public String sn = "";
    /**
     * The field is named isSelect but its accessors are isSelect() and setSelect(boolean), so
     * bean-property naming sees a property called select.
     */
    public boolean isSelect = false;
    public String learnStatus = "";
    public String userType = "";

    private String decrypt_index2;
    private String asy_key2;
    private String serial_num2;

    /**
     * update_time has no accessor of its own name; getPhoneIndex2 and setPhoneIndex2 read and
     * write it.
     */
    private String update_time;
    private String get805_cmd;

    public String getAuthCode() {
        return authCode;
    }

    public String getBindNo() {
        return bindNo;
    }

    public String getBtAddress() {
        return btAddress;
    }

    /**
     * Reads get805_cmd; the underscore in the field name is dropped in the accessor name.
     */
    public String getGet805Cmd() {
        return get805_cmd;
    }

    /**
     * Returns serial_num; there is no separate key-time field.
     */
    public String getGetKeyTime() {
        return serial_num;
    }

    public String getGetKeyTime2() {
        return serial_num2;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns asy_key2.
     */
    public String getKey2() {
        return asy_key2;
    }

    public String getKeyCount() {
        return keyCount;
    }

    /**
     * Returns decrypt_index2, the counterpart of keyCount in the second set.
     */
    public String getKeyCount2() {
        return decrypt_index2;
    }

    public String getLearnStatus() {
        return learnStatus;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public String getMatchCode() {
        return matchCode;
    }

    public String getPhoneIndex2() {
        return update_time;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getSn() {
        return sn;
    }

    public String getUserType() {
        return userType;
    }

    public String getVin() {
        return vin;
    }

    public boolean isSelect() {
        return isSelect;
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

    public void setGet805Cmd(String get805_cmd) {
        this.get805_cmd = get805_cmd;
    }

    public void setGetKeyTime(String serial_num) {
        this.serial_num = serial_num;
    }

    public void setGetKeyTime2(String serial_num2) {
        this.serial_num2 = serial_num2;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKey2(String asy_key2) {
        this.asy_key2 = asy_key2;
    }

    public void setKeyCount(String keyCount) {
        this.keyCount = keyCount;
    }

    public void setKeyCount2(String decrypt_index2) {
        this.decrypt_index2 = decrypt_index2;
    }

    public void setLearnStatus(String learnStatus) {
        this.learnStatus = learnStatus;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public void setMatchCode(String matchCode) {
        this.matchCode = matchCode;
    }

    public void setPhoneIndex2(String update_time) {
        this.update_time = update_time;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
