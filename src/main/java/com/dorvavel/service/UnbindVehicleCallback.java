/*
 * Handles the reply to a vehicle unbind request and reports it to the caller's Handler. The codes
 * are 1 on errorCode "200", 8 on "503" or "504", 0 with extMessage otherwise, and 2 on network
 * failure. No body is decrypted here; only the outer errorCode and extMessage are read. After a
 * successful unbind, the manager's stored Bluetooth data is cleared through clearBtData.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.Utils.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;

final class UnbindVehicleCallback implements HttpRequestResult {
    private BleManager manager;
    private final Handler handler;

    UnbindVehicleCallback(BleManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public final void onFailed(HttpException exception, String msg) {
        if (manager.isDubug) {
            FileUtil.setLogStr("sdkUnBindVehicle:SDK解绑车辆网络异常" + BleManager.format.format(new Date()));
            LogUtils.i(manager.TAG + ":解绑车辆失败_解绑车辆网络异常!");
        }
        manager.sendMsg(handler, 2, "网络异常");
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject json = JSON.parseObject(responseInfo.result);
        if (manager.isDubug) {
            FileUtil.setLogStr("sdkUnBindVehicle ResponseInfo" + json);
            LogUtils.i(manager.TAG + ":解绑车辆平台返回消息:" + json);
        }
        if ("200".equals(json.getString("errorCode"))) {
            if (manager.isDubug) {
                FileUtil.setLogStr("sdkUnBindVehicle 解绑车辆成功" + BleManager.format.format(new Date()));
                LogUtils.i(manager.TAG + ":解绑车辆成功！");
            }
            manager.sendMsg(handler, 1, "解绑车辆成功");
            // The clear runs after the success message is sent and only on this branch, so a
            // failed unbind keeps the existing Bluetooth data.
            manager.clearBtData();
        } else if ("503".equals(json.getString("errorCode")) || "504".equals(json.getString("errorCode"))) {
            manager.sendMsg(handler, 8, "需要重新登陆");
            // This LogUtils call and the one in the next branch run whether or not debug is on;
            // only the file log is gated by isDubug.
            LogUtils.i(manager.TAG + ":解绑车辆失败需要重新登录！");
            if (manager.isDubug) {
                FileUtil.setLogStr("sdkUnBindVehicle 解绑车辆失败" + json.getString("extMessage") + BleManager.format.format(new Date()));
            }
        } else {
            manager.sendMsg(handler, 0, json.getString("extMessage"));
            LogUtils.i(manager.TAG + ":解绑车辆失败！平台返回消息：" + json.getString("extMessage"));
            if (manager.isDubug) {
                FileUtil.setLogStr("sdkUnBindVehicle 解绑车辆失败" + json.getString("extMessage") + BleManager.format.format(new Date()));
            }
        }
    }
}
