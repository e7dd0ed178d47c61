/*
 * Handles the reply to a device-information request and, on success, starts a BLE connection to
 * the address the server returned. The decrypted body supplies btAddress, which is stored on the
 * manager and then passed to connect. A 15-second scan timeout is then scheduled on the manager's
 * handler_send. Any other errorCode, "503" and "504" included, goes to the caller's Handler as
 * code 0 with the server's extMessage, and a network failure goes as code 2.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.Utils.AESUtils;
import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.SettingUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

final class GetDeviceInfoCallback implements HttpRequestResult {
    private BleManager manager;
    private final Handler handler;

    GetDeviceInfoCallback(BleManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public final void onFailed(HttpException exception, String msg) {
        if (manager.isDubug) {
            FileUtil.setLogStr("sdkGetDeviceInfo获取车辆信息网络异常" + BleManager.format.format(new Date()));
        }
        manager.sendMsg(handler, 2, "网络异常");
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject json = JSON.parseObject(responseInfo.result);
        if (manager.isDubug) {
            FileUtil.setLogStr("sdkGetDeviceInfo ResponseInfo" + json);
        }
        if ("200".equals(json.getString("errorCode"))) {
            JSONObject jsonObject = JSON.parseObject(AESUtils.appAesDecode(SettingUtils.getParam(manager.context, "checkCode", "").toString(), json.getString("body")).replace("\\", ""));
            if (manager.isDubug) {
                FileUtil.setLogStr("sdkGetDeviceInfo 获取车辆信息成功" + jsonObject + BleManager.format.format(new Date()));
            }
            manager.bluetoothaddress = jsonObject.getString("btAddress");
            manager.connect(manager.bluetoothaddress);
            // The runnable is posted after connect has been called, so it runs 15000 ms later
            // unless it is first removed from handler_send.
            manager.handler_send.postDelayed(manager.scanTimeoutRunnable, 15000);
        } else {
            manager.sendMsg(handler, 0, json.getString("extMessage"));
            if (manager.isDubug) {
                FileUtil.setLogStr("sdkGetDeviceInfo 获取车辆信息失败" + json.getString("extMessage") + BleManager.format.format(new Date()));
            }
        }
    }
}
