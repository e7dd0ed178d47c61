/*
 * Carries one geo-fence as the request body for saving: a name, a repeat cycle with its display
 * text, start and stop times, a style code, a radius, a centre point and a list of polygon points.
 * Every scalar is a string sent exactly as set. Nothing here checks the fields against each other
 * or against the style, so the caller must fill the ones that match it.
 */
package ixlavik.dayun.app.androidn.domian;

import java.util.List;

/**
 * Body of fence/{uid}/{vin}/addFence and fence/{uid}/updateFence: the fence as the map screen saves it
 * (times "HH:mm", cycle "1,3,5", style "1" circle / "2" polygon, radius in km).
 */
public class SaveRailDomain {

    private String id;
    private String fenceName;
    /**
     * Comma-joined values, so splitting on "," recovers the days: "1,3,5" gives 1, 3 and 5.
     * fenceCycleStr is a separate field, and nothing keeps the two in step.
     */
    private String fenceCycle;
    private String fenceCycleStr;
    /**
     * Both times are "HH:mm" text, and comparing them as strings orders them correctly only while
     * both are zero-padded. For example, "08:00" sorts before "18:30", but "8:00" would sort after
     * it.
     */
    private String fenceStartTimeVo;
    private String fenceStopTimeVo;
    private String fenceStyle;
    /**
     * Kilometres as text, so a 500-metre fence is "0.5"; multiply by 1000 after parsing when a map
     * call expects metres.
     */
    private String fenceRadii;
    /**
     * Stores the given PositionDomain reference, not a copy.
     */
    private PositionDomain fenceCenter;
    /**
     * Points stay in the order supplied, and the list is stored by reference, so later edits to
     * that list change this body too.
     */
    private List<PositionDomain> fencePolygons;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFenceName() {
        return fenceName;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public String getFenceCycle() {
        return fenceCycle;
    }

    public void setFenceCycle(String fenceCycle) {
        this.fenceCycle = fenceCycle;
    }

    public String getFenceCycleStr() {
        return fenceCycleStr;
    }

    public void setFenceCycleStr(String fenceCycleStr) {
        this.fenceCycleStr = fenceCycleStr;
    }

    public String getFenceStartTimeVo() {
        return fenceStartTimeVo;
    }

    public void setFenceStartTimeVo(String fenceStartTimeVo) {
        this.fenceStartTimeVo = fenceStartTimeVo;
    }

    public String getFenceStopTimeVo() {
        return fenceStopTimeVo;
    }

    public void setFenceStopTimeVo(String fenceStopTimeVo) {
        this.fenceStopTimeVo = fenceStopTimeVo;
    }

    public String getFenceStyle() {
        return fenceStyle;
    }

    public void setFenceStyle(String fenceStyle) {
        this.fenceStyle = fenceStyle;
    }

    public String getFenceRadii() {
        return fenceRadii;
    }

    public void setFenceRadii(String fenceRadii) {
        this.fenceRadii = fenceRadii;
    }

    public PositionDomain getFenceCenter() {
        return fenceCenter;
    }

    public void setFenceCenter(PositionDomain fenceCenter) {
        this.fenceCenter = fenceCenter;
    }

    public List<PositionDomain> getFencePolygons() {
        return fencePolygons;
    }

    public void setFencePolygons(List<PositionDomain> fencePolygons) {
        this.fencePolygons = fencePolygons;
    }
}
