/*
 * Holds the logged-in account as plain fields: ids and names, contact details, several credential
 * strings and two int settings. It is Serializable with no custom handling and no transient
 * fields, so serialising it writes every field, the credential strings among them. Nothing here
 * validates formats or keeps fields consistent, and an int field missing from the source reads as
 * 0.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * Account of the logged-in user: "user" of the login, register and user-info answers
 * (also kept as JSON in pref user_info).
 */
public class UserInfo implements Serializable {

    /**
     * A String id, so compare it with equals rather than ==.
     */
    private String userId;
    private String userName;
    private String trueName;
    /**
     * passWord, pin, squaredPwd and gesturePwd are four separate strings; each has its own setter,
     * and none is derived from another here.
     */
    private String passWord;
    private String pin;
    private String phoneNum;
    private String idCard;
    /**
     * An int code with no range check; an absent value also becomes 0, so a missing sex cannot be
     * told apart from code 0.
     */
    private int sex;
    private String nickName;
    private String area;
    private String squaredPwd;
    /**
     * Follows the same default-to-0 rule as sex; setDefaultAuth accepts any int.
     */
    private int defaultAuth;
    private String gesturePwd;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSquaredPwd() {
        return squaredPwd;
    }

    public void setSquaredPwd(String squaredPwd) {
        this.squaredPwd = squaredPwd;
    }

    public int getDefaultAuth() {
        return defaultAuth;
    }

    public void setDefaultAuth(int defaultAuth) {
        this.defaultAuth = defaultAuth;
    }

    public String getGesturePwd() {
        return gesturePwd;
    }

    public void setGesturePwd(String gesturePwd) {
        this.gesturePwd = gesturePwd;
    }
}
