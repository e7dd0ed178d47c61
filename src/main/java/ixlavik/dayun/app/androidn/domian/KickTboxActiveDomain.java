/*
 * Serializable holder for activation state: two time values kept as Strings and a boolean that
 * defaults to false. The accessors only store and return the values, and no timeout is checked
 * here.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

public class KickTboxActiveDomain implements Serializable {
	private String timeoutPeriod;
	private String lastActiveTime;
	private boolean isActived;

	public String getTimeoutPeriod() {
		return timeoutPeriod;
	}

	public void setTimeoutPeriod(String timeoutPeriod) {
		this.timeoutPeriod = timeoutPeriod;
	}

	public String getLastActiveTime() {
		return lastActiveTime;
	}

	public void setLastActiveTime(String lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	public boolean isActived() {
		return isActived;
	}

	public void setIsActived(boolean isActived) {
		this.isActived = isActived;
	}
}
