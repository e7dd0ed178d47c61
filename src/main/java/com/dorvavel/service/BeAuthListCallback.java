/*
 * Receives the reply of the granted-vehicles query and passes one message per reply to the
 * caller's Handler through BleManager.sendMsg. onSuccess reads errorCode, and only on "200"
 * decrypts the body with the checkCode stored in settings.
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

/**
 * Reply of /bt/permission/queryByGrantList (the vehicles granted to this phone): what 1 with the
 * decrypted reply body as JSON text, 8 when the login must be renewed (503/504), 0 with the
 * server's extMessage, 2 on a network error.
 */
final class BeAuthListCallback implements HttpRequestResult {
    private final BleManager bleManager;
    private final Handler handler;

    BeAuthListCallback(BleManager bleManager, Handler handler) {
        this.bleManager = bleManager;
        this.handler = handler;
    }

    @Override
    public void onFailed(HttpException e, String s) {
        if (bleManager.isDubug) {
            FileUtil.setLogStr("SDKGetBeAuthList网络异常" + BleManager.format.format(new Date()));
        }
        bleManager.sendMsg(handler, 2, "网络异常");
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject reply = JSON.parseObject(responseInfo.result);
        // errorCode is compared as text. A missing code gives null, matches neither branch and
        // ends in the extMessage case.
        if ("200".equals(reply.getString("errorCode"))) {
            String checkCode = SettingUtils.getParam(bleManager.context, "checkCode", "").toString();
            // Backslashes are removed before parsing, so escaped quotes in the decrypted text
            // become plain JSON quotes. The body is then serialized again before it is handed to
            // the Handler.
            JSONObject body = JSON.parseObject(AESUtils.appAesDecode(checkCode, reply.getString("body")).replace("\\", ""));
            bleManager.sendMsg(handler, 1, body.toJSONString());
        } else if ("503".equals(reply.getString("errorCode")) || "504".equals(reply.getString("errorCode"))) {
            bleManager.sendMsg(handler, 8, "需要重新登陆");
        } else {
            bleManager.sendMsg(handler, 0, reply.getString("extMessage"));
        }
    }
}
