/*
 * Handles the platform's reply to a bind-list request and reports, through bleManager.sendMsg,
 * whether the vehicle with the given VIN is bound and usable over BLE. onSuccess saves the raw
 * reply and AES-decodes its body with the saved checkCode. It then searches bindDtos and, only if
 * nothing matched there, grantDtos for the first entry whose VIN equals vin. A match writes
 * bindNo, authCode, matchCode and btAddress to settings and picks result code 3, 4 or 8 from which
 * of matchCode, sn and btAddress are empty; no match sends code 4. This callback writes its
 * results to shared state on the BleManager instance: isCanBindBLE, ssCMD0807 and lastWrite805.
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
 * 登录回调
 */
final class BindListCallback2 implements HttpRequestResult {
    /**
     * Supplies the Android context, debug flag, log tag and date format, and receives the flags
     * and command string this callback sets.
     */
    private BleManager bleManager;
    /**
     * VIN compared with each list entry's VIN; only an exact, case-sensitive String.equals match
     * counts.
     */
    private final String vin;
    /**
     * Only passed on to sendMsg, so every result code reaches the caller's handler.
     */
    private final Handler handler;

    BindListCallback2(BleManager bleManager, String vin, Handler handler) {
        this.bleManager = bleManager;
        this.vin = vin;
        this.handler = handler;
    }

    @Override
    public final void onFailed(HttpException e, String s) {
        // A network failure sends code 1 and changes no settings or BleManager flags, so values
        // from an earlier lookup stay in place.
        bleManager.sendMsg(handler, 1, "网络异常");
        LogUtils.i(bleManager.TAG + ";平台网络异常");

    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {


        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
        // The raw reply is saved under "bindListJsonStr" before errorCode is checked, so failed
        // replies are stored too.
        SettingUtils.setParam(bleManager.context, "bindListJsonStr", jsonObject.toJSONString(), "String");
        // Only the exact string "200" counts as success; any other code, or a missing errorCode,
        // goes to the else branch, which forwards extMessage with code 0.
        if ("200".equals(jsonObject.getString("errorCode"))) {
            String checkCode = SettingUtils.getParam(bleManager.context, "checkCode", "").toString();
            // The body is decrypted with the checkCode saved in settings, then every backslash is
            // removed before parsing, so escaped quotes in the decrypted text become plain quotes.
            JSONObject jsonArrayBind = JSON.parseObject(AESUtils.appAesDecode(checkCode, jsonObject.getString("body")).replace("\\", ""));
            if (bleManager.isDubug)
                FileUtil.setLogStr("getBindList:" + jsonArrayBind.toJSONString() + "-json_body-" + jsonArrayBind + ":" + bleManager.format.format(new Date()));
            // The decoded object, not the raw reply, is what gets saved under "bindList".
            SettingUtils.setParam(bleManager.context, "bindList", jsonArrayBind.toString(), "String");
            // Entered when either key is present; if both are missing, no result code is sent and
            // only the resets at the end run.
            if (jsonArrayBind.getJSONArray("bindDtos") != null || jsonArrayBind.getJSONArray("grantDtos") != null) {
                //获取绑定的jsonArray

                JSONArray jsonArrayBind1 = jsonArrayBind.getJSONArray("bindDtos");
                JSONArray jsonArrayAuth = jsonArrayBind.getJSONArray("grantDtos");
                // A missing list is replaced by an empty one, so the size checks and loops below
                // also work when only one of the two keys is present.
                if (jsonArrayBind1 == null) jsonArrayBind1 = new JSONArray();
                if (jsonArrayAuth == null) jsonArrayAuth = new JSONArray();
                // With both lists empty the loops are skipped and the else branch only logs before
                // code 4 is sent.
                if ((jsonArrayBind1.size() > 0) || (jsonArrayAuth.size() > 0)) {
                    for (int i = 0; i < jsonArrayBind1.size(); i++) {
                        // Each element is re-serialized by getString and parsed into a
                        // BindVehicleBean.
                        BindVehicleBean bindVehicle = JSON.parseObject(jsonArrayBind1.getString(i), BindVehicleBean.class);
                        //以VIN判断
                        if (bindVehicle.getVin().equals(vin)) {

                            // Cleared on any VIN match; only the all-empty case below sets it back
                            // to true.
                            bleManager.isCanBindBLE = false;

                            // These four values are written before the BLE data is checked, so
                            // they are saved even when the result is code 4 or 8.
                            SettingUtils.setParam(bleManager.context, "bindNo", bindVehicle.getBindNo(), "String");
                            SettingUtils.setParam(bleManager.context, "authCode", bindVehicle.getAuthCode(), "String");
                            SettingUtils.setParam(bleManager.context, "matchCode", bindVehicle.getMatchCode(), "String");
                            SettingUtils.setParam(bleManager.context, "btAddress", bindVehicle.getBtAddress(), "String");


                            // matchCode, sn and btAddress all empty means no BLE module data for
                            // this vehicle: code 4 is sent and BLE binding is allowed.
                            if (bindVehicle.getMatchCode().equals("") && bindVehicle.getSn().equals("") && bindVehicle.getBtAddress().equals("")) {
                                //回调车辆未绑定
                                bleManager.sendMsg(handler, 4, "SDK登录失败车辆未绑定");

                                //可以绑定蓝牙
                                bleManager.isCanBindBLE = true;

                                if (bleManager.isDubug) {
                                    FileUtil.setLogStr("getBindList:无对应BLE模块数据:" + bleManager.format.format(new Date()));
                                    LogUtils.i(bleManager.TAG + ";SDK登录成功车辆BLE未绑定");
                                }

                                return;
                            } else {
                                // All three fields filled gives code 3; a mix of empty and filled
                                // fields falls to the code 8 branch.
                                if (!bindVehicle.getMatchCode().equals("") && !bindVehicle.getSn().equals("") && !bindVehicle.getBtAddress().equals("")) {
                                    // matchCode is parsed as a decimal int, so "0012" becomes 12
                                    // before getHexPassCode; a non-numeric or out-of-range value
                                    // throws NumberFormatException out of onSuccess.
                                    String lo = PublicUtils.getHexPassCode(Integer.parseInt(bindVehicle.getMatchCode()));
                                    // The command text is the pass code, then sn, then the output
                                    // of get807Randomstr(2); it is saved under "807content" and
                                    // also assigned to ssCMD0807.
                                    SettingUtils.setParam(bleManager.context, "807content", lo.concat(bindVehicle.getSn()).concat(PublicUtils.get807Randomstr(2)), "String");
                                    bleManager.ssCMD0807 = lo.concat(bindVehicle.getSn()).concat(PublicUtils.get807Randomstr(2));
                                    if (bleManager.isDubug) {
                                        FileUtil.setLogStr("getBindList:车辆已绑定或授权:" + bleManager.format.format(new Date()));
                                        LogUtils.i(bleManager.TAG + ";车辆BLE已绑定或授权");
                                    }
                                    //回调连接车辆
                                    bleManager.sendMsg(handler, 3, "SDK登录成功车辆BLE已绑定");

                                    // Returning here skips the grant list and the resets at the
                                    // end.
                                    return;
                                } else {
                                    // matchCode, sn and btAddress are only partly filled: code 8
                                    // is sent and isCanBindBLE stays false.
                                    bleManager.sendMsg(handler, 8, "SDK登录成功车辆已绑定,但平台蓝牙数据异常");

                                    if (bleManager.isDubug) {
                                        FileUtil.setLogStr("getBindList:SDK登录成功车辆已绑定,但平台蓝牙数据异常:" + bleManager.format.format(new Date()));
                                        LogUtils.i(bleManager.TAG + ";SDK登录成功车辆已绑定,但平台蓝牙数据异常");
                                    }
                                    return;
                                }

                            }
                        }
                    }
                    // Searched only when no bind entry matched, because every bind-list match
                    // returns, so a VIN present in both lists is always handled from bindDtos.
                    for (int i = 0; i < jsonArrayAuth.size(); i++) {
                        BindVehicleBean bindVehicle = JSON.parseObject(jsonArrayAuth.getString(i), BindVehicleBean.class);
                        // Debug log of each grant entry's VIN next to the target VIN.
                        if (bleManager.isDubug)
                            FileUtil.setLogStr("getBindList:i:" + i + "----jsonAuthArray" + "bindVehicle.getVin():" + bindVehicle.getVin() + "-vin-" + vin + ":" + bleManager.format.format(new Date()));
                        //以VIN判断
                        if (bindVehicle.getVin().equals(vin)) {

                            // A grant-list match gets the same handling as a bind-list match.
                            bleManager.isCanBindBLE = false;
                            SettingUtils.setParam(bleManager.context, "bindNo", bindVehicle.getBindNo(), "String");
                            SettingUtils.setParam(bleManager.context, "authCode", bindVehicle.getAuthCode(), "String");
                            SettingUtils.setParam(bleManager.context, "matchCode", bindVehicle.getMatchCode(), "String");
                            SettingUtils.setParam(bleManager.context, "btAddress", bindVehicle.getBtAddress(), "String");


                            if (bindVehicle.getMatchCode().equals("") && bindVehicle.getSn().equals("") && bindVehicle.getBtAddress().equals("")) {
                                //回调车辆未绑定
                                bleManager.sendMsg(handler, 4, "SDK登录失败车辆未绑定");

                                //可以绑定蓝牙
                                bleManager.isCanBindBLE = true;

                                if (bleManager.isDubug) {
                                    FileUtil.setLogStr("getBindList:无对应BLE模块数据:" + bleManager.format.format(new Date()));
                                    LogUtils.i(bleManager.TAG + ";SDK登录成功车辆BLE未绑定");
                                }

                                return;
                            } else {

                                if (!bindVehicle.getMatchCode().equals("") && !bindVehicle.getSn().equals("") && !bindVehicle.getBtAddress().equals("")) {
                                    String lo = PublicUtils.getHexPassCode(Integer.parseInt(bindVehicle.getMatchCode()));
                                    SettingUtils.setParam(bleManager.context, "807content", lo.concat(bindVehicle.getSn()).concat(PublicUtils.get807Randomstr(2)), "String");
                                    bleManager.ssCMD0807 = lo.concat(bindVehicle.getSn()).concat(PublicUtils.get807Randomstr(2));
                                    if (bleManager.isDubug) {
                                        FileUtil.setLogStr("getBindList:车辆已绑定或授权:" + bleManager.format.format(new Date()));
                                        LogUtils.i(bleManager.TAG + ";车辆BLE已绑定或授权");
                                    }
                                    //回调连接车辆
                                    bleManager.sendMsg(handler, 3, "SDK登录成功车辆BLE已绑定");

                                    return;
                                } else {
                                    bleManager.sendMsg(handler, 8, "SDK登录成功车辆已绑定,但平台蓝牙数据异常");

                                    if (bleManager.isDubug) {
                                        FileUtil.setLogStr("getBindList:SDK登录成功车辆已绑定,但平台蓝牙数据异常:" + bleManager.format.format(new Date()));
                                        LogUtils.i(bleManager.TAG + ";SDK登录成功车辆已绑定,但平台蓝牙数据异常");
                                    }
                                    return;
                                }

                            }
                        }
                    }

                    // Reached only when neither list held a matching VIN.
                    if (bleManager.isDubug)
                        FileUtil.setLogStr("login:SDK:车辆未绑定或授权:" + bleManager.format.format(new Date()));
                } else {
                    // Both lists were present but empty.
                    if (bleManager.isDubug) {
                        FileUtil.setLogStr("login:SDK:车辆未绑定:" + bleManager.format.format(new Date()));
                        LogUtils.i(bleManager.TAG + ";车辆未绑定");
                    }
                }
                //回调车辆未绑定
                bleManager.sendMsg(handler, 4, "SDK登录失败车辆未绑定");

                // No match in either list, or both lists empty: after code 4 is sent, BLE binding
                // is allowed.
                bleManager.isCanBindBLE = true;
            }
            // Reached only on a 200 reply with no VIN match or with neither list key present; the
            // write-status setting and lastWrite805 are cleared here, while matched cases return
            // earlier and keep them.
            SettingUtils.setParam(bleManager.context, "isSucessWriteInfo", "", "String");
            bleManager.lastWrite805 = "";
            return;
        } else {
            if (bleManager.isDubug)
                FileUtil.setLogStr("getBindList:" + jsonObject.getString("extMessage") + ":" + bleManager.format.format(new Date()));
            // A failed reply forwards the platform's extMessage with code 0; apart from the raw
            // reply saved above, no settings change.
            bleManager.sendMsg(handler, 0, jsonObject.getString("extMessage"));
            LogUtils.i(bleManager.TAG + ";车辆未绑定:" + jsonObject.getString("extMessage"));
            return;
        }
    }
}
