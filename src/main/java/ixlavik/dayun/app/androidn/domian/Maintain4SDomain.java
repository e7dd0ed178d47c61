/*
 * Holds one service shop's two identifiers, name, address, three phone numbers, coordinates,
 * distance and two int flags as plain getter/setter data. Coordinates and distance stay as text,
 * so map code must parse them; nothing here checks that they are numeric.
 */
package ixlavik.dayun.app.androidn.domian;

/**
 * A service shop (srresult.shops of vehicles/{vin}/carStores and dms/{userId}/searchNearbyShop); open and isCollection are 1/0.
 */
public class Maintain4SDomain {

    private String id;
    private String md_id;
    private String name;
    private String address;
    /**
     * Three separate numbers are held, and nothing picks one, so the caller decides which to dial
     * and must handle any of them being null.
     */
    private String phone;
    private String dayPhone;
    private String nightPhone;
    /**
     * Coordinates are strings; Double.parseDouble throws NumberFormatException on empty or
     * malformed text, so guard the parse.
     */
    private String lat;
    private String lng;
    private String distance;
    /**
     * Int flags default to 0 when the value is missing, so an absent flag reads the same as an
     * explicit 0.
     */
    private int open;
    /**
     * setIsCollection changes only this object; nothing here sends the change anywhere.
     */
    private int isCollection;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMd_id() {
        return md_id;
    }

    public void setMd_id(String md_id) {
        this.md_id = md_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDayPhone() {
        return dayPhone;
    }

    public void setDayPhone(String dayPhone) {
        this.dayPhone = dayPhone;
    }

    public String getNightPhone() {
        return nightPhone;
    }

    public void setNightPhone(String nightPhone) {
        this.nightPhone = nightPhone;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }
}
