/*
 * Delayed task that VehicleSwitchCallback posts after matching a bound vehicle. When run, it calls
 * bleManager.requestKey twice for requestVin and the caller's Handler, logging each pass when
 * debugging.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.dorvavel.Utils.FileUtil;

final class KeyRequestTask implements Runnable
{
	/**
	 * Used only to reach bleManager, which VehicleSwitchCallback exposes as a package-private
	 * field.
	 */
	private VehicleSwitchCallback owner;
	private final String requestVin;
	private final Handler handler;
	
	KeyRequestTask(VehicleSwitchCallback owner,String requestVin,Handler handler)
	{
		this.owner = owner;
		this.requestVin = requestVin;
		this.handler = handler;
	}

	public void run()
	{
		// Exactly two calls with identical arguments; the result of neither is checked.
		for (int i = 0; i < 2; i++)
		{
			if (this.owner.bleManager.isDubug) {
				FileUtil.setLogStr("我获取了一把钥匙isConnVinbindDtos第" + i + 
						"次进来！！！！！！！！！！！！");
			}
			this.owner.bleManager.requestKey(this.requestVin, this.handler);
		}
	}
}
