/*
 * Handles the server reply to a vehicle authorization request and turns it into one message on the
 * caller's Handler. The codes are 1 on errorCode "200", 8 on "503" or "504", 0 with the server's
 * extMessage otherwise, and 2 when the request itself fails. The checkCode given at construction
 * is the key used to decrypt the reply body. When the manager's debug flag is on, each outcome is
 * also written to the file log with a timestamp from the manager's shared formatter.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.Utils.AESUtils;
import com.dorvavel.Utils.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;

final class AuthVehicleCallback implements HttpRequestResult {
    private BleManager manager;
    private final String checkCode;
    private final Handler handler;

    AuthVehicleCallback(BleManager manager, String checkCode, Handler handler) {
        this.manager = manager;
        this.checkCode = checkCode;
        this.handler = handler;
    }

    @Override
    public final void onFailed(HttpException exception, String msg) {
        // The failure message is sent before logging, so the caller is told even when debug
        // logging is off.
        manager.sendMsg(handler, 2, "网络异常");
        if (manager.isDubug) {
            FileUtil.setLogStr("sdkAuthBLE授权车辆网络异常" + BleManager.format.format(new Date()));
            LogUtils.i(manager.TAG + ";授权车辆——网络异常：");
        }
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject result = JSON.parseObject(responseInfo.result);
        JSON.parseObject(AESUtils.appAesDecode(checkCode, result.getString("body")).replace("\\", ""));
        if ("200".equals(result.getString("errorCode"))) {
            if (manager.isDubug) {
                FileUtil.setLogStr("sdkAuthBLE:" + result.toJSONString() + ":" + BleManager.format.format(new Date()));
                LogUtils.i(manager.TAG + ";授权车辆成功");
            }
            manager.sendMsg(handler, 1, "授权车辆成功");
            // Returning here skips the error log below, which the re-login and generic failure
            // branches share.
            return;
        } else if ("503".equals(result.getString("errorCode")) || "504".equals(result.getString("errorCode"))) {
            manager.sendMsg(handler, 8, "需要重新登陆");
            LogUtils.i(manager.TAG + ";授权车辆——需要重新登陆");
        } else {
            manager.sendMsg(handler, 0, result.getString("extMessage"));
        }
        if (manager.isDubug) {
            FileUtil.setLogStr("sdkAuthBLE:" + ";授权车辆——平台反馈错误：" + result.getString("extMessage") + ":" + BleManager.format.format(new Date()));
            LogUtils.i(manager.TAG + ";授权车辆——平台反馈错误：" + result.getString("extMessage"));
        }
    }
}
