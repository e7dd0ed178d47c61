/*
 * Runs the key request twice in a row on whatever thread executes it. Each pass sends the same key
 * and Handler to the BLE manager held by the given ConnVinResultCallback.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.dorvavel.Utils.FileUtil;

final class KeyRequestTask3 implements Runnable {
    private ConnVinResultCallback manager;
    private final String key;
    private final Handler handler;

    KeyRequestTask3(ConnVinResultCallback manager, String key, Handler handler) {
        this.manager = manager;
        this.key = key;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // i takes the values 0 and 1, and the debug log records each pass by that number.
        for (int i = 0; i < 2; i++) {
            if (manager.bleManager.isDubug) {
                FileUtil.setLogStr("我获取了一把钥匙isConnVinbindDtos第" + i + "次进来！！！！！！！！！！！！");
            }
            manager.bleManager.requestKey(key, handler);
        }
    }
}
