/*
 * Handles the server's reply to an SDK login request and reports the outcome through Android
 * Handler messages. A transport failure posts what=1 to the caller's handler. A reply with
 * errorCode "200" has its body decrypted with the check code and the login details saved to
 * settings. That path also stores the app id and secret key on the manager and then chains
 * straight into SDKGetBindList. Codes "503" and "504" post what=8 to the manager's own handler,
 * and any other code posts what=0 with the server's extMessage.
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

final class LoginCallback implements HttpRequestResult
{
    private BleManager bleManager;
    private final Handler handler;
    private final String checkCode;
    private final String phone;
    private final String hostAddress;
    private final String appId;
    private final String secretKey;

    /**
     * Only stores its arguments; appId and secretKey reach the manager only after a "200" reply,
     * so a failed login leaves the manager's previous values untouched.
     */
    LoginCallback(BleManager manager, String checkCode, String phone, String hostAddress, String appId, String secretKey, Handler handler)
    {
        this.bleManager = manager;
        this.checkCode = checkCode;
        this.phone = phone;
        this.hostAddress = hostAddress;
        this.appId = appId;
        this.secretKey = secretKey;
        this.handler = handler;
    }


    @Override
    public final void onFailed(HttpException e, String s)
    {

        if(this.bleManager.isDubug)
        {
            FileUtil.setLogStr("SdkGetListLogin登录网络异常离线操作" + s + BleManager.format.format(new Date()));
        }
        // Uses what=1 on the handler the caller supplied, so the caller can tell a network failure
        // apart from a server rejection, which uses what=0.
        this.bleManager.sendMsg(this.handler, 1, "登录网络异常");
    }


    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo)
    {
        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
        if(this.bleManager.isDubug)
        {
            FileUtil.setLogStr("SdkGetListLogin--+++++" + jsonObject);
        }

        if("200".equals(jsonObject.getString("errorCode")))
        {
            String body = AESUtils.appAesDecode(this.checkCode, jsonObject.getString("body"));
            // Every backslash is stripped from the decrypted text before it is parsed, so escaped
            // quotes such as \" become plain quotes the JSON parser accepts.
            JSONObject object = JSON.parseObject(body.replace("\\", ""));
            if(this.bleManager.isDubug)
            {
                FileUtil.setLogStr("SdkGetListLogin----" + object.keySet());
            }
            // 将自动登录信息放入到自动登录信息中
            SettingUtils.setParam(this.bleManager.context, "token", object.get("token"), "String");
            SettingUtils.setParam(this.bleManager.context, "phone", this.phone, "String");
            SettingUtils.setParam(this.bleManager.context, "checkCode", this.checkCode, "String");
            SettingUtils.setParam(this.bleManager.context, "hostAddress", this.hostAddress, "String");
            this.bleManager.setAppid(this.appId);
            this.bleManager.setSecretkey(this.secretKey);

            if(this.bleManager.isDubug)
            {
                FileUtil.setLogStr("SdkGetListLogin:SDK登录成功" + ":" + BleManager.format.format(new Date()));
            }

            // The bind-list request reuses the caller's handler, and the return skips the trailing
            // server-reply log, which only non-200 replies write.
            this.bleManager.SDKGetBindList(this.phone, this.hostAddress, this.handler);
            return;
        }
        else if("503".equals(jsonObject.getString("errorCode")) || "504".equals(jsonObject.getString("errorCode")))
        {
            // Posts to the manager's own handler, not the caller's, so a re-login request reaches
            // whoever listens on the manager.
            this.bleManager.sendMsg(this.bleManager.handler, 8, "需要重新登陆");
        }
        else
        {
            this.bleManager.sendMsg(this.handler, 0, jsonObject.getString("extMessage"));
        }
        if(this.bleManager.isDubug)
        {
            FileUtil.setLogStr("SdkGetListLogin:SDK登录服务器反馈" + jsonObject.getString("extMessage") + ":" + BleManager.format.format(new Date()));
        }
    }
}
