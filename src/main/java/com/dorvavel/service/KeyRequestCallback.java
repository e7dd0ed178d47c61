/*
 * Handles the reply to an online key request and fills two stored key sets across two consecutive
 * replies. The first reply becomes the active set (keyCount, useTime, key, phoneIndexNew). It is
 * pushed into the CommandFactoryNew singleton and sent with sendCMDLongListNew, and then
 * requestKey is called again. The second reply is saved as the backup set with suffix 2, together
 * with an offline expiry time. On network failure the backup set is copied over the active keys
 * and used until keyOffEndTime passes.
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
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;

/**
 * 在线状态获取key值请求的结果回调
 */
final class KeyRequestCallback implements HttpRequestResult {
  private final int keyType;
  private final Handler handler;

  /**
   * This field is package-visible so that KeyExpiryCallback can reach the manager's context.
   */
  BleManager bleManager;

  KeyRequestCallback(BleManager ble, int keyType, Handler handler) {
    this.bleManager = ble;
    this.keyType = keyType;
    this.handler = handler;
  }

  @Override
  public void onFailed(HttpException e, String s) {
    if (bleManager.isDubug) {
      FileUtil.setLogStr("平台网络异常：" + s + ";" + BleManager.format.format(System.currentTimeMillis()));
      LogUtils.i(bleManager.TAG + ";平台网络异常,使用离线本地保存key值");
    }
    // Marks the manager as offline before falling back to the backup set saved by an earlier
    // second reply or by OfflineKeyCallback.
    bleManager.isGetTSPKey = false;
    bleManager.isOnLine = false;
    String keyCount2 = SettingUtils.getParam(bleManager.context, "keyCount2", "").toString();
    String useTime2 = SettingUtils.getParam(bleManager.context, "useTime2", "").toString();
    String key2 = SettingUtils.getParam(bleManager.context, "key2", "").toString();
    String phoneIndexNew2 = SettingUtils.getParam(bleManager.context, "phoneIndexNew2", "").toString();
    // Copies the backup set over the active keys, so later reads of keyCount, useTime, key and
    // phoneIndexNew see the offline values.
    SettingUtils.setParam(bleManager.context, "keyCount", keyCount2, "String");
    SettingUtils.setParam(bleManager.context, "useTime", useTime2, "String");
    SettingUtils.setParam(bleManager.context, "key", key2, "String");
    SettingUtils.setParam(bleManager.context, "phoneIndexNew", phoneIndexNew2, "String");

    CommandFactoryNew.getInstance().setKeyCount(keyCount2);
    CommandFactoryNew.getInstance().setUseTime(useTime2);
    CommandFactoryNew.getInstance().setKey(key2);
    CommandFactoryNew.getInstance().setPhoneInfo(phoneIndexNew2);
    long keyOffEndTime =
        Long.parseLong(SettingUtils.getParam(bleManager.context, "keyOffEndTime", "0").toString());
    long currTime = System.currentTimeMillis();
    // A missing keyOffEndTime defaults to 0, which is always in the past. Without a saved expiry
    // this reports code 4 and sends nothing.
    if (keyOffEndTime <= currTime) {
      bleManager.sendMsg(handler, 4, "离线钥匙已经过期");
      return;
    }
    bleManager.sendCMDLongListNew(keyType);
  }

  @Override
  public void onSuccess(ResponseInfo<String> info) {
    JSONObject jobj = JSON.parseObject(info.result);
    if (bleManager.isDubug) {
      FileUtil.setLogStr("requestKey6666666666666:" + jobj.toJSONString());
      LogUtils.i(bleManager.TAG + ";在线请求key值");
    }
    if ("200".equals(jobj.getString("errorCode"))) {
      JSONObject obj =
          JSON.parseObject(
              AESUtils.appAesDecode(
                  SettingUtils.getParam(bleManager.context, "checkCode", "").toString(),
                  jobj.getString("body"))
                  .replace("\\", ""));
      if (bleManager.isDubug) {
        FileUtil.setLogStr(
            "requestKey:"
                + obj.toJSONString()
                + ":"
                + BleManager.format.format(new Date()));
      }

      // getKeyCount alternates between 1 and 2. From 0 it becomes 1, which stores the active set
      // and requests again. That reply makes it 2, which stores the backup set and resets it to 0.
      // A value of 2 or more is reset before incrementing.
      if (bleManager.getKeyCount >= 2) {
        bleManager.getKeyCount = 0;
      }
      bleManager.getKeyCount++;
      if (bleManager.getKeyCount == 1) {
        SettingUtils.setParam(bleManager.context, "keyCount", obj.getString("keyCount"), "String");
        SettingUtils.setParam(bleManager.context, "useTime", obj.getString("useTime"), "String");
        // The stored key is keyCount prefixed to key; keyCount "3" and key "ab" give "3ab".
        SettingUtils.setParam(
            bleManager.context,
            "key",
            obj.getString("keyCount") + obj.getString("key"),
            "String");
        // Takes the second character of phoneIndex minus one: "03" gives "3", stored as "2".
        SettingUtils.setParam(
            bleManager.context,
            "phoneIndexNew",
            Integer.toString(Integer.parseInt(obj.getString("phoneIndex").substring(1, 2)) - 1),
            "String");
        // CommandFactoryNew is refreshed from the settings just written, so later commands use the
        // new active set.
        CommandFactoryNew.getInstance()
            .setKeyCount(
                SettingUtils.getParam(bleManager.context, "keyCount", "").toString());
        CommandFactoryNew.getInstance()
            .setUseTime(SettingUtils.getParam(bleManager.context, "useTime", "").toString());
        CommandFactoryNew.getInstance()
            .setKey(SettingUtils.getParam(bleManager.context, "key", "").toString());
        CommandFactoryNew.getInstance()
            .setPhoneInfo(
                SettingUtils.getParam(bleManager.context, "phoneIndexNew", "").toString());
        SettingUtils.setParam(
            bleManager.context,
            "currentTime",
            BleManager.format.format(System.currentTimeMillis()),
            "String");

        // isOverdue stays true until KeyExpiryCallback clears it when the countdown started below
        // ends.
        SettingUtils.setParam(bleManager.context, "isOverdue", true, "Boolean");
        // 写入第一组钥匙
        bleManager.sendCMDLongListNew(keyType);
        // Requests again with the same keyType and handler. That reply finds getKeyCount at 1 and
        // takes the backup branch.
        bleManager.requestKey(keyType,handler);
      } else if (bleManager.getKeyCount == 2) {
        bleManager.getKeyCount = 0;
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
        // The offline expiry is now plus useTime hours; useTime "24" adds 24 × 3,600,000 =
        // 86,400,000 ms.
        long keyOffEndTime =
            System.currentTimeMillis()
                + Integer.parseInt(obj.getString("useTime")) * 60 * 60 * 1000L;
        SettingUtils.setParam(
            bleManager.context, "keyOffEndTime", keyOffEndTime + "", "String");
      }
      bleManager.isOnLine = true;
      // Both branches start the countdown singleton for useTime hours taken from this reply. When
      // it ends, KeyExpiryCallback runs.
      CountDownTimerUtils.getInstance()
          .setMillisInFuture(Long.parseLong(obj.getString("useTime")) * 60 * 60 * 1000L)
          .setFinishDelegate(
              new KeyExpiryCallback(this)).start();

    } else {
      int returnMessage = 0;
      // Errors 503 and 504 are reported as code 8, asking for a new login. Any other error is code
      // 0 with the server's extMessage.
      if ("503".equals(jobj.getString("errorCode")) || "504".equals(jobj.getString("errorCode"))) {
        returnMessage = 8;
        bleManager.sendMsg(handler, returnMessage, "需要重新登陆");
      } else {
        bleManager.sendMsg(handler, returnMessage, jobj.getString("extMessage"));
      }

      if (bleManager.isDubug) {
        FileUtil.setLogStr(
            "requestKey:"
                + jobj.getString("extMessage")
                + ":"
                + BleManager.format.format(new Date()));
      }

      // This is set even after an error reply; only onFailed clears it here.
      bleManager.isOnLine = true;
    }
  }
}
