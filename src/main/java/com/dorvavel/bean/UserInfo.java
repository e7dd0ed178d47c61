/*
 * Holds a user's identity and access window: phone number, phone serial, ID card number and name,
 * nickname, user type, start and expiry times, and a Bluetooth address. Five string getters
 * replace a null field with "" and store it back. nickName and userType start as "" instead, and
 * the two times stay null until set.
 */
package com.dorvavel.bean;

public class UserInfo {
    public String phone;//手机号码
    public String sn;//手机唯一串号
    public String idCard;//身份证号码
    public String userName;//身份证姓名
    public String nickName = "";
    public String userType = "";
    public Long startTime; //开始时间
    public Long expireTime; //结束时间
    public String btAddress;

    public UserInfo() {
    }
    /**
     * Parameter order (userName, idCard, phone, sn, btAddress) differs from field order; all five
     * are Strings, so mixed-up arguments still compile.
     */
    public UserInfo(String userName, String idCard, String phone,String sn,String btAddress) {
        this.userName = userName;
        this.idCard = idCard;
        this.phone = phone;
        this.sn = sn;
        this.btAddress = btAddress;
    }

    public String getBtAddress() {
        // Writes "" back into the public field, so calling a getter changes state, and a direct
        // field read before the call can still see null.
        if (btAddress == null)
            btAddress = "";
        return btAddress;
    }

    /**
     * May return null; neither time has a default.
     */
    public Long getExpireTime() {
        return expireTime;
    }

    public String getIdCard() {
        if (idCard == null)
            idCard = "";
        return idCard;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        if (phone == null)
            phone = "";
        return phone;
    }

    public String getSn() {
        if (sn == null)
            sn = "";
        return sn;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getUserName() {
        if (userName == null)
            userName = "";
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setBtAddress(String btAddress) {
        this.btAddress = btAddress;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * Setters store null as given, and getNickName and getUserType return it unchanged, unlike the
     * five normalizing getters.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
