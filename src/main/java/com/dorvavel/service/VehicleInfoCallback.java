/*
 * Processes the reply that lists bound vehicles and connects to the one matching the stored VIN. A
 * successful body is decrypted with checkCode, stripped of backslashes and parsed, and each
 * bindDtos entry is appended to bleManager.bindVehicleList. Server errors report code 0 with
 * extMessage and network failures report code 2. A successful reply sends no handler message.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
 * 获取车辆MAC地址（被绑定）
 */
final class VehicleInfoCallback implements HttpRequestResult {
  private final Handler handler;
  private BleManager bleManager;

  VehicleInfoCallback(BleManager ble, Handler handler) {
    this.bleManager = ble;
    this.handler = handler;
  }

  @Override
  public void onFailed(HttpException e, String msg) {
    bleManager.sendMsg(handler, 2, "网络异常");
  }

  @Override
  public void onSuccess(ResponseInfo<String> info) {
    JSONObject jobj = JSON.parseObject(info.result);
    if ("200".equals(jobj.getString("errorCode"))) {
      String jsdecode =
          AESUtils.appAesDecode(
              SettingUtils.getParam(bleManager.context, "checkCode", "").toString(),
              jobj.getString("body"));
      // 将"\"进行替换成空
      jsdecode = jsdecode.replace("\\", "");
      JSONObject objdecode = JSON.parseObject(jsdecode);
      if (bleManager.isDubug) {
        FileUtil.setLogStr(
            "getInfo:"
                + objdecode.toJSONString()
                + ":"
                + BleManager.format.format(new Date()));
      }

      // A missing bindDtos array leaves the list unchanged and connects to nothing.
      if (objdecode.getJSONArray("bindDtos") != null) {
        JSONArray jarr1 = objdecode.getJSONArray("bindDtos");
        for (int i = 0; i < jarr1.size(); i++) {
          BindVehicleBean bean = JSON.parseObject(jarr1.getString(i), BindVehicleBean.class);
          // Every entry is added, whether it matches or not, before the VIN check.
          bleManager.bindVehicleList.add(bean);
          // Compares the entry's vin with the stored "vin" setting. Each match stores bindNo,
          // authCode and matchCode and then calls connect with its btAddress, so several matches
          // lead to several connect calls.
          if (bean.getVin().equals(SettingUtils.getParam(bleManager.context, "vin", "").toString())) {
            SettingUtils.setParam(bleManager.context, "bindNo", bean.getBindNo(), "String");
            SettingUtils.setParam(bleManager.context, "authCode", bean.getAuthCode(), "String");
            SettingUtils.setParam(bleManager.context, "matchCode", bean.getMatchCode(), "String");
            bleManager.connect(bean.getBtAddress());
          }
        }
      }
    } else {
      if (bleManager.isDubug) {
        FileUtil.setLogStr(
            "getInfo:"
                + jobj.getString("extMessage")
                + ":"
                + BleManager.format.format(new Date()));
      }
      // Sent after the debug log, with the server's extMessage as its text.
      bleManager.sendMsg(handler, 0, jobj.getString("extMessage"));
    }
  }
}
