/*
 * Runs when the countdown for a key's use time ends and sets the isOverdue flag in settings back
 * to false. It reaches the context through the BleManager of the RequestKeyCallback that created
 * it.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.CountDownTimerUtils;
import com.dorvavel.Utils.SettingUtils;

final class KeyExpiryListener implements CountDownTimerUtils.FinishDelegate {
    private RequestKeyCallback keyCallback;

    KeyExpiryListener(RequestKeyCallback requestKeyCallback) {
        this.keyCallback = requestKeyCallback;
    }

    @Override
    public void onFinish() {
        //钥匙过期，将钥匙更新状态置为false
        SettingUtils.setParam(keyCallback.bleManager.context, "isOverdue", false, "Boolean");
    }
}
