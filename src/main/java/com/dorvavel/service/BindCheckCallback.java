/*
 * Turns the server's reply to a bind check into one handler message for the given VIN. A
 * successful reply's body is decrypted with the stored checkCode, stripped of backslashes and
 * parsed, and its bindDtos list is searched for a usable entry with the same VIN. Results go out
 * through bleManager.sendMsg as codes: 1 bound, 4 empty list, 5 not bound, 0 server error with its
 * extMessage, and 2 network failure.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.Utils.AESUtils;
import com.dorvavel.Utils.SettingUtils;
import com.dorvavel.bean.BindVehicleBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 检查是否绑定的回调
 */
final class BindCheckCallback implements HttpRequestResult {
  /**
   * The VIN is compared exactly, with case counting, against each bindDtos entry's vin.
   */
  private final String vin;
  private final Handler handler;
  private BleManager bleManager;

  BindCheckCallback(BleManager ble, String vin, Handler handler) {
    this.bleManager = ble;
    this.vin = vin;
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
      JSONObject obj =
          JSON.parseObject(
              AESUtils.appAesDecode(
                      SettingUtils.getParam(bleManager.context, "checkCode", "").toString(),
                      jobj.getString("body"))
                  .replace("\\", ""));
      // A missing bindDtos array skips the search and ends in code 5, while an empty array returns
      // code 4 first.
      if (obj.getJSONArray("bindDtos") != null) {
        JSONArray jarr1 = obj.getJSONArray("bindDtos");
        if (jarr1.size() <= 0) {
          // 未绑定
          bleManager.sendMsg(handler, 4, "暂无车辆绑定信息");
          return;
        }
        for (int i = 0; i < jarr1.size(); i++) {
          BindVehicleBean bean = JSON.parseObject(jarr1.getString(i), BindVehicleBean.class);
          // An entry with an empty btAddress or sn never counts as a binding, even when its vin
          // matches.
          if (bean.getBtAddress().equals("") || bean.getSn().equals("")) {
            continue;
          } else {
            if (vin.equals(bean.getVin())) {
              // 已绑定
              bleManager.sendMsg(handler, 1, "已绑定");
              return;
            }
          }
        }
      }
      // 未绑定
      bleManager.sendMsg(handler, 5, "未绑定");
    } else {
      bleManager.sendMsg(handler, 0, jobj.getString("extMessage"));
    }
  }
}
