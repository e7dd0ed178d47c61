/*
 * Handles the reply to a single key request. It saves one key set both as the active keys and as
 * the backup set with suffix 2, stores an offline expiry time, and sends the keys with
 * sendCMDLongListNew for the requested keyType. The keys are also pushed into the
 * CommandFactoryNew singleton. A network failure falls back to the saved backup set until
 * keyOffEndTime passes, the same way as in KeyRequestCallback.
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

final class OfflineKeyCallback implements HttpRequestResult {
  /**
   * Passed unchanged to sendCMDLongListNew, both on success and on an offline fallback that has
   * not expired.
   */
  private final int keyType;
  private final Handler handler;
  private BleManager bleManager;

  OfflineKeyCallback(BleManager ble, int keyType, Handler handler) {
    this.bleManager = ble;
    this.keyType = keyType;
    this.handler = handler;
  }

  @Override
  public void onFailed(HttpException e, String s) {
    if (bleManager.isDubug) {
      FileUtil.setLogStr("平台网络异常result:" + s + ";" + BleManager.format.format(System.currentTimeMillis()));
      LogUtils.i(bleManager.TAG + ";平台网络异常,离线操作");
    }
    // Clears both online flags; isOnLine is otherwise set true at the end of onSuccess.
    bleManager.isGetTSPKey = false;
    bleManager.isOnLine = false;
    String keyCount2 = SettingUtils.getParam(bleManager.context, "keyCount2", "").toString();
    String useTime2 = SettingUtils.getParam(bleManager.context, "useTime2", "").toString();
    String key2 = SettingUtils.getParam(bleManager.context, "key2", "").toString();
    String phoneIndexNew2 = SettingUtils.getParam(bleManager.context, "phoneIndexNew2", "").toString();
    SettingUtils.setParam(bleManager.context, "keyCount", keyCount2, "String");
    SettingUtils.setParam(bleManager.context, "useTime", useTime2, "String");
    SettingUtils.setParam(bleManager.context, "key", key2, "String");
    SettingUtils.setParam(bleManager.context, "phoneIndexNew", phoneIndexNew2, "String");

    CommandFactoryNew.getInstance().setKeyCount(keyCount2);
    CommandFactoryNew.getInstance().setUseTime(useTime2);
    CommandFactoryNew.getInstance().setKey(key2);
    CommandFactoryNew.getInstance().setPhoneInfo(phoneIndexNew2);
    // Defaults to "0" when nothing was saved, which always counts as expired and leads to code 4
    // with no command sent.
    long keyOffEndTime =
        Long.parseLong(SettingUtils.getParam(bleManager.context, "keyOffEndTime", "0").toString());
    long currTime = System.currentTimeMillis();
    if (keyOffEndTime <= currTime) {
      bleManager.sendMsg(handler, 4, "离线钥匙已经过期");
      return;
    }
    bleManager.sendCMDLongListNew(keyType);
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
      if (bleManager.isDubug) {
        FileUtil.setLogStr(
            "requestKeyOneKey:"
                + obj.toJSONString()
                + ":"
                + BleManager.format.format(new Date()));
      }

      // The active set is written first and then read back from settings into CommandFactoryNew,
      // so the factory and the stored values agree.
      SettingUtils.setParam(bleManager.context, "keyCount", obj.getString("keyCount"), "String");
      SettingUtils.setParam(bleManager.context, "useTime", obj.getString("useTime"), "String");
      SettingUtils.setParam(
          bleManager.context,
          "key",
          obj.getString("keyCount") + obj.getString("key"),
          "String");
      // phoneIndex is reduced to its second character minus one, so "02" gives 1.
      SettingUtils.setParam(
          bleManager.context,
          "phoneIndexNew",
          Integer.toString(Integer.parseInt(obj.getString("phoneIndex").substring(1, 2)) - 1),
          "String");
      CommandFactoryNew.getInstance()
          .setKeyCount(SettingUtils.getParam(bleManager.context, "keyCount", "").toString());
      CommandFactoryNew.getInstance()
          .setUseTime(SettingUtils.getParam(bleManager.context, "useTime", "").toString());
      CommandFactoryNew.getInstance()
          .setKey(SettingUtils.getParam(bleManager.context, "key", "").toString());
      CommandFactoryNew.getInstance()
          .setPhoneInfo(SettingUtils.getParam(bleManager.context, "phoneIndexNew", "").toString());
      SettingUtils.setParam(
          bleManager.context,
          "currentTime",
          BleManager.format.format(System.currentTimeMillis()),
          "String");

      // Unlike KeyRequestCallback, no countdown is started here to clear isOverdue later.
      SettingUtils.setParam(bleManager.context, "isOverdue", true, "Boolean");
      // The same response is duplicated as the backup set, so a later network failure falls back
      // to exactly these keys.
      SettingUtils.setParam(bleManager.context, "keyCount2", obj.getString("keyCount"), "String");
      SettingUtils.setParam(bleManager.context, "useTime2", obj.getString("useTime"), "String");
      SettingUtils.setParam(
          bleManager.context,
          "key2",
          obj.getString("keyCount") + obj.getString("key"),
          "String");
      SettingUtils.setParam(
          bleManager.context,
          "phoneIndexNew2",
          Integer.toString(Integer.parseInt(obj.getString("phoneIndex").substring(1, 2)) - 1),
          "String");
      SettingUtils.setParam(bleManager.context, "keyNumTime", 16, "Integer");
      // The expiry is now plus useTime hours; useTime "12" adds 43,200,000 ms.
      long keyOffEndTime =
          System.currentTimeMillis() + Integer.parseInt(obj.getString("useTime")) * 60 * 60 * 1000L;
      SettingUtils.setParam(bleManager.context, "keyOffEndTime", keyOffEndTime + "", "String");
      // Sent only after both sets and the expiry have been stored.
      bleManager.sendCMDLongListNew(keyType);
    } else {
      // Only 503 and 504 produce a handler message (code 8). Other error replies are only logged
      // in debug mode, and nothing is sent.
      if ("503".equals(jobj.getString("errorCode")) || "504".equals(jobj.getString("errorCode"))) {
        bleManager.sendMsg(handler, 8, "需要重新登陆");
      }

      if (bleManager.isDubug) {
        FileUtil.setLogStr(
            "requestKeyOneKey:"
                + jobj.getString("extMessage")
                + ":"
                + BleManager.format.format(new Date()));
      }
    }
    // Runs for both success and error replies.
    bleManager.isOnLine = true;
  }
}
