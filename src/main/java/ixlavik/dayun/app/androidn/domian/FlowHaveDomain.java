/*
 * Serializable holder for three traffic figures stored as Strings with plain accessors. Nothing
 * relates them, so surplusFlow is not computed from mealTotalFlow and totalUse, and each is null
 * until set.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

public class FlowHaveDomain implements Serializable {
	private String surplusFlow;
	private String totalUse;
	private String mealTotalFlow;

	public String getSurplusFlow() {
		return surplusFlow;
	}

	public void setSurplusFlow(String surplusFlow) {
		this.surplusFlow = surplusFlow;
	}

	public String getTotalUse() {
		return totalUse;
	}

	public void setTotalUse(String totalUse) {
		this.totalUse = totalUse;
	}

	public String getMealTotalFlow() {
		return mealTotalFlow;
	}

	public void setMealTotalFlow(String mealTotalFlow) {
		this.mealTotalFlow = mealTotalFlow;
	}
}
