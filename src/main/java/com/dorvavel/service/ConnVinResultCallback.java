/*
 * Handles the bind-list reply when a connection to the vehicle with the given VIN is requested,
 * and on success starts the BLE connection. onSuccess decrypts the list with the saved checkCode.
 * It then finds the first bindDtos entry, and failing that the first grantDtos entry, whose VIN
 * equals vin, and saves that entry's values to settings. For a complete entry it either requests a
 * new key through requestKey when learnStatus is "FAILURE", or marks the write as successful,
 * schedules a key task one second later and connects to the entry's btAddress. isOnLine records
 * whether the platform answered; a network failure falls back to connecting with the address saved
 * earlier.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.Utils.AESUtils;
import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.PublicUtils;
import com.dorvavel.Utils.SettingUtils;
import com.dorvavel.bean.BindVehicleBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;

/**
 * 获取绑定列表后连接车辆的回调
 */
final class ConnVinResultCallback implements HttpRequestResult {
    private final String vin;
    private final android.os.Handler handler;
    /**
     * Package-private so that KeyRequestTask2 can reach BleManager through its owner reference.
     */
    BleManager bleManager;
    /**
     * Address given by the caller; it is used only to build KeyRequestTask3, while connect always
     * uses the matched entry's own btAddress.
     */
    private final String btAddress;

    ConnVinResultCallback(BleManager bleManager, String vin, android.os.Handler handler, String btAddress) {
        this.bleManager = bleManager;
        this.vin = vin;
        this.handler = handler;
        this.btAddress = btAddress;
    }

    @Override
    public final void onFailed(HttpException e, String s) {
        bleManager.sendMsg(handler, 1, "网络异常");
        // isOnLine false marks that the platform could not be reached.
        bleManager.isOnLine = false;
        // Falls back to the btAddress saved in settings by an earlier lookup and connects without
        // fresh platform data.
        String str = SettingUtils.getParam(bleManager.context, "btAddress", "String").toString();
        bleManager.connect(str);
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
        // Saved before the errorCode check, so failed replies are stored as well.
        SettingUtils.setParam(bleManager.context, "bindListJsonStr", jsonObject.toJSONString(), "String");
        if ("200".equals(jsonObject.getString("errorCode"))) {
            // Any 200 reply marks the platform as online, even when the VIN is not found
            // afterwards.
            bleManager.isOnLine = true;
            String checkCode = SettingUtils.getParam(bleManager.context, "checkCode", "").toString();
            // Decrypted with the saved checkCode, and every backslash is stripped before parsing.
            JSONObject jsonArrayBind = JSON.parseObject(AESUtils.appAesDecode(checkCode, jsonObject.getString("body")).replace("\\", ""));
            if (bleManager.isDubug) {
                FileUtil.setLogStr("getBindList:" + jsonArrayBind.toJSONString() + ":" + bleManager.format.format(new Date()));
                LogUtils.i(bleManager.TAG + ";获取列表信息，开始连接请求：" + jsonArrayBind.toJSONString());
            }
            SettingUtils.setParam(bleManager.context, "bindList", jsonArrayBind.toString(), "String");

            if (jsonArrayBind.getJSONArray("bindDtos") != null || jsonArrayBind.getJSONArray("grantDtos") != null) {
                //获取绑定的jsonArray

                JSONArray jsonArrayBind1 = jsonArrayBind.getJSONArray("bindDtos") != null ? jsonArrayBind.getJSONArray("bindDtos") : new JSONArray();
                // Each missing list becomes an empty one; getJSONArray is called twice per key,
                // once for the null test and once for the value.
                JSONArray jsonArrayAuth = jsonArrayBind.getJSONArray("grantDtos") != null ? jsonArrayBind.getJSONArray("grantDtos") : new JSONArray();

                if ((jsonArrayBind1.size() > 0) || (jsonArrayAuth.size() > 0)) {
                    for (int i = 0; i < jsonArrayBind1.size(); i++) {
                        BindVehicleBean bindVehicle = JSON.parseObject(jsonArrayBind1.getString(i), BindVehicleBean.class);

                        // The first entry with this VIN wins, and bind entries are checked before
                        // any grant entry.
                        if (bindVehicle.getVin().equals(vin)) {

                            // Written before the data check, so these values are saved even when
                            // code 4 follows.
                            SettingUtils.setParam(bleManager.context, "bindNo", bindVehicle.getBindNo(), "String");
                            SettingUtils.setParam(bleManager.context, "authCode", bindVehicle.getAuthCode(), "String");
                            SettingUtils.setParam(bleManager.context, "matchCode", bindVehicle.getMatchCode(), "String");
                            SettingUtils.setParam(bleManager.context, "btAddress", bindVehicle.getBtAddress(), "String");


                            // A single empty field among matchCode, btAddress and sn is enough to
                            // stop here with code 4, and no connection is attempted.
                            if (bindVehicle.getMatchCode().equals("") || bindVehicle.getBtAddress().equals("") || bindVehicle.getSn().equals("")) {
                                bleManager.sendMsg(handler, 4, "SDK登录成功车辆已绑定,但平台蓝牙数据异常");

                                if (bleManager.isDubug) {
                                    FileUtil.setLogStr("isConnVin:SDK登录成功车辆已绑定,但平台蓝牙数据异常:" + bleManager.format.format(new Date()));
                                    LogUtils.i(bleManager.TAG + ";SDK登录成功车辆已绑定,但平台蓝牙数据异常");
                                }
                                return;
                            } else {

                                // matchCode is parsed as a decimal int ("0012" becomes 12) before
                                // getHexPassCode, and a non-numeric value throws
                                // NumberFormatException. The pass code, sn and get807Randomstr(2)
                                // are concatenated into the text saved as "807content" and set on
                                // ssCMD0807.
                                SettingUtils.setParam(bleManager.context, "807content", PublicUtils.getHexPassCode(Integer.parseInt(bindVehicle.getMatchCode())).concat(bindVehicle.getSn()).concat(PublicUtils.get807Randomstr(2)), "String");
                                bleManager.ssCMD0807 = PublicUtils.getHexPassCode(Integer.parseInt(bindVehicle.getMatchCode())).concat(bindVehicle.getSn()).concat(PublicUtils.get807Randomstr(2));
                                if (bleManager.isDubug)
                                    FileUtil.setLogStr("isConnVin:车辆已绑定或授权;learn:" + bindVehicle.getLearnStatus() + ":" + bleManager.format.format(new Date()));

                                // With learnStatus "FAILURE" the write is recorded as failed and a
                                // new key is requested for this bindNo, authCode and btAddress
                                // instead of connecting.
                                if (bindVehicle.getLearnStatus().equals("FAILURE")) {
                                    SettingUtils.setParam(bleManager.context, "isSucessWriteInfo", "failed", "String");
                                    SettingUtils.setParam(bleManager.context, "wirtePhoneInfo", "failed", "String");
                                    bleManager.requestKey(bindVehicle.getBindNo(), bindVehicle.getAuthCode(), bindVehicle.getBtAddress(), handler);
                                } else {
                                    // Any other learnStatus, including any value besides
                                    // "FAILURE", counts as success.
                                    SettingUtils.setParam(bleManager.context, "isSucessWriteInfo", "success", "String");
                                    // new Handler() uses the calling thread's Looper, so that
                                    // thread must have one; KeyRequestTask2 runs there 1000 ms
                                    // later, after connect has already been called.
                                    Handler mHandler = new android.os.Handler();
                                    mHandler.postDelayed(new KeyRequestTask2(this, handler), 1000);
                                    //回调连接车辆
                                    bleManager.connect(bindVehicle.getBtAddress());

                                }
                                // Both learnStatus branches return here, skipping the resets at
                                // the end.
                                return;
                            }
                        }
                    }
                    // Grant entries are searched only when no bind entry matched.
                    for (int i = 0; i < jsonArrayAuth.size(); i++) {
                        BindVehicleBean bindVehicle = JSON.parseObject(jsonArrayAuth.getString(i), BindVehicleBean.class);
                        if (bindVehicle.getVin().equals(vin)) {

                            SettingUtils.setParam(bleManager.context, "bindNo", bindVehicle.getBindNo(), "String");
                            SettingUtils.setParam(bleManager.context, "authCode", bindVehicle.getAuthCode(), "String");
                            SettingUtils.setParam(bleManager.context, "matchCode", bindVehicle.getMatchCode(), "String");
                            SettingUtils.setParam(bleManager.context, "btAddress", bindVehicle.getBtAddress(), "String");


                            // Same completeness check as for bind entries: any empty field gives
                            // code 4.
                            if (bindVehicle.getMatchCode().equals("") || bindVehicle.getBtAddress().equals("") || bindVehicle.getSn().equals("")) {
                                bleManager.sendMsg(handler, 4, "SDK登录成功车辆已绑定,但平台蓝牙数据异常");

                                if (bleManager.isDubug) {
                                    FileUtil.setLogStr("isConnVin:SDK登录成功车辆已绑定,但平台蓝牙数据异常:" + bleManager.format.format(new Date()));
                                    LogUtils.i(bleManager.TAG + ";SDK登录成功车辆已绑定,但平台蓝牙数据异常");
                                }
                                return;
                            } else {

                                SettingUtils.setParam(bleManager.context, "807content", PublicUtils.getHexPassCode(Integer.parseInt(bindVehicle.getMatchCode())).concat(bindVehicle.getSn()).concat(PublicUtils.get807Randomstr(2)), "String");
                                bleManager.ssCMD0807 = PublicUtils.getHexPassCode(Integer.parseInt(bindVehicle.getMatchCode())).concat(bindVehicle.getSn()).concat(PublicUtils.get807Randomstr(2));
                                if (bleManager.isDubug)
                                    FileUtil.setLogStr("isConnVin:车辆已绑定或授权;learn:" + bindVehicle.getLearnStatus() + ":" + bleManager.format.format(new Date()));

                                if (bindVehicle.getLearnStatus().equals("FAILURE")) {
                                    SettingUtils.setParam(bleManager.context, "isSucessWriteInfo", "failed", "String");
                                    SettingUtils.setParam(bleManager.context, "wirtePhoneInfo", "failed", "String");
                                    bleManager.requestKey(bindVehicle.getBindNo(), bindVehicle.getAuthCode(), bindVehicle.getBtAddress(), handler);
                                } else {
                                    // For grant entries KeyRequestTask3 is scheduled instead, with
                                    // the constructor's btAddress; here the success flag is
                                    // written after posting.
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(new KeyRequestTask3(this, btAddress, handler), 1000);
                                    SettingUtils.setParam(bleManager.context, "isSucessWriteInfo", "success", "String");
                                    //回调连接车辆
                                    bleManager.connect(bindVehicle.getBtAddress());

                                }
                                return;
                            }
                        }
                    }


                    // Reached only when neither list contains this VIN.
                    if (bleManager.isDubug)
                        FileUtil.setLogStr("login:SDK:车辆未绑定或授权:" + bleManager.format.format(new Date()));
                } else {
                    if (bleManager.isDubug)
                        FileUtil.setLogStr("login:SDK:车辆未绑定:" + bleManager.format.format(new Date()));
                }
                // No match, or both lists empty: code 4 and no connection attempt.
                bleManager.sendMsg(handler, 4, "请求连接车辆未绑定");
            }
            // Runs only for a 200 reply without a match or without either list key; matched
            // entries return earlier and keep their write status. With neither key present, no
            // code is sent.
            SettingUtils.setParam(bleManager.context, "isSucessWriteInfo", "", "String");
            bleManager.lastWrite805 = "";
            return;
        } else {
            // 503 or 504 asks the caller to log in again with code 8; any other error forwards
            // extMessage with code 0. Both branches set isOnLine true, since the platform did
            // answer.
            if ("503".equals(jsonObject.getString("errorCode")) || "504".equals(jsonObject.getString("errorCode"))) {
                //回调需要重新登陆
                bleManager.sendMsg(handler, 8, "需要重新登陆");

                if (bleManager.isDubug)
                    FileUtil.setLogStr("getBindList:" + jsonObject.getString("extMessage") + ":" + bleManager.format.format(new Date()));
                bleManager.isOnLine = true;
            } else {
                bleManager.sendMsg(handler, 0, jsonObject.getString("extMessage"));
                if (bleManager.isDubug)
                    FileUtil.setLogStr("getBindList:" + jsonObject.getString("extMessage") + ":" + bleManager.format.format(new Date()));
                bleManager.isOnLine = true;
            }
        }
    }
}
