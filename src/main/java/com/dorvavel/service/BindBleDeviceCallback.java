/*
 * Handles the server reply to a bind request that pairs a vehicle with a BLE device, and reports
 * the outcome to the manager's bindHandler. On "200" the body is decrypted with the checkCode
 * saved in settings, and the authCode, bindNo, cmd805 and matchCode it carries are stored back
 * into settings. Every outcome, network failure included, ends the same way: the manager
 * disconnects and any queued message with what 0 on handler_binddevice is removed. Unlike the
 * device-bind callback that follows, success here also clears the manager's bindBLEMACAddress.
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

final class BindBleDeviceCallback implements HttpRequestResult {
    private BleManager manager;

    BindBleDeviceCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onFailed(HttpException exception, String msg) {
        if (manager.isDubug) {
            FileUtil.setLogStr("bindBLEDeviceTSP:SDK绑定车辆与设备网络异常" + BleManager.format.format(new Date()));
            LogUtils.i(manager.TAG + ":平台绑定车辆与设备失败：绑定车辆与设备网络异常");
        }
        // Code 2 marks a transport failure, distinct from code 0, which carries the server's own
        // error text.
        manager.sendMsg(manager.bindHandler, 2, "网络异常");
        manager.disconnect();
        // The null check covers a manager whose handler_binddevice is not set; removing what 0
        // keeps a pending message from being delivered after the bind has been reported.
        if (manager.handler_binddevice != null) {
            manager.handler_binddevice.removeMessages(0);
        }
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject json = JSON.parseObject(responseInfo.result);
        if (manager.isDubug) {
            FileUtil.setLogStr("bindBLEDeviceTSP" + json);
        }
        if ("200".equals(json.getString("errorCode"))) {
            // The decryption key is the checkCode read from settings, with an empty-string
            // default. Backslashes are stripped from the decrypted text so escaped quotes become
            // plain quotes before parsing.
            JSONObject jsonObject = JSON.parseObject(AESUtils.appAesDecode(SettingUtils.getParam(manager.context, "checkCode", "").toString(), json.getString("body")).replace("\\", ""));
            if (manager.isDubug) {
                FileUtil.setLogStr("bindBLEDeviceTSP:SDK绑定车辆与设备成功" + jsonObject + BleManager.format.format(new Date()));
                LogUtils.i(manager.TAG + ":平台绑定车辆与设备成功");
            }
            jsonObject.getString("btAddress");
            jsonObject.getString("matchCode");
            // Each value is saved as a String under the same key name it has in the decrypted
            // reply.
            SettingUtils.setParam(manager.context, "authCode", jsonObject.get("authCode"), "String");
            SettingUtils.setParam(manager.context, "bindNo", jsonObject.get("bindNo"), "String");
            SettingUtils.setParam(manager.context, "cmd805", jsonObject.get("cmd805"), "String");
            SettingUtils.setParam(manager.context, "matchCode", jsonObject.get("matchCode"), "String");
            if (manager.isDubug) {
                FileUtil.setLogStr("bindBLEDeviceTSP绑定步骤1*********************************" + jsonObject.getString("btAddress"));
            }
            manager.sendMsg(manager.bindHandler, 1, "绑定车辆与设备成功！");
            // The stored MAC address is cleared only on success; both failure paths leave it in
            // place.
            manager.bindBLEMACAddress = "";
            manager.disconnect();
            if (manager.handler_binddevice != null) {
                manager.handler_binddevice.removeMessages(0);
            }
        } else {
            if (manager.isDubug) {
                FileUtil.setLogStr("bindBLEDeviceTSP:SDK绑定车辆与设备服务器反馈" + json.getString("extMessage") + ":" + BleManager.format.format(new Date()));
                LogUtils.i(manager.TAG + ":平台绑定车辆与设备失败；平台回复失败原因：" + json.getString("extMessage"));
            }
            manager.sendMsg(manager.bindHandler, 0, json.getString("extMessage"));
            manager.disconnect();
            if (manager.handler_binddevice != null) {
                manager.handler_binddevice.removeMessages(0);
            }
        }
    }
}
