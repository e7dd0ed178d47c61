/*
 * Holds one vehicle tied to the user: identity and model text, int flag and id, the linked
 * person's details, three capability booleans, a Bluetooth string and four tyre pressures as text.
 * Its only logic is isLowTire, which turns a pressure string into a low or not-low answer against
 * the fixed LOW_TIRE_BAR threshold. A caller passes one tyre getter's result, for example
 * isLowTire(getLeftTopTire()). All other members store and return values unchanged.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * One vehicle of the user: "vehicle" of the login, register and user-info answers, and the
 * elements of the grant and vehicle lists. Tyre pressures are bar values as text.
 */
public class UserVehicleInfo implements Serializable {

    /**
     * Kept as the same string that fills the {vin} segment of the request paths named in the other
     * domain classes.
     */
    private String vin;
    private String simId;
    private String brand;
    private String series;
    private String model;
    private String modelCode;
    private String license;
    private String fuel;
    private String createDate;
    /**
     * flag and authorizeId are ints that read 0 when absent; nothing here gives 0 a special
     * meaning.
     */
    private int flag;
    private int authorizeId;
    /**
     * phoneNum, trueName, userId and userName describe a person linked to this vehicle, are held
     * apart from UserInfo, and nothing keeps the two in step.
     */
    private String phoneNum;
    private String trueName;
    private String userId;
    private String userName;
    private String bluetooth;
    /**
     * Booleans default to false, so a capability missing from the source reads as unsupported.
     */
    private boolean carSupportBle;
    private boolean carSupportPhotograph;
    private boolean bleAuth;
    /**
     * The getters return the pressure text unchanged; only isLowTire parses it, and it does not
     * read these fields itself.
     */
    private String leftTopTire;
    private String leftBottomTire;
    private String rightTopTire;
    private String rightBottomTire;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getSimId() {
        return simId;
    }

    public void setSimId(String simId) {
        this.simId = simId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getAuthorizeId() {
        return authorizeId;
    }

    public void setAuthorizeId(int authorizeId) {
        this.authorizeId = authorizeId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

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

    public String getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public boolean isCarSupportBle() {
        return carSupportBle;
    }

    public void setCarSupportBle(boolean carSupportBle) {
        this.carSupportBle = carSupportBle;
    }

    public boolean isCarSupportPhotograph() {
        return carSupportPhotograph;
    }

    public void setCarSupportPhotograph(boolean carSupportPhotograph) {
        this.carSupportPhotograph = carSupportPhotograph;
    }

    public boolean isBleAuth() {
        return bleAuth;
    }

    public void setBleAuth(boolean bleAuth) {
        this.bleAuth = bleAuth;
    }

    public String getLeftTopTire() {
        return leftTopTire;
    }

    public void setLeftTopTire(String leftTopTire) {
        this.leftTopTire = leftTopTire;
    }

    public String getLeftBottomTire() {
        return leftBottomTire;
    }

    public void setLeftBottomTire(String leftBottomTire) {
        this.leftBottomTire = leftBottomTire;
    }

    public String getRightTopTire() {
        return rightTopTire;
    }

    public void setRightTopTire(String rightTopTire) {
        this.rightTopTire = rightTopTire;
    }

    public String getRightBottomTire() {
        return rightBottomTire;
    }

    public void setRightBottomTire(String rightBottomTire) {
        this.rightBottomTire = rightBottomTire;
    }

    /** Below this pressure (bar) a tyre counts as low. */
    public static final float LOW_TIRE_BAR = 2.0f;

    /** true when the pressure text is a number under {@link #LOW_TIRE_BAR}; false when it is no number. */
    public boolean isLowTire(String pressure) {
        // Every Exception is caught: a null pressure throws NullPointerException at trim, and text
        // such as "abc" throws NumberFormatException, so both return false.
        try {
            // The comparison is strict: "1.8" gives true, "2.0" gives false, and " 2.3 " is
            // trimmed to 2.3 and gives false. "NaN" parses to NaN, and any comparison with NaN is
            // false.
            return Float.parseFloat(pressure.trim()) < LOW_TIRE_BAR;
        } catch (Exception e) {
            // Unparseable text counts as not low, so a missing reading never reports a low tyre.
            return false;
        }
    }

}
