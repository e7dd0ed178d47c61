/*
 * Serializable holder for a vehicle being added: VIN, SIM number, an int activation flag and a
 * boolean result, each with plain accessors. No serialVersionUID is declared, so the JVM derives
 * one from the class shape, and adding or removing a field stops instances serialized earlier from
 * being read back.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * 车辆添加bean
 *
 */
public class AddVehicleInfoDomain implements Serializable {
	/**
	 * vin
	 */
	private String vin;
	/**
	 * sim卡号
	 */
	private String simNum;
	/**
	 * 是否已激活，0 否、1 是
	 */
	private int isActivity;

	/**
	 * 短信发送结果
	 */
	private boolean verificationResult;

	public boolean isVerificationResult() {
		return verificationResult;
	}

	public void setVerificationResult(boolean verificationResult) {
		this.verificationResult = verificationResult;
	}

	public String getSimNum() {
		return simNum;
	}

	public void setSimNum(String simNum) {
		this.simNum = simNum;
	}

	public int getIsActivity() {
		return isActivity;
	}

	public void setIsActivity(int isActivity) {
		this.isActivity = isActivity;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

}
