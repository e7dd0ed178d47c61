/*
 * Handles the reply to a request that removes a vehicle authorization, and reports to the caller's
 * Handler. The codes are 1 for success, 8 when errorCode is "503" or "504", 0 with extMessage
 * otherwise, and 2 on network failure. The checkCode passed in is the key for the reply body,
 * which is decrypted only on success. With debug on, success also shows a short toast in the
 * manager's context.
 */
package com.dorvavel.service;

import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.Utils.AESUtils;
import com.dorvavel.Utils.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

final class ReleaseAuthCallback implements HttpRequestResult {
    private BleManager manager;
    private final String checkCode;
    private final Handler handler;

    ReleaseAuthCallback(BleManager manager, String checkCode, Handler handler) {
        this.manager = manager;
        this.checkCode = checkCode;
        this.handler = handler;
    }

    @Override
    public final void onFailed(HttpException exception, String msg) {
        if (manager.isDubug) {
            FileUtil.setLogStr("SDKRealseAuthVehicle解除授权车辆网络异常" + BleManager.format.format(new Date()));
        }
        manager.sendMsg(handler, 2, "网络异常");
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject result = JSON.parseObject(responseInfo.result);
        if ("200".equals(result.getString("errorCode"))) {
            JSON.parseObject(AESUtils.appAesDecode(checkCode, result.getString("body")).replace("\\", ""));
            if (manager.isDubug) {
                Toast.makeText(manager.context, "解除授权成功", Toast.LENGTH_SHORT).show();
                FileUtil.setLogStr("SDKRealseAuthVehicle:" + result.toJSONString() + ":" + BleManager.format.format(new Date()));
            }
            manager.sendMsg(handler, 1, "解除授权成功");
            // The early return leaves the extMessage log below to the two failure branches.
            return;
        } else if ("503".equals(result.getString("errorCode")) || "504".equals(result.getString("errorCode"))) {
            manager.sendMsg(handler, 8, "需要重新登陆");
        } else {
            manager.sendMsg(handler, 0, result.getString("extMessage"));
        }
        if (manager.isDubug) {
            FileUtil.setLogStr("SDKRealseAuthVehicle:" + result.getString("extMessage") + ":" + BleManager.format.format(new Date()));
        }
    }
}
