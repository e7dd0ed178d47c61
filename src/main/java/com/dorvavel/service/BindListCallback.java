/*
 * Handles the server reply to a bind-list request and reports the result to the caller's Handler
 * through bleManager.sendMsg. On a 200 reply it decrypts the body with the stored checkCode key
 * and drops seven fields from every bindDtos and grantDtos entry. It then rebuilds a JSON string
 * in bleManager.bindListCache, saves it as bindAuthList and sends it with what 2. Codes 503/504,
 * any other code and network failures are sent as what 8, 0 and 1.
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;

final class BindListCallback implements HttpRequestResult
{
	private BleManager bleManager;
	private final Handler handler;
	
	BindListCallback(BleManager bleManager,Handler handler)
	{
		this.bleManager = bleManager;
		this.handler = handler;
	}

	/**
	 * Network-level failure: the error text is logged when debugging and what 1 is sent, with no
	 * settings or cache changed.
	 */
	public final void onFailed(HttpException arg0, String arg1)
	{
		if (this.bleManager.isDubug)
		{
			FileUtil.setLogStr("SDKGetBindList" + arg1);
			LogUtils.i(this.bleManager.TAG + ";获取绑定列表部分数据信息平台网络异常:");
		}
		this.bleManager.sendMsg(this.handler, 1, 
				"获取列表网络异常");
	}

	public final void onSuccess(ResponseInfo<String> arg0)
	{
		JSONObject jsonObj = JSON.parseObject(arg0.result);
		// The whole outer reply, with its body still encrypted, is saved under bindListJsonStr
		// before the error code is checked, so failed replies overwrite it too.
		SettingUtils.setParam(this.bleManager.context, "bindListJsonStr", jsonObj.toJSONString(), "String");
		if ("200".equals(jsonObj.getString("errorCode")))
		{
			String getAESKey = SettingUtils.getParam(this.bleManager.context, "checkCode", "").toString();
			String ReJson = jsonObj.getString("body");
			// Decrypts with the checkCode saved in settings, then removes every backslash so
			// escaped quotes become plain JSON that parseObject can read.
			String paramKey = AESUtils.appAesDecode(getAESKey, ReJson);
			paramKey = paramKey.replace("\\", "");
			JSONObject jsondata = JSON.parseObject(paramKey);
			if (this.bleManager.isDubug)
			{
				FileUtil.setLogStr("SDKGetBindList success:" + jsondata.toJSONString() + ":" + 
						BleManager.format.format(new Date()));
				LogUtils.i(this.bleManager.TAG + ";获取绑定列表部分数据信息平台返回数据:" + 
						jsondata.toJSONString());
			}
			// If neither array is present this block is skipped, and bindListCache keeps whatever
			// value it held before; that value is still saved and sent below.
			if ((jsondata.getJSONArray("bindDtos") != null) || (jsondata.getJSONArray("grantDtos") != null))
			{
				JSONArray getArrayJson = jsondata.getJSONArray("bindDtos");
				JSONArray getArrayJson2 = jsondata.getJSONArray("grantDtos");
				if(getArrayJson != null && getArrayJson .size()>0)
				{
					// The cache is built by string concatenation: each entry is followed by a
					// comma, and the last one closes the array with ']' instead.
					this.bleManager.bindListCache = "{\"bindDtos\":[";
					for(int i=0;i<getArrayJson.size();i++)
					{
						JSONObject objbindDtos = (JSONObject) getArrayJson.get(i);
						
						// These seven fields are removed from each entry, so the cached and sent
						// list carries only the remaining keys.
						objbindDtos.remove("authCode");
						objbindDtos.remove("bindNo");
						objbindDtos.remove("btAddress");
						objbindDtos.remove("learnStatus");
						objbindDtos.remove("matchCode");
						objbindDtos.remove("pinCode");
						objbindDtos.remove("sn");
						if(i<getArrayJson.size()-1)
						{
							this.bleManager.bindListCache = this.bleManager.bindListCache.concat(objbindDtos.toJSONString()) + ",";
						}else
						{
							this.bleManager.bindListCache = this.bleManager.bindListCache.concat(objbindDtos.toJSONString()) + "]";
						}
						if (this.bleManager.isDubug)
						{
							FileUtil.setLogStr("SDKGetBindList--bindDtos---" + 
									objbindDtos.toJSONString() + "---" + this.bleManager.bindListCache + 
									BleManager.format.format(new Date()));
							LogUtils.i(this.bleManager.TAG + ";获取绑定列表部分数据信息平台返回数据:bindDtos_i:" + 
									i + ";" + jsondata.toJSONString() + "---" + this.bleManager.bindListCache);
						}
					}
				}else
				{
					// An empty or missing bindDtos still opens the outer object, leaving it for
					// the grants section to close.
					this.bleManager.bindListCache = "{\"bindDtos\":[]";
				}
				
				if(getArrayJson2 != null && getArrayJson2.size()>0)
				{
					// The grants section begins with a comma, and its last entry closes both the
					// array and the outer object with ']}'.
					this.bleManager.bindListCache = this.bleManager.bindListCache.concat(",\"grantDtos\":[");
					for(int i=0;i<getArrayJson2.size();i++)
					{
						JSONObject objbindDtos2 = (JSONObject) getArrayJson2.get(i);
						objbindDtos2.remove("authCode");
						objbindDtos2.remove("bindNo");
						objbindDtos2.remove("btAddress");
						objbindDtos2.remove("learnStatus");
						objbindDtos2.remove("matchCode");
						objbindDtos2.remove("pinCode");
						objbindDtos2.remove("sn");
						if(i<getArrayJson2.size()-1)
						{
							this.bleManager.bindListCache = this.bleManager.bindListCache.concat(objbindDtos2.toJSONString()) + ",";
						}else
						{
							this.bleManager.bindListCache = this.bleManager.bindListCache.concat(objbindDtos2.toJSONString()) + "]}";
						}
						if (this.bleManager.isDubug)
						{
							FileUtil.setLogStr("SDKGetBindList--grantDtos---" + objbindDtos2.toJSONString() + "---" + 
									this.bleManager.bindListCache + BleManager.format.format(new Date()));
							LogUtils.i(this.bleManager.TAG + ";获取绑定列表部分数据信息平台返回数据:grantDtos_i:" + i + ";" + jsondata.toJSONString() + 
									"---" + this.bleManager.bindListCache);
						}
					}
				}else
				{
					// Example: one bind entry A and no grants gives {"bindDtos":[A]} minus its
					// brace, then this append yields {"bindDtos":[A],"grantDtos":[]}.
					this.bleManager.bindListCache = this.bleManager.bindListCache.concat(",\"grantDtos\":[]}");
				}
				
				if (this.bleManager.isDubug)
				{
					FileUtil.setLogStr("SDKGetBindList---getaa---" + this.bleManager.bindListCache + 
							BleManager.format.format(new Date()));
					LogUtils.i(this.bleManager.TAG + ";获取绑定列表部分数据信息平台返回数据:" + 
							jsondata.toJSONString() + "---" + this.bleManager.bindListCache);
				}
			}
				// The rebuilt list is saved under bindAuthList and sent with what 2; the return
				// skips the failure log at the end of the method.
				SettingUtils.setParam(this.bleManager.context, "bindAuthList", this.bleManager.bindListCache, "String");
				if (this.bleManager.isDubug) {
					FileUtil.setLogStr("SDKGetBindList---getaa---" + this.bleManager.bindListCache + 
							BleManager.format.format(new Date()));
				}
				this.bleManager.sendMsg(this.handler, 2, this.bleManager.bindListCache);
				return;
		}
		else if (("503".equals(jsonObj.getString("errorCode"))) || (
				"504".equals(jsonObj.getString("errorCode"))))
		{
			// Codes 503 and 504 both ask the caller to log in again, sent as what 8.
			this.bleManager.sendMsg(this.handler, 8, "需要重新登陆");
		}
		else
		{
			// Any other code forwards the server's extMessage as what 0.
			this.bleManager.sendMsg(this.handler, 0, jsonObj.getString("extMessage"));
		}
		// Only non-200 replies reach this log.
		if (this.bleManager.isDubug)
		{
			FileUtil.setLogStr("SDKGetBindList failed:" + jsonObj.getString("extMessage") + ":" + 
					BleManager.format.format(new Date()));
			LogUtils.i(this.bleManager.TAG + ";获取绑定列表部分数据信息平台返回数据:" + 
					jsonObj.getString("extMessage"));
		}
	}
}
