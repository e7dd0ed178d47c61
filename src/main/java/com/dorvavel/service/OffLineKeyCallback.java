package com.dorvavel.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.Utils.AESUtils;
import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.SettingUtils;
import com.dorvavel.bean.BindVehicleBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

/**
 * Reply of /bt/key/genKey while manage() caches the vehicles for offline use: the backup key of
 * that vehicle (keyCount2, key2, getKeyTime2 = useTime, phoneIndex2 = the phone's slot index) goes
 * on its saveDataList entry, and the list is saved under "saveDataList" for an offline
 * vehicle switch (VehicleSwitchCallback.onFailed).
 */
final class OffLineKeyCallback implements HttpRequestResult {
    private final BleManager bleManager;
    private final String vin;

    OffLineKeyCallback(BleManager bleManager, String vin) {
        this.bleManager = bleManager;
        this.vin = vin;
    }

    @Override
    public void onFailed(HttpException e, String s) {
        if (bleManager.isDubug) {
            FileUtil.setLogStr("SDKOFFLinerequestKey网络异常:" + vin + ";" + BleManager.format.format(new Date()));
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject reply = JSON.parseObject(responseInfo.result);
        if (!"200".equals(reply.getString("errorCode"))) {
            if (bleManager.isDubug) {
                FileUtil.setLogStr("SDKOFFLinerequestKey:" + reply.getString("extMessage") + ";" + BleManager.format.format(new Date()));
            }
            return;
        }
        String checkCode = SettingUtils.getParam(bleManager.context, "checkCode", "").toString();
        JSONObject obj = JSON.parseObject(AESUtils.appAesDecode(checkCode, reply.getString("body")).replace("\\", ""));
        for (BindVehicleBean item : bleManager.saveDataList) {
            if (vin.equals(item.getVin())) {
                item.setKeyCount2(obj.getString("keyCount"));
                item.setKey2(obj.getString("key"));
                item.setGetKeyTime2(obj.getString("useTime"));
                item.setPhoneIndex2(Integer.toString(Integer.parseInt(obj.getString("phoneIndex").substring(1, 2)) - 1));
            }
        }
        SettingUtils.setDataList(bleManager.context, "saveDataList", bleManager.saveDataList);
    }
}
