/*
 * Handles each key request reply. A success decrypts the body and advances the manager's shared
 * getKeyCount. The first reply is filed as the current key; the second goes into a backup set
 * whose setting names end in 2. Each success also starts a countdown for the key's use time, which
 * sets isOverdue to false when it ends. A network failure copies the backup set over the current
 * key, both in settings and in the CommandFactoryNew singleton, so commands built later use the
 * same values that were saved.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.Utils.AESUtils;
import com.dorvavel.Utils.CountDownTimerUtils;
import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.SettingUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

final class RequestKeyCallback implements HttpRequestResult{
    /**
     * Left package-visible so KeyExpiryListener can reach the manager's context.
     */
    BleManager bleManager;
    private final Handler handler;

    RequestKeyCallback(BleManager bleManager, Handler handler) {
        this.bleManager = bleManager;
        this.handler = handler;
    }

    @Override
    public void onFailed(HttpException e, String baseBean) {
        // On every failure, the four backup values written by a second successful reply are copied
        // over the current ones, whether or not such a reply ever arrived.
        String keyCount = SettingUtils.getParam(bleManager.context, "keyCount2", "").toString();
        String useTime = SettingUtils.getParam(bleManager.context, "useTime2", "").toString();
        String key = SettingUtils.getParam(bleManager.context, "key2", "").toString();
        String phoneInfoPlace = SettingUtils.getParam(bleManager.context, "phoneIndexNew2", "").toString();

        SettingUtils.setParam(bleManager.context, "keyCount",keyCount,"String");
        SettingUtils.setParam(bleManager.context, "useTime",useTime,"String");
        SettingUtils.setParam(bleManager.context, "key",key,"String");
        SettingUtils.setParam(bleManager.context, "phoneIndexNew",phoneInfoPlace,"String");

        // The singleton receives the same values, so commands built after a failure use the backup
        // key.
        CommandFactoryNew.getInstance().setKeyCount(keyCount);
        CommandFactoryNew.getInstance().setUseTime(useTime);
        CommandFactoryNew.getInstance().setKey(key);
        CommandFactoryNew.getInstance().setPhoneInfo(phoneInfoPlace);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
        if("200".equals(jsonObject.getString("errorCode"))){
            String checkCode= SettingUtils.getParam(bleManager.context, "checkCode", "").toString();
            String Str=jsonObject.getString("body");
            String decodeStr = AESUtils.appAesDecode(checkCode,Str);
            decodeStr = decodeStr.replace("\\","");
            final JSONObject jo= JSON.parseObject(decodeStr);

            // Worked cycle: starting at 0, successive replies are numbered 1, 2 and 3. The next
            // reply sees 3 > 2, resets to 0 and is numbered 1 again. A reply numbered 3 stores no
            // key but still sets keyNumTime and starts the countdown.
            if(bleManager.getKeyCount>2){//钥匙更新次数大于2重置更新次数
                bleManager.getKeyCount=0;
            }
            bleManager.getKeyCount++;
            if(bleManager.isDubug){
                FileUtil.setLogStr("我获取把钥匙requestKey"+bleManager.getKeyCount);
            }
            if(bleManager.getKeyCount==1){
                if(bleManager.isDubug){
                    FileUtil.setLogStr("我获取了一把钥匙requestKey"+bleManager.getKeyCount+"第一把钥匙");
                }
                SettingUtils.setParam(bleManager.context, "keyCount",jo.getString("keyCount"),"String");
                SettingUtils.setParam(bleManager.context, "useTime",jo.getString("useTime"),"String");
                // The stored key is the keyCount text followed by the key text; for example,
                // keyCount "5" and key "AB" give "5AB".
                SettingUtils.setParam(bleManager.context, "key",jo.getString("keyCount")+jo.getString("key"),"String");
                // Only the second character of phoneIndex is used, and it is lowered by one; for
                // example, "03" gives 3 and is stored as "2". A value shorter than two characters,
                // or one whose second character is not a digit, throws.
                SettingUtils.setParam(bleManager.context, "phoneIndexNew",Integer.toString(Integer.parseInt(jo.getString("phoneIndex").substring(1,2))-1),"String");
                // The values are read back from settings after being written, so the singleton
                // holds exactly what was saved.
                CommandFactoryNew.getInstance().setKeyCount(SettingUtils.getParam(bleManager.context, "keyCount", "").toString());
                CommandFactoryNew.getInstance().setUseTime(SettingUtils.getParam(bleManager.context, "useTime", "").toString());
                CommandFactoryNew.getInstance().setKey(SettingUtils.getParam(bleManager.context, "key", "").toString());
                CommandFactoryNew.getInstance().setPhoneInfo(SettingUtils.getParam(bleManager.context, "phoneIndexNew", "").toString());

                // currentTime records when the current key was stored, formatted with the
                // manager's shared formatter.
                SettingUtils.setParam(bleManager.context, "currentTime",bleManager.format.format(System.currentTimeMillis()),"String");
                SettingUtils.setParam(bleManager.context, "isOverdue",true,"Boolean");//设置钥匙更新状态

            }else if(bleManager.getKeyCount==2){
                if(bleManager.isDubug){
                    FileUtil.setLogStr("我获取了一把钥匙requestKey"+bleManager.getKeyCount+"第2把钥匙");
                }
                // The second reply fills only the backup names. The current key, the singleton and
                // isOverdue stay untouched until onFailed copies the backup over.
                SettingUtils.setParam(bleManager.context, "keyCount2",jo.getString("keyCount"),"String");
                SettingUtils.setParam(bleManager.context, "useTime2",jo.getString("useTime"),"String");
                SettingUtils.setParam(bleManager.context, "key2",jo.getString("keyCount")+jo.getString("key"),"String");
                SettingUtils.setParam(bleManager.context, "phoneIndexNew2",Integer.toString(Integer.parseInt(jo.getString("phoneIndex").substring(1,2))-1),"String");
            }
            // For the countdown below, useTime is taken as hours and converted to milliseconds;
            // for example, "24" gives 24*3600*1000 = 86,400,000 ms. The timer is set up on every
            // successful reply, including the backup one.
            SettingUtils.setParam(bleManager.context, "keyNumTime",16,"Integer");
            //使用时长倒计时
            CountDownTimerUtils.getInstance()
                    .setMillisInFuture(Long.parseLong(jo.getString("useTime"))*3600*1000)
                    .setFinishDelegate(new KeyExpiryListener(this))
                    .start();
            if(bleManager.isDubug){
                FileUtil.setLogStr("requestKey获取keyCount:"+jo.toJSONString()+":"+bleManager.format.format(new Date()));
            }
        }else{
            if(bleManager.isDubug){
                FileUtil.setLogStr("requestKey获取keyCount:"+jsonObject.getString("extMessage")+":"+bleManager.format.format(new Date()));
            }
            // A non-200 reply reports code 0 with extMessage and leaves all stored keys unchanged.
            bleManager.sendMsg(handler, 0, jsonObject.getString("extMessage"));
        }
    }
}
