/*
 * Handles the server reply to a request that binds a vehicle to a device, and reports the result
 * to the manager's bindHandler with code 1, 0 or 2. On errorCode "200" the body is decrypted with
 * the checkCode kept in settings, and its authCode, bindNo, cmd805 and matchCode values are
 * written to settings as strings. Whatever the outcome, the manager then disconnects and drops any
 * message with what 0 queued on handler_binddevice. When debug is on, the raw reply is logged
 * first, so it is recorded before any later step runs.
 */
package com.dorvavel.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.Utils.AESUtils;
import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.SettingUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;

final class BindDeviceCallback implements HttpRequestResult {
    private BleManager manager;

    BindDeviceCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onFailed(HttpException exception, String msg) {
        if (manager.isDubug) {
            FileUtil.setLogStr("bindDevice:SDK绑定车辆与设备网络异常" + BleManager.format.format(new Date()));
            LogUtils.i(manager.TAG + ":平台绑定车辆与设备失败：绑定车辆与设备网络异常");
        }
        // A network failure reports code 2 with a fixed text; the server's extMessage is used only
        // in the code 0 branch.
        manager.sendMsg(manager.bindHandler, 2, "网络异常");
        manager.disconnect();
        if (manager.handler_binddevice != null) {
            manager.handler_binddevice.removeMessages(0);
        }
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject json = JSON.parseObject(responseInfo.result);
        if (manager.isDubug) {
            FileUtil.setLogStr("bindDevice" + json);
        }
        if ("200".equals(json.getString("errorCode"))) {
            // The body is decrypted only on success; error replies are read from the outer JSON
            // alone.
            JSONObject jsonObject = JSON.parseObject(AESUtils.appAesDecode(SettingUtils.getParam(manager.context, "checkCode", "").toString(), json.getString("body")).replace("\\", ""));
            if (manager.isDubug) {
                FileUtil.setLogStr("bindDevice:SDK绑定车辆与设备成功" + jsonObject + BleManager.format.format(new Date()));
                LogUtils.i(manager.TAG + ":平台绑定车辆与设备成功");
            }
            jsonObject.getString("btAddress");
            jsonObject.getString("matchCode");
            // Settings are written before the success message is sent, so the new values are in
            // place before the caller is told of success.
            SettingUtils.setParam(manager.context, "authCode", jsonObject.get("authCode"), "String");
            SettingUtils.setParam(manager.context, "bindNo", jsonObject.get("bindNo"), "String");
            SettingUtils.setParam(manager.context, "cmd805", jsonObject.get("cmd805"), "String");
            SettingUtils.setParam(manager.context, "matchCode", jsonObject.get("matchCode"), "String");
            if (manager.isDubug) {
                FileUtil.setLogStr("bindDevice绑定步骤1*********************************" + jsonObject.getString("btAddress"));
            }
            manager.sendMsg(manager.bindHandler, 1, "绑定车辆与设备成功！");
            manager.disconnect();
            if (manager.handler_binddevice != null) {
                manager.handler_binddevice.removeMessages(0);
            }
        } else {
            if (manager.isDubug) {
                FileUtil.setLogStr("bindDevice:SDK绑定车辆与设备服务器反馈" + json.getString("extMessage") + ":" + BleManager.format.format(new Date()));
                LogUtils.i(manager.TAG + ":平台绑定车辆与设备失败；平台回复失败原因：" + json.getString("extMessage"));
            }
            manager.sendMsg(manager.bindHandler, 0, json.getString("extMessage"));
            // The same disconnect and message removal follow every outcome, matching the success
            // and network-failure paths.
            manager.disconnect();
            if (manager.handler_binddevice != null) {
                manager.handler_binddevice.removeMessages(0);
            }
        }
    }
}
