/*
 * Scheduled by Get805CmdCallback, this task sends two key requests in a row to the saved host
 * address. RequestKeyCallback's reply counter then files the first reply as the current key and
 * the second as the backup.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.SettingUtils;

final class RequestKeyTask implements Runnable {
    private Get805CmdCallback callback;
    private final Handler handler;

    RequestKeyTask(Get805CmdCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void run() {
        for (int i = 0; i <2; i++) {
            if (callback.bleManager.isDubug) {
                FileUtil.setLogStr("我获取了一把钥匙isConnVinbindDtos第" + i + "次进来！！！！！！！！！！！！");
            }
            // The host address comes from settings, where LoginCallback2 stores it after a
            // successful login.
            callback.bleManager.requestKey(SettingUtils.getParam(callback.bleManager.context, "hostAddress", "").toString(), handler);
        }
    }
}
