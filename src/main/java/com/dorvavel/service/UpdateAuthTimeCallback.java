/*
 * Turns the reply into exactly one message on the handler given at construction. The errorCode is
 * checked in a fixed order: 200 first, then 503 or 504, and anything else falls through to the
 * server's own text. When debugging, the extMessage is logged after the message is sent, whatever
 * the outcome.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.Utils.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

/**
 * Reply of /bt/permission/updateGrant (new start/end time of a grant): what 1 on success, 8 when
 * the login must be renewed (503/504), 0 with the server's extMessage, 2 on a network error.
 */
final class UpdateAuthTimeCallback implements HttpRequestResult {
    private final BleManager manager;
    private final String checkCode;
    private final Handler handler;

    UpdateAuthTimeCallback(BleManager manager, String checkCode, Handler handler) {
        this.manager = manager;
        this.checkCode = checkCode;
        this.handler = handler;
    }

    @Override
    public void onFailed(HttpException e, String s) {
        if (manager.isDubug) {
            FileUtil.setLogStr("updataAuthTime网络异常" + BleManager.format.format(new Date()));
        }
        manager.sendMsg(handler, 2, "网络异常");
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject result = JSON.parseObject(responseInfo.result);
        if ("200".equals(result.getString("errorCode"))) {
            manager.sendMsg(handler, 1, "更新授权车辆时间成功");
        } else if ("503".equals(result.getString("errorCode")) || "504".equals(result.getString("errorCode"))) {
            manager.sendMsg(handler, 8, "需要重新登陆");
        } else {
            // The server's extMessage is passed on as it is, so the caller shows the server's
            // wording.
            manager.sendMsg(handler, 0, result.getString("extMessage"));
        }
        if (manager.isDubug) {
            FileUtil.setLogStr("updataAuthTime:" + result.getString("extMessage") + ":" + BleManager.format.format(new Date()));
        }
    }
}
