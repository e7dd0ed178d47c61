/*
 * Declares builders for the signed request values of the login, registration, account, vehicle
 * binding, Bluetooth key and authorization calls. Each builder takes the fields of its request and
 * returns a String. The one exception is getJsonObject, which returns a fastjson JSONObject. The
 * interface has no state, and no builder depends on another.
 */
package com.dorvavel.Interface;

import com.alibaba.fastjson.JSONObject;

/**
 * get请求命令
 */

public interface QueryList {
    //用户登录
    String getLoginSign(String userId, String sign);

    //用户注册
    String getRegSign(String userId, String sign);

    /**
     * Takes both enPhone and phone, and both oldSign and newSign, alongside appId, userId and
     * nonce; it is the only method here that returns an object instead of a string.
     */
    JSONObject getJsonObject(String appId, String enPhone, String oldSign, String userId, String newSign, String nonce, String phone);

    /**
     * Overload of the two-argument getLoginSign that adds tempId and nonce.
     */
    String getLoginSign(String userId, String sign, String tempId, String nonce);

    /**
     * Login variant that takes clientId in place of tempId and nonce.
     */
    String getLoginSignNew(String userId, String sign, String clientId);

    /**
     * Has the same parameters as the two-argument getSign below.
     */
    String getMsgSign(String sendMsg, String phone);

    /**
     * Takes newPwd together with md5NewPwd, alongside userId.
     */
    String getForPwdSign(String userId, String newPwd, String md5NewPwd);

    //获取激活用户签名
    String getActiveAccountSign(String userId, String sign, String nonce);

    //判断是否绑定车辆  要用到su权限
    String getBindVehicleSign(String userId, String vin, String token);

    //解绑车辆要用到su权限
    String getUnBindVehicleSign(String userId, String vin, String token);

    //获取蓝牙密钥信息
    String getKeySign(String userId, String vin, String type, String nonce);

    //获取绑定蓝牙需要的模块信息 vin权限  ， su权限
    String getBindBleSign(String vin, String enBleId, String statusValue, String status, String nonce);

    //老版本
    String getBindDeviceSign(String userId, String bleId, String status, String token);

    //获取ble设备信息
    String getDeviceInfoSign(String val, String value, String status);

    //获取授权列表信息 taskid，用户id，状态
    String getAuthListSign(String val, String value, String status, String nonce);

    //获取授被权列表信息 用户id
    String getBeAuthListSign(String val);

    //同意授权信息
    String getReleaseAuthSign(String val, String un1, String un2, String value, String status);

    //添加授权车辆
    String getAuthVehicleSign(String val, String un1, String un2, String value, String status, Long statrdate, Long enddate, String weekCycle, String auuuId);

    //更新授权车辆
    String updateAuthVehicleSign(String val, String un1, String un2, Long statrdate, Long enddate, String weekCycle, String auuuId, String value);

    /**
     * Two-argument overload; the form below replaces sendMsg with encryptPwd and adds clientId.
     */
    String getSign(String sendMsg, String phone);

    /**
     * Takes encryptPwd, phone and clientId.
     */
    String getSign(String encryptPwd, String phone, String clientId);

}
