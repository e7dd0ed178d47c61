/*
 * A delayed task that ConnVinResultCallback posts after a successful bind-list match; when it
 * runs, it asks BleManager for a key twice, using the host address saved in settings.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.FileUtil;
import com.dorvavel.Utils.SettingUtils;

final class KeyRequestTask2 implements Runnable {
    private final android.os.Handler handler;
    private ConnVinResultCallback owner;

    KeyRequestTask2(ConnVinResultCallback prod, android.os.Handler handler) {
        owner = prod;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Both requests are made back to back, with no wait between them and no check of the first
        // result.
        for (int i = 0; i < 2; i++) {
            // 向平台请求钥匙，共两次
            if (owner.bleManager.isDubug)
                FileUtil.setLogStr("我获取了一把钥匙isConnVinbindDtos第" + i + "次进来！！！！！！！！！！！！");
            String hostAddress = SettingUtils.getParam(owner.bleManager.context, "hostAddress", "").toString();
            owner.bleManager.requestKey(hostAddress, handler);
        }
    }
}
