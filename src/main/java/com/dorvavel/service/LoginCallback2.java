/*
 * Handles the reply to the SDK login. On success it decrypts the body with the check code passed
 * in and saves the token, phone, check code and host address to settings. It then continues with
 * isBindVin for the same phone, device and address. A network failure switches to offline login
 * through OffLinegetBindList, using the bind list last saved in settings. Server-side refusals map
 * to handler codes 505, 506 or 507, or to 0 for any other code.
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
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;

final class LoginCallback2 implements HttpRequestResult{
    private BleManager bleManager;
    private final String address;
    /**
     * The caller's check code is the AES key for this reply's body. It is saved to settings only
     * on success, and later callbacks such as the 805 and key replies read it from there.
     */
    private final String checkCode;
    private final String phone;
    private final String deviceId;
    /// 异步UI消息交互.
    private final Handler handler;

    LoginCallback2(BleManager bleManager,String checkCode, String phone, String address, String deviceId, Handler handler) {
        this.bleManager=bleManager;
        this.address = address;
        this.checkCode = checkCode;
        this.phone = phone;
        this.deviceId = deviceId;
        this.handler = handler;
    }

    @Override
    public void onFailed(HttpException e, String baseBean) {
        if (bleManager.isDubug) {
            FileUtil.setLogStr("login:平台网络异常，离线SDK登录"+baseBean+bleManager.format.format(new Date()));
            LogUtils.i(bleManager.TAG+";平台网络异常：离线SDK登录开始；"+SettingUtils.getParam(bleManager.context, "bindList", "").toString());
        }
        // The offline path relies only on the bind list string already in settings, not on
        // anything from this failed request.
        bleManager.OffLinegetBindList(deviceId, SettingUtils.getParam(bleManager.context, "bindList", "").toString(), handler);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject js1 = JSON.parseObject(responseInfo.result);
        if("200".equals(js1.getString("errorCode"))){
            String decodeStr = AESUtils.appAesDecode(checkCode,js1.getString("body"));
            decodeStr = decodeStr.replace("\\","");
            JSONObject jsonToken= JSON.parseObject(decodeStr);
            // The token is the token field of the decrypted JSON, stored as a String setting.
            SettingUtils.setParam(bleManager.context, "token",jsonToken.get("token"),"String");
            SettingUtils.setParam(bleManager.context, "phone",phone,"String");
            SettingUtils.setParam(bleManager.context, "checkCode",checkCode,"String");
            SettingUtils.setParam(bleManager.context, "hostAddress",address,"String");
            SettingUtils.setParam(bleManager.context, "checkCode",checkCode,"String");
            if(bleManager.isDubug){
                FileUtil.setLogStr("login:SDK登录成功:"+bleManager.format.format(new Date()));
                LogUtils.i(bleManager.TAG+";SDK登录成功!");
            }
            // All settings are written before isBindVin is called, so anything it reads from them
            // already holds this login's values.
            bleManager.isBindVin(phone, deviceId, address, handler);

        }else{
            if(bleManager.isDubug){
                FileUtil.setLogStr("login:SDK登录服务器反馈"+js1.getString("extMessage")+":"+bleManager.format.format(new Date()));
                LogUtils.i(bleManager.TAG+";SDK登录失败;平台反馈："+js1.getString("extMessage"));
            }
            // Codes 505 to 507 reach the handler under their own numbers so the caller can tell
            // them apart. For example, errorCode "506" sends 506 with extMessage, while "500"
            // would send 0.
            if("505".equals(js1.getString("errorCode"))){
                bleManager.sendMsg(handler, 505, js1.getString("extMessage"));

            }else if("506".equals(js1.getString("errorCode"))){
                bleManager.sendMsg(handler, 506, js1.getString("extMessage"));

            }else if("507".equals(js1.getString("errorCode"))){
                bleManager.sendMsg(handler, 507, js1.getString("extMessage"));
            }else{
                bleManager.sendMsg(handler, 0, js1.getString("extMessage"));
            }
        }
    }
}
