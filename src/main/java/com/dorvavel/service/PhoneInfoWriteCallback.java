/*
 * Reports the result of writing phone info back to the server to the BleManager's own handler. It
 * sends message 8 with "SUCCESS" when errorCode is "200", and otherwise sends 7 with "FAILED". In
 * debug mode each outcome is also logged and shown as a short toast, using the server's extMessage
 * for a rejected write.
 */
package com.dorvavel.service;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.Utils.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

final class PhoneInfoWriteCallback implements HttpRequestResult{
    private BleManager bleManager;

    PhoneInfoWriteCallback(BleManager bleManager){
        this.bleManager=bleManager;
    }
    /**
     * A network failure logs and toasts in debug mode, then sends 7 so the caller learns the
     * write failed.
     */
    @Override
    public void onFailed(HttpException e, String baseBean) {
        if(bleManager.isDubug){
            FileUtil.setLogStr("网络异常，请重试"+bleManager.format.format(System.currentTimeMillis()));
            Toast.makeText(bleManager.context,"网络异常，请重试",Toast.LENGTH_SHORT).show();
        }
        bleManager.sendMsg(bleManager.handler, 7, "FAILED");
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
        // Only the string "200" counts as success. A missing errorCode gives null, which fails the
        // comparison and takes the failure branch.
        if("200".equals(jsonObject.getString("errorCode"))){
            if(bleManager.isDubug){
                FileUtil.setLogStr("callWriteTSP:回写phoneInfo成功！:"+bleManager.format.format(new Date()));
                Toast.makeText(bleManager.context,"回写phoneInfo成功！",Toast.LENGTH_SHORT).show();
            }
            // Results go to bleManager.handler rather than a handler passed in, so they reach
            // whichever handler the manager holds at that moment.
            bleManager.sendMsg(bleManager.handler, 8, "SUCCESS");
        }else{
            if(bleManager.isDubug){
                FileUtil.setLogStr("callWriteTSP:"+jsonObject.getString("extMessage")+":"+bleManager.format.format(new Date()));
                Toast.makeText(bleManager.context,jsonObject.getString("extMessage"),Toast.LENGTH_SHORT).show();
            }
            bleManager.sendMsg(bleManager.handler, 7, "FAILED");
        }
    }
}
