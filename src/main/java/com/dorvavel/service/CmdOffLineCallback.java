/*
 * Stores a server-built offline command on cached vehicle entries. Failure and non-200 replies
 * change nothing and are only logged when debugging. A success decrypts the body with the stored
 * checkCode, copies its cmd805 onto each matching saveDataList entry and saves the whole list
 * again.
 */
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
 * Reply of /bt/permission/genCmd while manage() caches the vehicles for offline use: the vehicle's
 * cmd805 goes on its saveDataList entry, and the list is saved under "saveDataList".
 */
final class CmdOffLineCallback implements HttpRequestResult {
    private final BleManager bleManager;
    private final String vin;
    private final String bindNo;
    private final String authCode;

    /**
     * The vin, bindNo and authCode together pick the cached entries that receive the command; all
     * three must equal the entry's values.
     */
    CmdOffLineCallback(BleManager bleManager, String vin, String bindNo, String authCode) {
        this.bleManager = bleManager;
        this.vin = vin;
        this.bindNo = bindNo;
        this.authCode = authCode;
    }

    @Override
    public void onFailed(HttpException e, String s) {
        // A network failure leaves saveDataList as it was, so an entry keeps any cmd805 it already
        // had.
        if (bleManager.isDubug) {
            FileUtil.setLogStr("cmdOffLine网络异常:" + vin + ";" + BleManager.format.format(new Date()));
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject reply = JSON.parseObject(responseInfo.result);
        if (!"200".equals(reply.getString("errorCode"))) {
            if (bleManager.isDubug) {
                FileUtil.setLogStr("cmdOffLine:" + reply.getString("extMessage") + ";" + BleManager.format.format(new Date()));
            }
            return;
        }
        String checkCode = SettingUtils.getParam(bleManager.context, "checkCode", "").toString();
        // Every backslash is removed from the decrypted text before it is parsed as JSON.
        JSONObject body = JSON.parseObject(AESUtils.appAesDecode(checkCode, reply.getString("body")).replace("\\", ""));
        for (BindVehicleBean item : bleManager.saveDataList) {
            // Every entry matching all three fields is updated, so duplicates all get the same
            // cmd805; vin, bindNo and authCode must be non-null for these equals calls.
            if (vin.equals(item.getVin()) && bindNo.equals(item.getBindNo()) && authCode.equals(item.getAuthCode())) {
                item.setGet805Cmd(body.getString("cmd805"));
            }
        }
        // The list is saved even when no entry matched.
        SettingUtils.setDataList(bleManager.context, "saveDataList", bleManager.saveDataList);
    }
}
