/*
 * Switches the active vehicle to vin, using the server's bind list when the request succeeds and
 * the locally saved list when it fails. A matched entry's bindNo, authCode, matchCode and
 * btAddress are written to settings. Online, a failed learn status goes to
 * BleManager.handleWriteFailed; otherwise a key request is scheduled one second later through
 * KeyRequestTask or KeyRetryRequestTask. Offline, key data is also loaded into the
 * CommandFactoryNew singleton and bleManager.isOffLineOK is set. Results reach the caller's
 * Handler as what 2, 3, 8 or 0.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.Utils.AESUtils;
import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.SettingUtils;
import com.dorvavel.bean.BindVehicleBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;
import java.util.List;

final class VehicleSwitchCallback implements HttpRequestResult
{
	/**
	 * Package-private so the delayed key tasks can reach bleManager through their owner reference.
	 */
	BleManager bleManager;
	private final Handler handler;
	/**
	 * vin selects which entry to switch to; requestVin is only handed on to the key request tasks.
	 */
	private final String vin, requestVin;
	
	VehicleSwitchCallback(BleManager bleManager,String vin,Handler handler,String requestVin)
	{
		this.bleManager = bleManager;
		this.vin = vin;
		this.handler = handler;
		this.requestVin = requestVin;
	}

	/**
	 * Offline fallback that searches the list saved under saveDataList for vin. The loop does not
	 * stop at a match, so if several entries share vin, the last one's values remain in settings.
	 */
	public final void onFailed(HttpException arg0, String arg1)
	{
		List<BindVehicleBean> data2 = SettingUtils.getDataList(this.bleManager.context, "saveDataList");
		if(data2.size()!=0)
		{
			for(int i=0; i<data2.size(); i++)
			{
				if(this.bleManager.isDubug){
					FileUtil.setLogStr("tranVehicle" + data2.size() + "--" + data2.get(i).getVin());
				}
				if(data2.get(i).getVin().equals(vin))
				{
					SettingUtils.setParam(this.bleManager.context, "bindNo", data2.get(i).getBindNo(), "String");
					SettingUtils.setParam(this.bleManager.context, "authCode", data2.get(i).getAuthCode(), "String");
					SettingUtils.setParam(this.bleManager.context, "matchCode", data2.get(i).getMatchCode(), "String");
					SettingUtils.setParam(this.bleManager.context, "btAddress", data2.get(i).getBtAddress(), "String");
					SettingUtils.setParam(this.bleManager.context, "keyCount", data2.get(i).getKeyCount2(), "String");
					SettingUtils.setParam(this.bleManager.context, "useTime", data2.get(i).getGetKeyTime2(), "String");
					// The stored key is keyCount2 followed by key2, so "3" and "ABC" give "3ABC".
					SettingUtils.setParam(this.bleManager.context, "key", data2.get(i).getKeyCount2() + data2.get(i).getKey2(), "String");
					// Round-trips the phone index through int, so "07" is stored as "7"; a
					// non-numeric value makes parseInt throw NumberFormatException.
					SettingUtils.setParam(this.bleManager.context, "phoneIndexNew", Integer.toString(Integer.parseInt(data2.get(i).getPhoneIndex2())), "String");
					
					// The command factory reads back the values just saved, so the setParam calls
					// above must come first.
					CommandFactoryNew.getInstance().setKeyCount(SettingUtils.getParam(this.bleManager.context, "keyCount", "").toString());
					CommandFactoryNew.getInstance().setUseTime(SettingUtils.getParam(this.bleManager.context, "useTime", "").toString());
					CommandFactoryNew.getInstance().setKey(SettingUtils.getParam(this.bleManager.context, "key", "").toString());
					CommandFactoryNew.getInstance().setPhoneInfo(SettingUtils.getParam(this.bleManager.context, "phoneIndexNew", "").toString());
					this.bleManager.isOffLineOK = true;
					if(this.bleManager.isDubug){
						FileUtil.setLogStr("tranVehicle"+"离线切换车辆成功"+"--"+data2.get(i).getVin()+"--"+data2.get(i).getPhoneIndex2());
					}
				}
			}
			// The outcome depends on bleManager.isOffLineOK, which this method sets on a match but
			// does not reset.
			if(this.bleManager.isOffLineOK){
				this.bleManager.sendMsg(this.handler, 2, "离线切换车辆成功");
				if(this.bleManager.isDubug){
					FileUtil.setLogStr("离线切换车辆成功555");
				}
			}else{
				this.bleManager.sendMsg(this.handler, 3, "离线切换的车辆未绑定或未授权");
				if(this.bleManager.isDubug){
					FileUtil.setLogStr("离线切换车辆未绑定或未授权666");
				}
			}
		}else{
			// An empty saved list is reported the same way as no match, with what 3.
			this.bleManager.sendMsg(this.handler, 3, "离线切换的车辆未绑定或未授权");
			if(this.bleManager.isDubug){
				FileUtil.setLogStr("离线切换车辆未绑定或未授权777");
			}
		}
	}
	
	public final void onSuccess(ResponseInfo<String> doc)
	{
		JSONObject jsonObj = JSON.parseObject(doc.result);
		// The raw outer reply is saved under bindListJsonStr before the error code is checked.
		SettingUtils.setParam(this.bleManager.context, "bindListJsonStr", jsonObj.toJSONString(), "String");
		if ("200".equals(jsonObj.getString("errorCode")))
		{
			String getAESKey = SettingUtils.getParam(this.bleManager.context, "checkCode", "").toString();
			String ReJson = jsonObj.getString("body");
			// Decrypts with the saved checkCode, then removes every backslash before parsing.
			String paramKey = AESUtils.appAesDecode(getAESKey, ReJson);
			paramKey = paramKey.replace("\\", "");
			JSONObject jsondata = JSON.parseObject(paramKey);
			if(this.bleManager.isDubug){
				FileUtil.setLogStr("tranVehicle:"+jsondata.toJSONString() +":"+ BleManager.format.format(new Date()));
			}
			if((jsondata.getJSONArray("bindDtos")!=null)||(jsondata.getJSONArray("grantDtos")!=null))
			{
				// Missing arrays are replaced by empty ones, so both loops can run without null
				// checks.
				JSONArray bindDtos = jsondata.getJSONArray("bindDtos") != null ? jsondata.getJSONArray("bindDtos") : new JSONArray();
				JSONArray bindDtos2 = jsondata.getJSONArray("grantDtos") != null ? jsondata.getJSONArray("grantDtos") : new JSONArray();
				if((bindDtos.size()>0)||(bindDtos2.size()>0))
				{
					// Owned vehicles in bindDtos are searched before granted ones, and the first
					// entry whose vin matches ends the method.
					for(int i=0; i<bindDtos.size(); i++)
					{
						BindVehicleBean bvb = JSON.parseObject(bindDtos.getString(i), BindVehicleBean.class);
						if(bvb.getVin().equals(vin))
						{
							// Success is sent before settings are written or the learn status is
							// checked, so the caller gets what 2 even when the FAILURE branch
							// follows.
							this.bleManager.sendMsg(this.handler, 2, "切换车辆成功");
							SettingUtils.setParam(this.bleManager.context, "bindNo", bvb.getBindNo(), "String");
							SettingUtils.setParam(this.bleManager.context, "authCode", bvb.getAuthCode(), "String");
							SettingUtils.setParam(this.bleManager.context, "matchCode", bvb.getMatchCode(), "String");
							SettingUtils.setParam(this.bleManager.context, "btAddress", bvb.getBtAddress(), "String");
							if(this.bleManager.isDubug){
								FileUtil.setLogStr("tranVehicle:"+"切换车辆成功111:" +BleManager.format.format(new Date()));
							}
							// A learn status of FAILURE marks both write flags failed and defers
							// to handleWriteFailed instead of requesting a key.
							if(bvb.getLearnStatus().equals("FAILURE"))
							{
								SettingUtils.setParam(this.bleManager.context, "isSucessWriteInfo", "failed", "String");
								SettingUtils.setParam(this.bleManager.context, "wirtePhoneInfo", "failed", "String");
								BleManager.handleWriteFailed(bleManager, bvb.getBindNo(), bvb.getAuthCode(), bvb.getBtAddress(), handler);
								return;
							}else
							{
								SettingUtils.setParam(this.bleManager.context, "isSucessWriteInfo", "success", "String");
								// new Handler() binds to the calling thread's Looper, so this
								// callback must run on a thread that has one; the task runs about
								// 1000 ms later.
								Handler tempHandler = new Handler();
								tempHandler.postDelayed(new KeyRequestTask(this, requestVin, this.handler), 1000L);
								return;
							}
						}
					}
					// each granted vehicle is checked
					for(int j=0; j<bindDtos2.size(); j++)
					{
						BindVehicleBean bvb2 = JSON.parseObject(bindDtos2.getString(j), BindVehicleBean.class);
						if(bvb2.getVin().equals(vin))
						{
							this.bleManager.sendMsg(this.handler, 2, "切换车辆成功222");
							SettingUtils.setParam(this.bleManager.context, "bindNo", bvb2.getBindNo(), "String");
							SettingUtils.setParam(this.bleManager.context, "authCode", bvb2.getAuthCode(), "String");
							SettingUtils.setParam(this.bleManager.context, "matchCode", bvb2.getMatchCode(), "String");
							SettingUtils.setParam(this.bleManager.context, "btAddress", bvb2.getBtAddress(), "String");
							if(this.bleManager.isDubug){
								FileUtil.setLogStr("tranVehicle:"+"切换车辆成功222:" +BleManager.format.format(new Date()));
							}
							if(bvb2.getLearnStatus().equals("FAILURE"))
							{
								SettingUtils.setParam(this.bleManager.context, "isSucessWriteInfo", "failed", "String");
								SettingUtils.setParam(this.bleManager.context, "wirtePhoneInfo", "failed", "String");
								BleManager.handleWriteFailed(bleManager, bvb2.getBindNo(), bvb2.getAuthCode(), bvb2.getBtAddress(), handler);
								return;
							}else
							{
								Handler tempHandler = new Handler();
								// Granted vehicles schedule KeyRetryRequestTask instead, and set
								// isSucessWriteInfo after posting rather than before.
								tempHandler.postDelayed(new KeyRetryRequestTask(this, requestVin, this.handler), 1000L);
								SettingUtils.setParam(this.bleManager.context, "isSucessWriteInfo", "success", "String");
								return;
							}
						}
					}
					// Reached only when neither array had an entry matching vin.
					if(this.bleManager.isDubug){
						FileUtil.setLogStr("tranVehicle"+"切换的车辆未绑定或未授权333:" +BleManager.format.format(new Date()));
					}
				}else {
					if(this.bleManager.isDubug){
						FileUtil.setLogStr("tranVehicle:"+"在线切换的车辆未绑定或未授权444:" +BleManager.format.format(new Date()));
					}
				}
				// This is reached when no bound or granted vehicle matched, or when
				// both arrays are empty.
				this.bleManager.sendMsg(this.handler, 3, "切换的车辆未绑定或未授权");
			}
			
			// Reached only when nothing matched or both arrays were missing, since every match
			// returns earlier. In the missing-arrays case no message is sent at all; either way
			// the write flag and bleManager.lastWrite805 are cleared.
			SettingUtils.setParam(this.bleManager.context, "isSucessWriteInfo", "", "String");
			this.bleManager.lastWrite805="";
			return;
		}
		else if(("503".equals(jsonObj.getString("errorCode")))||("504".equals(jsonObj.getString("errorCode"))))
		{
			// Codes 503 and 504 both ask the caller to log in again, sent as what 8.
			this.bleManager.sendMsg(this.handler, 8, "需要重新登陆");
		}else{
			// Any other code forwards the server's extMessage as what 0.
			this.bleManager.sendMsg(this.handler, 0, jsonObj.getString("extMessage"));
		}
		// Only non-200 replies reach this log.
		if(this.bleManager.isDubug){
			FileUtil.setLogStr("getBindList:"+jsonObj.getString("extMessage") +":"+ BleManager.format.format(new Date()));
		}
	}
}
