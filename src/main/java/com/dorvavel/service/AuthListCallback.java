/*
 * Turns the server reply to an authorisation-list request into a message for the caller's handler.
 * On errorCode "200" the AES-encrypted body is decrypted and its authBks array is rewrapped. That
 * wrapped list is cached under "SDKOFFLineAuthList" and sent with what 1. A network failure sends
 * the cached copy with what 1 instead. Codes 503 and 504 send what 8, and any other code sends
 * what 0 with extMessage.
 */
package com.dorvavel.service;

import android.os.Handler;
import android.widget.Toast;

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

/**
 * 授权列表请求的服务器端回调
 */
final class AuthListCallback implements HttpRequestResult {
    private BleManager bleManager;
    private final String aesKey;
    private final Handler handler;

    AuthListCallback(BleManager manager, String key, Handler handle) {
        bleManager = manager;
        aesKey = key;
        handler = handle;
    }

    @Override
    public final void onFailed(HttpException e, String strMsg) {
        // The list cached by the last successful reply is sent as the live list would be; if none
        // was cached yet, the empty default passed here is sent.
        bleManager.sendMsg(handler, 1, SettingUtils.getParam(bleManager.context, "SDKOFFLineAuthList", "").toString());                //网络异常的时候返回离线授权列表
        if (bleManager.isDubug) {
            FileUtil.setLogStr("SDKAuthList 离线获取授权列表:" + SettingUtils.getParam(bleManager.context, "SDKOFFLineAuthList", "").toString() + BleManager.format.format(new Date()));
            LogUtils.i(bleManager.TAG + ";SDKAuthList平台网络异常：");
        }
    }

    @Override
    public final void onSuccess(ResponseInfo<String> s) {
        JSONObject jsonObject = JSON.parseObject(s.result);
        if ("200".equals(jsonObject.getString("errorCode"))) {
            // Every backslash is stripped from the decrypted text before parsing, so an escaped
            // quote such as \" becomes a plain quote.
            JSONObject body = JSON.parseObject(AESUtils.appAesDecode(aesKey, jsonObject.getString("body")).replace("\\", ""));
            if (bleManager.isDubug) {
                Toast.makeText(bleManager.context, "获取授权列表成功", Toast.LENGTH_SHORT).show();
                FileUtil.setLogStr("SDKAuthList:" + jsonObject.toJSONString() + ":" + BleManager.format.format(new Date()));
                LogUtils.i(bleManager.TAG + ";SDKAuthList获取授权列表成功：" + jsonObject.toJSONString());
            }
            JSONArray jsonArray = body.getJSONArray("authBks");
            String getJsonString;
            // A missing authBks field yields {"authBks":[]}, so the handler and the cache get an
            // authBks array either way; for example [{"id":1}] gives {"authBks":[{"id":1}]}.
            if (jsonArray != null && !jsonArray.toJSONString().equals("")) {
                getJsonString = "{\"authBks\":" + jsonArray.toJSONString() + "}";
            } else {
                getJsonString = "{\"authBks\":[]}";
            }
            // Caching before sending is what lets onFailed serve this list later while offline.
            SettingUtils.setParam(bleManager.context, "SDKOFFLineAuthList", getJsonString, "String");
            if (bleManager.isDubug) {
                FileUtil.setLogStr("SDKAuthList---getJsonString---" + getJsonString);
                LogUtils.i(bleManager.TAG + ";SDKAuthList获取授权列表返回值：" + getJsonString);
            }
            bleManager.sendMsg(handler, 1, getJsonString);
            // Returning here keeps the extMessage logging below for error replies only.
            return;
        } else if ("503".equals(jsonObject.getString("errorCode")) || "504".equals(jsonObject.getString("errorCode"))) {
            bleManager.sendMsg(handler, 8, "需要重新登陆");
        } else {
            bleManager.sendMsg(handler, 0, jsonObject.getString("extMessage"));
        }
        if (bleManager.isDubug) {
            FileUtil.setLogStr("SDKAuthList:" + jsonObject.getString("extMessage") + ":" + BleManager.format.format(new Date()));
            LogUtils.i(bleManager.TAG + ";SDKAuthList平台返回数据：" + jsonObject.getString("extMessage"));
        }
    }
}
