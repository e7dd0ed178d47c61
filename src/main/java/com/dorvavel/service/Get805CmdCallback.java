/*
 * Handles the reply to the request for the 805 command. On success it decrypts the body with the
 * stored check code and keeps the command in the BleManager and in settings. It then connects to
 * the device and schedules RequestKeyTask one second later. On a network failure, the manager's
 * type decides the path: type 2 reports to the handler, and type 1 falls back to commands kept in
 * saveDataList before connecting.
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

final class Get805CmdCallback implements HttpRequestResult{
    ///蓝牙管理实例
    BleManager bleManager;
    /// 设备地址.
    private final String address;
    /// 异步UI交互.
    private final Handler handler;

    Get805CmdCallback(BleManager bleManager, String address, Handler handler) {
        this.bleManager = bleManager;
        this.address = address;
        this.handler = handler;
    }

    @Override
    public void onFailed(HttpException e, String baseBean) {
        // Type 2 only reports a network error as code 2; a type other than 1 or 2 leaves the
        // failure unhandled.
        if(bleManager.type==2){
            bleManager.sendMsg(handler, 2, "网络异常");
        } else if (bleManager.type == 1) {
            for (int i = 0; i < bleManager.saveDataList.size(); i++) {
                // Every saved entry whose VIN equals the stored btAddress setting triggers a
                // connect. That entry's saved command replaces ssCMD0805 only when its learn
                // status is FAILURE; otherwise ssCMD0805 keeps whatever value it already held.
                String vin = SettingUtils.getParam(bleManager.context, "btAddress", "String").toString();
                if (vin.equals(bleManager.saveDataList.get(i).getVin())) {
                    if (bleManager.saveDataList.get(i).getLearnStatus().equals("FAILURE")) {
                        bleManager.ssCMD0805 = bleManager.saveDataList.get(i).getGet805Cmd();
                        if (bleManager.isDubug) {
                            FileUtil.setLogStr("get0805CMD01::"+bleManager.ssCMD0805+bleManager.format.format(System.currentTimeMillis()));
                        }
                    }
                    bleManager.connect(address);
                }
            }
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject jsonObject2 = JSON.parseObject(responseInfo.result);
        if ("200".equals(jsonObject2.getString("errorCode"))) {//数据请求成功
            String checkCode = SettingUtils.getParam(bleManager.context, "checkCode", "").toString();
            String Str = jsonObject2.getString("body");
            String decodeStr = AESUtils.appAesDecode(checkCode, Str);
            // Every backslash is removed from the decrypted text before it is parsed as JSON.
            decodeStr = decodeStr.replace("\\", "");
            JSONObject jObject = JSONObject.parseObject(decodeStr);
            // A body without cmd805 makes get return null, and toString then throws, so nothing
            // after this line runs.
            bleManager.ssCMD0805 = jObject.get("cmd805").toString();
            if (bleManager.isDubug) {
                FileUtil.setLogStr("get0805CMD00::"+bleManager.ssCMD0805+bleManager.format.format(System.currentTimeMillis()));
                LogUtils.i(bleManager.TAG+";开始连接请求，获取805："+bleManager.ssCMD0805+";连接设备："+address);
            }
            // The command is also written to settings so it outlives this callback object.
            SettingUtils.setParam(bleManager.context, "ssCMD0805",bleManager.ssCMD0805,"String");
            // connect is started before the key requests, which RequestKeyTask sends only after
            // the delay set below.
            bleManager.connect(address);
            //延时1s发钥匙更新请求
            Handler Timehandler = new Handler();
            // new Handler() binds to the looper of the thread delivering this callback, so
            // RequestKeyTask runs on that thread one second after connect was started.
            Timehandler.postDelayed(new RequestKeyTask(this, handler), 1000);
            if (bleManager.isDubug) {
                FileUtil.setLogStr("get0805CMD:"+jObject.toJSONString()+":"+bleManager.format.format(new Date()));
            }
        } else{
            if(bleManager.isDubug){
                FileUtil.setLogStr("get0805CMD:"+jsonObject2.getString("extMessage")+":"+bleManager.format.format(new Date()));
            }
            // Any errorCode other than "200" reaches the handler as code 0 together with the
            // server's extMessage text.
            bleManager.sendMsg(handler, 0, jsonObject2.getString("extMessage"));
        }
    }
}
