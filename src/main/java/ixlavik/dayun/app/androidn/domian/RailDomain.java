/*
 * Serializable description of one fence for a vehicle. It holds both a polygon list of
 * PositionDomain points and a center with a radius, plus a name, status, style and several
 * schedule strings. The class only stores values and checks no consistency between shapes, times
 * or cycle forms, so callers decide which fields apply.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RailDomain implements Serializable{
	/**
	 * Starts as an empty list, so a fresh object never returns null here. setFencePolygons stores
	 * its argument as is, including null, and the getter hands back that same list.
	 */
	private List<PositionDomain> fencePolygons = new ArrayList<>();
	/**
	 * Unlike the polygon list, the center has no default and is null until set.
	 */
	private PositionDomain fenceCenter;
	private int id;
	private String vin;
	private String fenceName;
	/**
	 * {@link #fenceStatus}早中晚 1 or 0
	 */
	private int fenceStatus;

	private String fenceStartCycle;
	private String fenceStopCycle;
	private String fenceStartTime;
	private String fenceStopTime;
	/**
	 * The Vo time strings are separate fields, not derived from fenceStartTime and fenceStopTime,
	 * and each pair is set independently.
	 */
	private String fenceStartTimeVo;
	private String fenceStopTimeVo;
	private int fenceStyle;
	/**
	 * The radius is a double that defaults to 0.0, and nothing here rejects negative or zero
	 * values.
	 */
	private double fenceRadii;

    /**fenceCycle [1,3,4,5,6,7]   */
	private String fenceCycle; //周期性， 用以有效期间
	/**
	 * Held apart from fenceCycle and never rebuilt from it, so after setFenceCycle the text form
	 * stays stale until setFenceCycleStr is also called.
	 */
	private String fenceCycleStr; //周期性str
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getVin() {
		return vin;
	}
	public void setVin(String vin) {
		this.vin = vin;
	}
	public String getFenceName() {
		return fenceName;
	}
	public void setFenceName(String fenceName) {
		this.fenceName = fenceName;
	}
	public int getFenceStatus() {
		return fenceStatus;
	}
	public void setFenceStatus(int fenceStatus) {
		this.fenceStatus = fenceStatus;
	}
	public String getFenceStartCycle() {
		return fenceStartCycle;
	}
	public void setFenceStartCycle(String fenceStartCycle) {
		this.fenceStartCycle = fenceStartCycle;
	}
	public String getFenceStopCycle() {
		return fenceStopCycle;
	}
	public void setFenceStopCycle(String fenceStopCycle) {
		this.fenceStopCycle = fenceStopCycle;
	}
	public String getFenceStartTime() {
		return fenceStartTime;
	}
	public void setFenceStartTime(String fenceStartTime) {
		this.fenceStartTime = fenceStartTime;
	}
	public String getFenceStopTime() {
		return fenceStopTime;
	}
	public void setFenceStopTime(String fenceStopTime) {
		this.fenceStopTime = fenceStopTime;
	}
	public int getFenceStyle() {
		return fenceStyle;
	}
	public void setFenceStyle(int fenceStyle) {
		this.fenceStyle = fenceStyle;
	}

	public PositionDomain getFenceCenter() {
		return fenceCenter;
	}
	public void setFenceCenter(PositionDomain fenceCenter) {
		this.fenceCenter = fenceCenter;
	}
	public double getFenceRadii() {
		return fenceRadii;
	}
	public void setFenceRadii(double fenceRadii) {
		this.fenceRadii = fenceRadii;
	}

	public List<PositionDomain> getFencePolygons() {
		return fencePolygons;
	}

	public void setFencePolygons(List<PositionDomain> fencePolygons) {
		this.fencePolygons = fencePolygons;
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

}
