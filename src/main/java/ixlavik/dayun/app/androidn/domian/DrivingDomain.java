/*
 * Serializable holder for twelve driving statistics, each a String with a plain getter and setter
 * and no logic between them. Fields start null and nothing checks that a value is numeric, so code
 * that sums or compares them must parse each one and handle null or non-numeric text itself.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

public class DrivingDomain implements Serializable {
	/**
	 * Values are stored as text exactly as given. A value like "12.5" needs Double.parseDouble,
	 * which throws NumberFormatException on non-numeric text and NullPointerException on null.
	 */
	private String driverMileage;
	private String rapidAcceleration;
	private String sharpTurn;
	private String drivingSpeedingNo;
	private String drivingAtNight;
	private String fatigueDriving;
	private String driverTime;
	/**
	 * Averages are not computed here from mileage and time. They are separate fields set
	 * independently, so they can disagree with the raw values.
	 */
	private String averageSpeed;
	private String averageFuel;
	private String drivingPeak;
	private String idlingTime;
	private String rapidBrake;

	public String getDriverMileage() {
		return driverMileage;
	}

	public void setDriverMileage(String driverMileage) {
		this.driverMileage = driverMileage;
	}

	public String getRapidAcceleration() {
		return rapidAcceleration;
	}

	public void setRapidAcceleration(String rapidAcceleration) {
		this.rapidAcceleration = rapidAcceleration;
	}

	public String getSharpTurn() {
		return sharpTurn;
	}

	public void setSharpTurn(String sharpTurn) {
		this.sharpTurn = sharpTurn;
	}

	public String getDrivingSpeedingNo() {
		return drivingSpeedingNo;
	}

	public void setDrivingSpeedingNo(String drivingSpeedingNo) {
		this.drivingSpeedingNo = drivingSpeedingNo;
	}

	public String getDrivingAtNight() {
		return drivingAtNight;
	}

	public void setDrivingAtNight(String drivingAtNight) {
		this.drivingAtNight = drivingAtNight;
	}

	public String getFatigueDriving() {
		return fatigueDriving;
	}

	public void setFatigueDriving(String fatigueDriving) {
		this.fatigueDriving = fatigueDriving;
	}

	public String getDriverTime() {
		return driverTime;
	}

	public void setDriverTime(String driverTime) {
		this.driverTime = driverTime;
	}

	public String getAverageSpeed() {
		return averageSpeed;
	}

	public void setAverageSpeed(String averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public String getAverageFuel() {
		return averageFuel;
	}

	public void setAverageFuel(String averageFuel) {
		this.averageFuel = averageFuel;
	}

	public String getDrivingPeak() {
		return drivingPeak;
	}

	public void setDrivingPeak(String drivingPeak) {
		this.drivingPeak = drivingPeak;
	}

	public String getIdlingTime() {
		return idlingTime;
	}

	public void setIdlingTime(String idlingTime) {
		this.idlingTime = idlingTime;
	}

	public String getRapidBrake() {
		return rapidBrake;
	}

	public void setRapidBrake(String rapidBrake) {
		this.rapidBrake = rapidBrake;
	}

}
