/*
 * Holds one area as an id string and a name string; it is Serializable, so it can go into an
 * Intent extra, and neither field is checked.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * 地区（省/市）：id 与名称，user/{uid}/area/{level} 的列表项
 */
public class AreaDomain implements Serializable {
    private String id;
    private String areaname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }
}
