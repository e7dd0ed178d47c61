/*
 * Holds one snapshot of vehicle status readings as a Serializable bean, mostly as String values
 * that are stored and returned without parsing or validation. Most readings come in pairs: a value
 * field and a matching Timestamp field, each with its own getter and setter and each set
 * independently of the other. Grouped readings such as tyre pressure, windows, doors, heater,
 * control status and the alert list live in nested objects created when the instance is built, so
 * a fresh instance returns non-null objects for them until a setter replaces them. Only
 * getElecStatus and getTime change what they return, turning null or empty into an empty string;
 * every other getter returns the stored reference or primitive unchanged. No method reads another
 * field or calls another method, so setters and getters can be called in any order.
 */
package ixlavik.dayun.app.androidn.domian;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable is implemented without a declared serialVersionUID, so Java derives one from the
 * class structure. Adding, removing or retyping any field below changes that value, and a stream
 * written before the change will then fail to deserialize. Every non-transient field must itself
 * be serializable for writing to succeed: String, float, boolean and ArrayList are, while the
 * nested status objects and the alert list elements depend on their own types being Serializable.
 */
public class VehicleStatusDomain implements Serializable {
	/**
	 * The three status strings that open the class are kept as raw text with no fixed set of
	 * values in this class, so any comparison against expected values happens in callers. A field
	 * that was never set reads as null through its getter.
	 */
	private String	authStatus;
	private String	startUpStatus;
	private String	statusStr;
	/**
	 * From here on most readings are stored as a value plus a sibling Timestamp string. The two
	 * are plain independent fields: setting a value does not touch its timestamp, so code that
	 * updates one should update the other so both describe the same moment.
	 */
	private String odometer;//里程
    private String odometerTimestamp;
    /**
     * tripMeter1 and tripMeter2 are separate counters, each with its own timestamp. Nothing in
     * this class copies, resets or compares one against the other.
     */
    private String tripMeter1;//本次行驶
    private String tripMeter1Timestamp;
    private String tripMeter2;//本次行驶
    private String tripMeter2Timestamp;
    private String averageSpeed;//平均车速
    private String averageSpeedTimestamp;
    private String distanceToEmpty;//剩余距离
    private String distanceToEmptyTimestamp;
    private String averageFuelConsumption;//平均油耗
    private String averageFuelConsumptionTimestamp;
    private String fuelAmount;//剩余燃油
    private String fuelAmountTimestamp;
    /**
     * fuelAmountLevel is held apart from fuelAmount, and neither is derived from the other here.
     * If only one of them is updated, the two can disagree, and the class will not notice.
     */
    private String fuelAmountLevel;
    private String fuelAmountLevelTimestamp;
    private String serviceWarningStatus;
    private String serviceWarningStatusTimestamp;
    private String bulbFailures;//灯泡失败
    private String bulbFailuresTimestamp;
    private String brakeFluid;//刹车液
    private String brakeFluidTimestamp;
    private String engineCoolantLevel;
    private String engineCoolantLevelTimestamp;
    private String oilLevel;//机油油位
    private String oilLevelTimestamp;
    private String oilPressure;//机油压力
    private String oilPressureTimestamp;
    private String washerFluidLevel;// 洗涤液
    private String washerFluidLevelTimestamp;
    /**
     * The nested object is built together with the instance, so getTyrepressure returns a usable
     * object on a fresh instance. It becomes null only if setTyrepressure is called with null. The
     * same eager creation applies to windows, doors, heater, controlStatus and alerts below.
     */
    private VehicleStatusTyrepressureDomain tyrepressure = new VehicleStatusTyrepressureDomain();//胎压
    private String carLocked;//是否车门锁
    private String carLockedTimestamp;
    private VehicleStatusWindowsDomain windows = new VehicleStatusWindowsDomain();// 车窗
    private VehicleStatusDoorsDomain doors = new VehicleStatusDoorsDomain();// 车门
    private VehicleStatusHeater heater = new VehicleStatusHeater();// 加热器
    // 驾驶报告
    private String reportCard;
    /**
     * 车辆是否移动
     */
    private String	moving;
    private String	movingTimestamp;
    /**
     * 发动机是否开启
     */
    private String	engineOn;
    private String	engineOnTimestamp;
    /**
     * 气囊
     */
    private String	srs;
    private String	srsTimestamp;
    /**
     * 是否有盗抢报警
     */
    private String	theftAlarm;
    private String	theftAlarmTimestamp;
    /**
     * 紧急报警
     */
    private String	panicAlarmTriggered;
    private String	panicAlarmTriggeredTimestamp;
    /**
     * 蓄电池状态
     */
    private String	batteryStatus;
    private String	batteryStatusTimestamp;

    /**
     * batteryVoltage is a separate reading from batteryStatus above and from batteryTotalVoltage
     * further down. Each has its own accessor pair, and nothing in this class links or
     * cross-checks them.
     */
    private String	batteryVoltage;

    private String	batteryVoltageTimestamp;
    /**
     * engineCoolantTemperature and engineCoolantLevel are separate readings with separate
     * timestamps. Updating one leaves the other, and its timestamp, unchanged.
     */
    private String engineCoolantTemperature;
    private String engineCoolantTemperatureTimestamp;
    /**
     * ignitionOn, engineOn, ignitionKeyIn and keyPosition are all independent strings. This class
     * never reconciles them, so a snapshot can hold combinations that contradict each other if a
     * source sends them that way.
     */
    private String ignitionOn;// 点火开关是否开启
    private String ignitionOnTimestamp;

    private String ignitionKeyIn;// 钥匙是否在车内
    private String ignitionKeyInTimestamp;
    private String	cabOpen;
    private String	cabOpenTimestamp;
    private String	sunroofOpen;
    private String	sunroofOpenTimestamp;
    private String headlightsOn;
    private String headlightsOnTimestamp;
    /**
     * The temperatures are stored as text with no unit attached. Callers that parse them as
     * numbers must handle null and non-numeric text, because Float.parseFloat throws on both.
     */
    private String externalTemperature;
    private String externalTemperatureTimestamp;
    private String internalTemperature;
    private String internalTemperatureTimestamp;
    /**
     * 节能评级驱动
     */
    private String echoGradePropulsion;
    private String echoGradePropulsionTimestamp;
    /**
     * 节能评级制动
     */
    private String echoGradeBraking;
    private String echoGradeBrakingTimestamp;

    /**
     * pluggedIn follows the same value-plus-timestamp pattern. It is not tied to
     * electricizeConnect or electricizeStatus further down, and those two have no timestamp at
     * all.
     */
    private String	pluggedIn;
    private String	pluggedInTimestamp;
    // 距离电池空
    private String distanceToEmptyBattery;
    private String distanceToEmptyBatteryTimestamp;

    /**
     * stateOfCharge is a String, while lastStateOfCharge further down is a boolean with its own
     * accessors. Setting either one never changes the other.
     */
    private String stateOfCharge;
    private String stateOfChargeTimestamp;// 电池电量
    private String timeToFullyCharged;
    private String timeToFullyChargedTimestamp;

    private String chargeType;
    private String chargeTypeTimestamp;

    /**
     * ignitionOffMeter and the energy fields after it carry their own timestamps. The class keeps
     * each reading exactly as it was received and computes no totals or averages from the others.
     */
    private String ignitionOffMeter;
    private String ignitionOffMeterTimestamp;

    /**
     * Average energy is stored separately for four scopes: ignitionOff, trip1, trip2 and total.
     * Each scope has its own value and timestamp, and no scope is derived from another.
     */
    private String  ignitionOffAverageEnergyUsed;
    private String	ignitionOffAverageEnergyUsedTimestamp;
    private String trip1AverageEnergyUsed;
    private String	trip1AverageEnergyUsedTimestamp;
    private String trip2AverageEnergyUsed;
    private String	trip2AverageEnergyUsedTimestamp;
    private String totalAverageEnergyUsed;
    private String	totalAverageEnergyUsedTimestamp;
    /**
     * statusTimestamp, and ignitionOffTimestamp below, have no value field with the same stem.
     * They are read and written only through their own accessors.
     */
    private String statusTimestamp;

    /**
     * Energy-used totals mirror the four average-energy scopes above. Each total is independent
     * both of its average and of the other scopes.
     */
    private String ignitionOffEnergyUsed;
    private String ignitionOffEnergyUsedTimestamp;
    private String ignitionOffTimestamp;
    private String trip1EnergyUsed;
    private String trip1EnergyUsedTimestamp;
    private String trip2EnergyUsed;
    private String trip2EnergyUsedTimestamp;
    private String totalEnergyUsed;
    private String totalEnergyUsedTimestamp;
    /**
     * Starts as an empty ArrayList, so getAlerts never returns null unless setAlerts(null) is
     * called. The getter hands out this same list, so adding or removing alerts through it changes
     * this object directly.
     */
    private List<VehicleStatusAlertsDomain> alerts = new ArrayList<VehicleStatusAlertsDomain>(); //汽车的报警

    /**
     * carStealed keeps the value-plus-timestamp pattern. It is unrelated to theftAlarm above in
     * this class, and each has its own accessor pair.
     */
    private String carStealed;//汽车被盗采取的行动
    private String carStealedTimestamp;
    /**
     * Read through getTime, which turns null or empty into an empty string. The field itself can
     * still hold null.
     */
    private String time;

    private String trunkOpen;
    private String trunkOpenTimestamp;

    /**
     * Created with the instance, like the other nested status objects above, so a fresh instance
     * returns a non-null controlStatus.
     */
    private VehicleStatusControlStatusDomain controlStatus = new VehicleStatusControlStatusDomain();

    /**
     * Primitive floats default to 0.0f, so a charger reading that was never set cannot be told
     * apart from a real zero. Unlike the String fields, chargerVolt and chargerCurrent can never
     * be null.
     */
    private float chargerVolt;

    private float chargerCurrent;

    /**
     * Unlike most readings above, the fields from electricizeStatus through vehicleSpeed have no
     * Timestamp companion. Their age can only be judged from a separate field such as
     * statusTimestamp or time.
     */
    private String electricizeStatus;//充电状态

    private String electricizeConnect;//充电连接状态

    private String elecSpeed;//当前电量

    private String averagePowerConsumption; // 平均电流

    private String runningTime;// 累计时长

    /**
     * avgPowerConsumption and averagePowerConsumption are two distinct fields with similar names
     * and separate accessors. Writing one never updates the other, so callers must use the exact
     * name their data belongs to.
     */
    private String avgPowerConsumption;//每百公里增加电量或耗电量

    private String driveMotorSpeed;

    private String vehicleSpeed;

    /**
     * Defaults to false, so "never set" and "set to false" look the same to a reader of
     * isLastStateOfCharge.
     */
    private boolean lastStateOfCharge;

	/**
	 * Read through getElecStatus, which turns null or empty into an empty string. The stored value
	 * is not changed by that getter.
	 */
	private String elecStatus;



	/**
	 * residualEnergy has no timestamp. batteryTotalVoltage and powerSystemReadyStatus below each
	 * have one.
	 */
	private String residualEnergy;//剩余能量

	private String batteryTotalVoltage;//动力电池总电压
	private String batteryTotalVoltageTimestamp;

	private String powerSystemReadyStatus;//动力系统就绪状态
	private String powerSystemReadyStatusTimestamp;

	/**
	 * engineSpeed and driveMotorSpeed are separate String fields with separate accessors. Neither
	 * is filled in from the other.
	 */
	private String engineSpeed;//电机转速

	private String keyPosition;

	private String keyPositionTimestamp;//钥匙位置



	/**
	 * heatedSeatStatus is a plain string held outside the nested heater object. Changing one does
	 * not update the other.
	 */
	private String heatedSeatStatus;//座椅加热状态


	/**
	 * airMode has no timestamp companion and no normalising getter, so it reads as null until it
	 * is set.
	 */
	private String airMode;

	/**
	 * The boolean getter uses the "is" prefix, so tools that follow JavaBean naming see a property
	 * called lastStateOfCharge.
	 */
	public boolean isLastStateOfCharge() {
		return lastStateOfCharge;
	}

	public void setLastStateOfCharge(boolean lastStateOfCharge) {
		this.lastStateOfCharge = lastStateOfCharge;
	}

	/**
	 * TextUtils.isEmpty is true for null and for a zero-length string, so both come back as "". A
	 * value of " " is not empty and is returned unchanged, and "x" returns "x". Because the setter
	 * stores null as given, this getter is the only place the null is hidden. It relies on the
	 * Android TextUtils class being available at runtime.
	 */
	public String getElecStatus() {
		return TextUtils.isEmpty(elecStatus)?"":elecStatus;
	}

	public void setElecStatus(String elecStatus) {
		this.elecStatus = elecStatus;
	}

	/**
	 * Unlike getElecStatus and getTime, this getter and the other plain getters return the stored
	 * reference unchanged. They yield null for any field that was never set.
	 */
	public String getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}

	public String getStartUpStatus() {
		return startUpStatus;
	}

	public void setStartUpStatus(String startUpStatus) {
		this.startUpStatus = startUpStatus;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	/**
	 * Returns the raw string with no unit conversion; parsing it is left to callers.
	 */
	public String getElecSpeed() {
		return elecSpeed;
	}

	public void setElecSpeed(String elecSpeed) {
		this.elecSpeed = elecSpeed;
	}

	public String getAveragePowerConsumption() {
		return averagePowerConsumption;
	}

	public void setAveragePowerConsumption(String averagePowerConsumption) {
		this.averagePowerConsumption = averagePowerConsumption;
	}

	public String getRunningTime() {
		return runningTime;
	}

	public void setRunningTime(String runningTime) {
		this.runningTime = runningTime;
	}

    public String getAvgPowerConsumption() {
        return avgPowerConsumption;
    }

    public void setAvgPowerConsumption(String avgPowerConsumption) {
        this.avgPowerConsumption = avgPowerConsumption;
    }

    public String getDriveMotorSpeed() {
        return driveMotorSpeed;
    }

    public void setDriveMotorSpeed(String driveMotorSpeed) {
        this.driveMotorSpeed = driveMotorSpeed;
    }

    public String getVehicleSpeed() {
        return vehicleSpeed;
    }

    public void setVehicleSpeed(String vehicleSpeed) {
        this.vehicleSpeed = vehicleSpeed;
    }

    /**
     * Returns the primitive directly, which is 0.0f if setChargerVolt was never called.
     */
    public float getChargerVolt() {
        return chargerVolt;
    }

    public void setChargerVolt(float chargerVolt) {
        this.chargerVolt = chargerVolt;
    }

    public float getChargerCurrent() {
        return chargerCurrent;
    }

    public void setChargerCurrent(float chargerCurrent) {
        this.chargerCurrent = chargerCurrent;
    }

    public String getElectricizeStatus() {
        return electricizeStatus;
    }

    public void setElectricizeStatus(String electricizeStatus) {
        this.electricizeStatus = electricizeStatus;
    }

    public String getElectricizeConnect() {
        return electricizeConnect;
    }

    public void setElectricizeConnect(String electricizeConnect) {
        this.electricizeConnect = electricizeConnect;
    }

    /**
     * Returns the live list rather than a copy, so iterating over it while another caller modifies
     * it through this same getter risks a ConcurrentModificationException.
     */
    public List<VehicleStatusAlertsDomain> getAlerts() {
        return alerts;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getAlerts. Passing null replaces the initial empty list, and getAlerts then returns null.
     */
    public void setAlerts(List<VehicleStatusAlertsDomain> alerts) {
        this.alerts = alerts;
    }

    /**
     * Same normalisation as getElecStatus: null or "" gives "", and any other value, including
     * whitespace, is returned as stored.
     */
    public String getTime() {
		return TextUtils.isEmpty(time)?"":time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Returns the odometer text as stored; odometerTimestamp is read separately through
	 * getOdometerTimestamp.
	 */
	public String getOdometer() {
		return odometer;
	}

	public void setOdometer(String odometer) {
		this.odometer = odometer;
	}

    /**
     * Returns only the timestamp text and never checks whether the matching odometer value is set.
     */
    public String getOdometerTimestamp() {
        return odometerTimestamp;
    }

    public void setOdometerTimestamp(String odometerTimestamp) {
        this.odometerTimestamp = odometerTimestamp;
    }

    public String getTripMeter1() {
        return tripMeter1;
    }

    public void setTripMeter1(String tripMeter1) {
        this.tripMeter1 = tripMeter1;
    }

    public String getTripMeter1Timestamp() {
        return tripMeter1Timestamp;
    }

    public void setTripMeter1Timestamp(String tripMeter1Timestamp) {
        this.tripMeter1Timestamp = tripMeter1Timestamp;
    }

    public String getTripMeter2() {
        return tripMeter2;
    }

    public void setTripMeter2(String tripMeter2) {
        this.tripMeter2 = tripMeter2;
    }

    public String getTripMeter2Timestamp() {
        return tripMeter2Timestamp;
    }

    public void setTripMeter2Timestamp(String tripMeter2Timestamp) {
        this.tripMeter2Timestamp = tripMeter2Timestamp;
    }

    public String getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(String averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getAverageSpeedTimestamp() {
        return averageSpeedTimestamp;
    }

    public void setAverageSpeedTimestamp(String averageSpeedTimestamp) {
        this.averageSpeedTimestamp = averageSpeedTimestamp;
    }

    public String getDistanceToEmpty() {
        return distanceToEmpty;
    }

    public void setDistanceToEmpty(String distanceToEmpty) {
        this.distanceToEmpty = distanceToEmpty;
    }

    public String getDistanceToEmptyTimestamp() {
        return distanceToEmptyTimestamp;
    }

    public void setDistanceToEmptyTimestamp(String distanceToEmptyTimestamp) {
        this.distanceToEmptyTimestamp = distanceToEmptyTimestamp;
    }

    public String getAverageFuelConsumption() {
        return averageFuelConsumption;
    }

    public void setAverageFuelConsumption(String averageFuelConsumption) {
        this.averageFuelConsumption = averageFuelConsumption;
    }

    public String getAverageFuelConsumptionTimestamp() {
        return averageFuelConsumptionTimestamp;
    }

    public void setAverageFuelConsumptionTimestamp(String averageFuelConsumptionTimestamp) {
        this.averageFuelConsumptionTimestamp = averageFuelConsumptionTimestamp;
    }

    public String getFuelAmount() {
        return fuelAmount;
    }

    public void setFuelAmount(String fuelAmount) {
        this.fuelAmount = fuelAmount;
    }

    public String getFuelAmountTimestamp() {
        return fuelAmountTimestamp;
    }

    public void setFuelAmountTimestamp(String fuelAmountTimestamp) {
        this.fuelAmountTimestamp = fuelAmountTimestamp;
    }

    public String getFuelAmountLevel() {
        return fuelAmountLevel;
    }

    public void setFuelAmountLevel(String fuelAmountLevel) {
        this.fuelAmountLevel = fuelAmountLevel;
    }

    public String getFuelAmountLevelTimestamp() {
        return fuelAmountLevelTimestamp;
    }

    public void setFuelAmountLevelTimestamp(String fuelAmountLevelTimestamp) {
        this.fuelAmountLevelTimestamp = fuelAmountLevelTimestamp;
    }

    public String getServiceWarningStatus() {
        return serviceWarningStatus;
    }

    public void setServiceWarningStatus(String serviceWarningStatus) {
        this.serviceWarningStatus = serviceWarningStatus;
    }

    public String getServiceWarningStatusTimestamp() {
        return serviceWarningStatusTimestamp;
    }

    public void setServiceWarningStatusTimestamp(String serviceWarningStatusTimestamp) {
        this.serviceWarningStatusTimestamp = serviceWarningStatusTimestamp;
    }

    public String getBulbFailures() {
        return bulbFailures;
    }

    public void setBulbFailures(String bulbFailures) {
        this.bulbFailures = bulbFailures;
    }

    public String getBulbFailuresTimestamp() {
        return bulbFailuresTimestamp;
    }

    public void setBulbFailuresTimestamp(String bulbFailuresTimestamp) {
        this.bulbFailuresTimestamp = bulbFailuresTimestamp;
    }

    public String getBrakeFluid() {
        return brakeFluid;
    }

    public void setBrakeFluid(String brakeFluid) {
        this.brakeFluid = brakeFluid;
    }

    public String getBrakeFluidTimestamp() {
        return brakeFluidTimestamp;
    }

    public void setBrakeFluidTimestamp(String brakeFluidTimestamp) {
        this.brakeFluidTimestamp = brakeFluidTimestamp;
    }

    public String getEngineCoolantLevel() {
        return engineCoolantLevel;
    }

    public void setEngineCoolantLevel(String engineCoolantLevel) {
        this.engineCoolantLevel = engineCoolantLevel;
    }

    public String getEngineCoolantLevelTimestamp() {
        return engineCoolantLevelTimestamp;
    }

    public void setEngineCoolantLevelTimestamp(String engineCoolantLevelTimestamp) {
        this.engineCoolantLevelTimestamp = engineCoolantLevelTimestamp;
    }

    public String getOilLevel() {
        return oilLevel;
    }

    public void setOilLevel(String oilLevel) {
        this.oilLevel = oilLevel;
    }

    public String getOilLevelTimestamp() {
        return oilLevelTimestamp;
    }

    public void setOilLevelTimestamp(String oilLevelTimestamp) {
        this.oilLevelTimestamp = oilLevelTimestamp;
    }

    public String getOilPressure() {
        return oilPressure;
    }

    public void setOilPressure(String oilPressure) {
        this.oilPressure = oilPressure;
    }

    public String getOilPressureTimestamp() {
        return oilPressureTimestamp;
    }

    public void setOilPressureTimestamp(String oilPressureTimestamp) {
        this.oilPressureTimestamp = oilPressureTimestamp;
    }

    public String getWasherFluidLevel() {
        return washerFluidLevel;
    }

    public void setWasherFluidLevel(String washerFluidLevel) {
        this.washerFluidLevel = washerFluidLevel;
    }

    public String getWasherFluidLevelTimestamp() {
        return washerFluidLevelTimestamp;
    }

    public void setWasherFluidLevelTimestamp(String washerFluidLevelTimestamp) {
        this.washerFluidLevelTimestamp = washerFluidLevelTimestamp;
    }

    /**
     * Returns the shared nested object, so changes made through it are seen by every holder of
     * this snapshot.
     */
    public VehicleStatusTyrepressureDomain getTyrepressure() {
        return tyrepressure;
    }

    /**
     * Stores the given reference as is, so a null argument makes later getTyrepressure calls
     * return null.
     */
    public void setTyrepressure(VehicleStatusTyrepressureDomain tyrepressure) {
        this.tyrepressure = tyrepressure;
    }

    public String getCarLocked() {
        return carLocked;
    }

    public void setCarLocked(String carLocked) {
        this.carLocked = carLocked;
    }

    public String getCarLockedTimestamp() {
        return carLockedTimestamp;
    }

    public void setCarLockedTimestamp(String carLockedTimestamp) {
        this.carLockedTimestamp = carLockedTimestamp;
    }

    /**
     * Like getTyrepressure, this returns the object held in the field rather than a copy.
     */
    public VehicleStatusWindowsDomain getWindows() {
        return windows;
    }

    public void setWindows(VehicleStatusWindowsDomain windows) {
        this.windows = windows;
    }

    /**
     * Returns the same doors object each time until setDoors replaces it.
     */
    public VehicleStatusDoorsDomain getDoors() {
        return doors;
    }

    public void setDoors(VehicleStatusDoorsDomain doors) {
        this.doors = doors;
    }

    /**
     * Returns the heater object created with the instance, or whatever setHeater last stored, null
     * included.
     */
    public VehicleStatusHeater getHeater() {
        return heater;
    }

    public void setHeater(VehicleStatusHeater heater) {
        this.heater = heater;
    }

    public String getReportCard() {
        return reportCard;
    }

    public void setReportCard(String reportCard) {
        this.reportCard = reportCard;
    }

    public String getMoving() {
        return moving;
    }

    public void setMoving(String moving) {
        this.moving = moving;
    }

    public String getMovingTimestamp() {
        return movingTimestamp;
    }

    public void setMovingTimestamp(String movingTimestamp) {
        this.movingTimestamp = movingTimestamp;
    }

    /**
     * Returns the stored value without reconciling it against engineOn or ignitionKeyIn.
     */
    public String getIgnitionOn() {
        return ignitionOn;
    }

    public void setIgnitionOn(String ignitionOn) {
        this.ignitionOn = ignitionOn;
    }


    public String getIgnitionOnTimestamp() {
        return ignitionOnTimestamp;
    }

    public void setIgnitionOnTimestamp(String ignitionOnTimestamp) {
        this.ignitionOnTimestamp = ignitionOnTimestamp;
    }

    public String getIgnitionKeyIn() {
        return ignitionKeyIn;
    }

    public void setIgnitionKeyIn(String ignitionKeyIn) {
        this.ignitionKeyIn = ignitionKeyIn;
    }

    public String getIgnitionKeyInTimestamp() {
        return ignitionKeyInTimestamp;
    }

    public void setIgnitionKeyInTimestamp(String ignitionKeyInTimestamp) {
        this.ignitionKeyInTimestamp = ignitionKeyInTimestamp;
    }

    public String getEngineOn() {
        return engineOn;
    }

    public void setEngineOn(String engineOn) {
        this.engineOn = engineOn;
    }

    public String getEngineOnTimestamp() {
        return engineOnTimestamp;
    }

    public void setEngineOnTimestamp(String engineOnTimestamp) {
        this.engineOnTimestamp = engineOnTimestamp;
    }

    public String getSrs() {
        return srs;
    }

    public void setSrs(String srs) {
        this.srs = srs;
    }

    public String getSrsTimestamp() {
        return srsTimestamp;
    }

    public void setSrsTimestamp(String srsTimestamp) {
        this.srsTimestamp = srsTimestamp;
    }

    public String getTheftAlarm() {
        return theftAlarm;
    }

    public void setTheftAlarm(String theftAlarm) {
        this.theftAlarm = theftAlarm;
    }

    public String getTheftAlarmTimestamp() {
        return theftAlarmTimestamp;
    }

    public void setTheftAlarmTimestamp(String theftAlarmTimestamp) {
        this.theftAlarmTimestamp = theftAlarmTimestamp;
    }

    public String getPanicAlarmTriggered() {
        return panicAlarmTriggered;
    }

    public void setPanicAlarmTriggered(String panicAlarmTriggered) {
        this.panicAlarmTriggered = panicAlarmTriggered;
    }

    public String getPanicAlarmTriggeredTimestamp() {
        return panicAlarmTriggeredTimestamp;
    }

    public void setPanicAlarmTriggeredTimestamp(String panicAlarmTriggeredTimestamp) {
        this.panicAlarmTriggeredTimestamp = panicAlarmTriggeredTimestamp;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public String getBatteryStatusTimestamp() {
        return batteryStatusTimestamp;
    }

    public void setBatteryStatusTimestamp(String batteryStatusTimestamp) {
        this.batteryStatusTimestamp = batteryStatusTimestamp;
    }

    public String getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(String batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public String getBatteryVoltageTimestamp() {
        return batteryVoltageTimestamp;
    }

    public void setBatteryVoltageTimestamp(String batteryVoltageTimestamp) {
        this.batteryVoltageTimestamp = batteryVoltageTimestamp;
    }

    public String getCabOpen() {
        return cabOpen;
    }

    public void setCabOpen(String cabOpen) {
        this.cabOpen = cabOpen;
    }

    public String getCabOpenTimestamp() {
        return cabOpenTimestamp;
    }

    public void setCabOpenTimestamp(String cabOpenTimestamp) {
        this.cabOpenTimestamp = cabOpenTimestamp;
    }

    public String getSunroofOpen() {
        return sunroofOpen;
    }

    public void setSunroofOpen(String sunroofOpen) {
        this.sunroofOpen = sunroofOpen;
    }

    public String getSunroofOpenTimestamp() {
        return sunroofOpenTimestamp;
    }

    public void setSunroofOpenTimestamp(String sunroofOpenTimestamp) {
        this.sunroofOpenTimestamp = sunroofOpenTimestamp;
    }

    public String getEngineCoolantTemperature() {
        return engineCoolantTemperature;
    }

    public void setEngineCoolantTemperature(String engineCoolantTemperature) {
        this.engineCoolantTemperature = engineCoolantTemperature;
    }

    public String getEngineCoolantTemperatureTimestamp() {
        return engineCoolantTemperatureTimestamp;
    }

    public void setEngineCoolantTemperatureTimestamp(String engineCoolantTemperatureTimestamp) {
        this.engineCoolantTemperatureTimestamp = engineCoolantTemperatureTimestamp;
    }

    public String getHeadlightsOn() {
        return headlightsOn;
    }

    public void setHeadlightsOn(String headlightsOn) {
        this.headlightsOn = headlightsOn;
    }

    public String getHeadlightsOnTimestamp() {
        return headlightsOnTimestamp;
    }

    public void setHeadlightsOnTimestamp(String headlightsOnTimestamp) {
        this.headlightsOnTimestamp = headlightsOnTimestamp;
    }

    public String getExternalTemperature() {
        return externalTemperature;
    }

    public void setExternalTemperature(String externalTemperature) {
        this.externalTemperature = externalTemperature;
    }

    public String getExternalTemperatureTimestamp() {
        return externalTemperatureTimestamp;
    }

    public void setExternalTemperatureTimestamp(String externalTemperatureTimestamp) {
        this.externalTemperatureTimestamp = externalTemperatureTimestamp;
    }

    public String getInternalTemperature() {
        return internalTemperature;
    }

    public void setInternalTemperature(String internalTemperature) {
        this.internalTemperature = internalTemperature;
    }

    public String getInternalTemperatureTimestamp() {
        return internalTemperatureTimestamp;
    }

    public void setInternalTemperatureTimestamp(String internalTemperatureTimestamp) {
        this.internalTemperatureTimestamp = internalTemperatureTimestamp;
    }

    public String getEchoGradePropulsion() {
        return echoGradePropulsion;
    }

    public void setEchoGradePropulsion(String echoGradePropulsion) {
        this.echoGradePropulsion = echoGradePropulsion;
    }

    public String getEchoGradePropulsionTimestamp() {
        return echoGradePropulsionTimestamp;
    }

    public void setEchoGradePropulsionTimestamp(String echoGradePropulsionTimestamp) {
        this.echoGradePropulsionTimestamp = echoGradePropulsionTimestamp;
    }

    public String getEchoGradeBraking() {
        return echoGradeBraking;
    }

    public void setEchoGradeBraking(String echoGradeBraking) {
        this.echoGradeBraking = echoGradeBraking;
    }

    public String getEchoGradeBrakingTimestamp() {
        return echoGradeBrakingTimestamp;
    }

    public void setEchoGradeBrakingTimestamp(String echoGradeBrakingTimestamp) {
        this.echoGradeBrakingTimestamp = echoGradeBrakingTimestamp;
    }

    public String getPluggedIn() {
        return pluggedIn;
    }

    public void setPluggedIn(String pluggedIn) {
        this.pluggedIn = pluggedIn;
    }

    public String getPluggedInTimestamp() {
        return pluggedInTimestamp;
    }

    public void setPluggedInTimestamp(String pluggedInTimestamp) {
        this.pluggedInTimestamp = pluggedInTimestamp;
    }

    public String getDistanceToEmptyBattery() {
        return distanceToEmptyBattery;
    }

    public void setDistanceToEmptyBattery(String distanceToEmptyBattery) {
        this.distanceToEmptyBattery = distanceToEmptyBattery;
    }

    public String getDistanceToEmptyBatteryTimestamp() {
        return distanceToEmptyBatteryTimestamp;
    }

    public void setDistanceToEmptyBatteryTimestamp(String distanceToEmptyBatteryTimestamp) {
        this.distanceToEmptyBatteryTimestamp = distanceToEmptyBatteryTimestamp;
    }

    /**
     * Returns the stored text only; it is not checked against lastStateOfCharge or
     * stateOfChargeTimestamp.
     */
    public String getStateOfCharge() {
        return stateOfCharge;
    }

    public void setStateOfCharge(String stateOfCharge) {
        this.stateOfCharge = stateOfCharge;
    }

    public String getStateOfChargeTimestamp() {
        return stateOfChargeTimestamp;
    }

    public void setStateOfChargeTimestamp(String stateOfChargeTimestamp) {
        this.stateOfChargeTimestamp = stateOfChargeTimestamp;
    }

    public String getTimeToFullyCharged() {
        return timeToFullyCharged;
    }

    public void setTimeToFullyCharged(String timeToFullyCharged) {
        this.timeToFullyCharged = timeToFullyCharged;
    }

    public String getTimeToFullyChargedTimestamp() {
        return timeToFullyChargedTimestamp;
    }

    public void setTimeToFullyChargedTimestamp(String timeToFullyChargedTimestamp) {
        this.timeToFullyChargedTimestamp = timeToFullyChargedTimestamp;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getChargeTypeTimestamp() {
        return chargeTypeTimestamp;
    }

    public void setChargeTypeTimestamp(String chargeTypeTimestamp) {
        this.chargeTypeTimestamp = chargeTypeTimestamp;
    }

    public String getIgnitionOffMeter() {
        return ignitionOffMeter;
    }

    public void setIgnitionOffMeter(String ignitionOffMeter) {
        this.ignitionOffMeter = ignitionOffMeter;
    }

    public String getIgnitionOffMeterTimestamp() {
        return ignitionOffMeterTimestamp;
    }

    public void setIgnitionOffMeterTimestamp(String ignitionOffMeterTimestamp) {
        this.ignitionOffMeterTimestamp = ignitionOffMeterTimestamp;
    }



    public String getIgnitionOffAverageEnergyUsed() {
        return ignitionOffAverageEnergyUsed;
    }

    public void setIgnitionOffAverageEnergyUsed(String ignitionOffAverageEnergyUsed) {
        this.ignitionOffAverageEnergyUsed = ignitionOffAverageEnergyUsed;
    }

    public String getIgnitionOffAverageEnergyUsedTimestamp() {
        return ignitionOffAverageEnergyUsedTimestamp;
    }

    public void setIgnitionOffAverageEnergyUsedTimestamp(String ignitionOffAverageEnergyUsedTimestamp) {
        this.ignitionOffAverageEnergyUsedTimestamp = ignitionOffAverageEnergyUsedTimestamp;
    }

    public String getTrip1AverageEnergyUsed() {
        return trip1AverageEnergyUsed;
    }

    public void setTrip1AverageEnergyUsed(String trip1AverageEnergyUsed) {
        this.trip1AverageEnergyUsed = trip1AverageEnergyUsed;
    }

    public String getTrip1AverageEnergyUsedTimestamp() {
        return trip1AverageEnergyUsedTimestamp;
    }

    public void setTrip1AverageEnergyUsedTimestamp(String trip1AverageEnergyUsedTimestamp) {
        this.trip1AverageEnergyUsedTimestamp = trip1AverageEnergyUsedTimestamp;
    }

    public String getTrip2AverageEnergyUsed() {
        return trip2AverageEnergyUsed;
    }

    public void setTrip2AverageEnergyUsed(String trip2AverageEnergyUsed) {
        this.trip2AverageEnergyUsed = trip2AverageEnergyUsed;
    }

    public String getTrip2AverageEnergyUsedTimestamp() {
        return trip2AverageEnergyUsedTimestamp;
    }

    public void setTrip2AverageEnergyUsedTimestamp(String trip2AverageEnergyUsedTimestamp) {
        this.trip2AverageEnergyUsedTimestamp = trip2AverageEnergyUsedTimestamp;
    }

    public String getTotalAverageEnergyUsed() {
        return totalAverageEnergyUsed;
    }

    public void setTotalAverageEnergyUsed(String totalAverageEnergyUsed) {
        this.totalAverageEnergyUsed = totalAverageEnergyUsed;
    }

    public String getTotalAverageEnergyUsedTimestamp() {
        return totalAverageEnergyUsedTimestamp;
    }

    public void setTotalAverageEnergyUsedTimestamp(String totalAverageEnergyUsedTimestamp) {
        this.totalAverageEnergyUsedTimestamp = totalAverageEnergyUsedTimestamp;
    }

    /**
     * statusTimestamp is read here and written only through setStatusTimestamp; no other setter
     * changes it.
     */
    public String getStatusTimestamp() {
        return statusTimestamp;
    }

    public void setStatusTimestamp(String statusTimestamp) {
        this.statusTimestamp = statusTimestamp;
    }

    public String getIgnitionOffEnergyUsed() {
        return ignitionOffEnergyUsed;
    }

    public void setIgnitionOffEnergyUsed(String ignitionOffEnergyUsed) {
        this.ignitionOffEnergyUsed = ignitionOffEnergyUsed;
    }

    public String getIgnitionOffEnergyUsedTimestamp() {
        return ignitionOffEnergyUsedTimestamp;
    }

    public void setIgnitionOffEnergyUsedTimestamp(String ignitionOffEnergyUsedTimestamp) {
        this.ignitionOffEnergyUsedTimestamp = ignitionOffEnergyUsedTimestamp;
    }

    /**
     * Reads the standalone ignitionOffTimestamp, which is separate from ignitionOffMeterTimestamp
     * and ignitionOffEnergyUsedTimestamp.
     */
    public String getIgnitionOffTimestamp() {
        return ignitionOffTimestamp;
    }

    public void setIgnitionOffTimestamp(String ignitionOffTimestamp) {
        this.ignitionOffTimestamp = ignitionOffTimestamp;
    }

    public String getTrip1EnergyUsed() {
        return trip1EnergyUsed;
    }

    public void setTrip1EnergyUsed(String trip1EnergyUsed) {
        this.trip1EnergyUsed = trip1EnergyUsed;
    }

    public String getTrip1EnergyUsedTimestamp() {
        return trip1EnergyUsedTimestamp;
    }

    public void setTrip1EnergyUsedTimestamp(String trip1EnergyUsedTimestamp) {
        this.trip1EnergyUsedTimestamp = trip1EnergyUsedTimestamp;
    }

    public String getTrip2EnergyUsed() {
        return trip2EnergyUsed;
    }

    public void setTrip2EnergyUsed(String trip2EnergyUsed) {
        this.trip2EnergyUsed = trip2EnergyUsed;
    }

    public String getTrip2EnergyUsedTimestamp() {
        return trip2EnergyUsedTimestamp;
    }

    public void setTrip2EnergyUsedTimestamp(String trip2EnergyUsedTimestamp) {
        this.trip2EnergyUsedTimestamp = trip2EnergyUsedTimestamp;
    }

    public String getTotalEnergyUsed() {
        return totalEnergyUsed;
    }

    public void setTotalEnergyUsed(String totalEnergyUsed) {
        this.totalEnergyUsed = totalEnergyUsed;
    }

    public String getTotalEnergyUsedTimestamp() {
        return totalEnergyUsedTimestamp;
    }

    public void setTotalEnergyUsedTimestamp(String totalEnergyUsedTimestamp) {
        this.totalEnergyUsedTimestamp = totalEnergyUsedTimestamp;
    }

    public String getCarStealed() {
        return carStealed;
    }

    public void setCarStealed(String carStealed) {
        this.carStealed = carStealed;
    }

    public String getCarStealedTimestamp() {
        return carStealedTimestamp;
    }

    public void setCarStealedTimestamp(String carStealedTimestamp) {
        this.carStealedTimestamp = carStealedTimestamp;
    }

    public String getTrunkOpen() {
        return trunkOpen;
    }

    public void setTrunkOpen(String trunkOpen) {
        this.trunkOpen = trunkOpen;
    }

    public String getTrunkOpenTimestamp() {
        return trunkOpenTimestamp;
    }

    public void setTrunkOpenTimestamp(String trunkOpenTimestamp) {
        this.trunkOpenTimestamp = trunkOpenTimestamp;
    }

    /**
     * Returns the controlStatus object created with the instance unless setControlStatus replaced
     * it.
     */
    public VehicleStatusControlStatusDomain getControlStatus() {
        return controlStatus;
    }

    /**
     * Stores the given reference without copying it, so a null argument makes getControlStatus
     * return null afterwards.
     */
    public void setControlStatus(VehicleStatusControlStatusDomain controlStatus) {
        this.controlStatus = controlStatus;
    }

	/**
	 * Returns null until setResidualEnergy is called, because there is no default and no
	 * normalising step.
	 */
	public String getResidualEnergy() {
		return residualEnergy;
	}

	public void setResidualEnergy(String residualEnergy) {
		this.residualEnergy = residualEnergy;
	}

	public String getBatteryTotalVoltage() {
		return batteryTotalVoltage;
	}

	public void setBatteryTotalVoltage(String batteryTotalVoltage) {
		this.batteryTotalVoltage = batteryTotalVoltage;
	}

	public String getBatteryTotalVoltageTimestamp() {
		return batteryTotalVoltageTimestamp;
	}

	public void setBatteryTotalVoltageTimestamp(String batteryTotalVoltageTimestamp) {
		this.batteryTotalVoltageTimestamp = batteryTotalVoltageTimestamp;
	}

	public String getPowerSystemReadyStatus() {
		return powerSystemReadyStatus;
	}

	public void setPowerSystemReadyStatus(String powerSystemReadyStatus) {
		this.powerSystemReadyStatus = powerSystemReadyStatus;
	}

	public String getPowerSystemReadyStatusTimestamp() {
		return powerSystemReadyStatusTimestamp;
	}

	public void setPowerSystemReadyStatusTimestamp(String powerSystemReadyStatusTimestamp) {
		this.powerSystemReadyStatusTimestamp = powerSystemReadyStatusTimestamp;
	}

	public String getKeyPosition() {
		return keyPosition;
	}

	public void setKeyPosition(String keyPosition) {
		this.keyPosition = keyPosition;
	}

	public String getKeyPositionTimestamp() {
		return keyPositionTimestamp;
	}

	public void setKeyPositionTimestamp(String keyPositionTimestamp) {
		this.keyPositionTimestamp = keyPositionTimestamp;
	}

	/**
	 * Returns engineSpeed only; driveMotorSpeed is read through its own getter.
	 */
	public String getEngineSpeed() {
		return engineSpeed;
	}

	public void setEngineSpeed(String engineSpeed) {
		this.engineSpeed = engineSpeed;
	}

	/**
	 * Reads the string field, not anything inside the heater object.
	 */
	public String getHeatedSeatStatus() {
		return heatedSeatStatus;
	}

	public void setHeatedSeatStatus(String heatedSeatStatus) {
		this.heatedSeatStatus = heatedSeatStatus;
	}

	/**
	 * Returns null until setAirMode is called.
	 */
	public String getAirMode() {
		return airMode;
	}

	/**
	 * Stores the text as given, with no check against any set of allowed modes.
	 */
	public void setAirMode(String airMode) {
		this.airMode = airMode;
	}
}
