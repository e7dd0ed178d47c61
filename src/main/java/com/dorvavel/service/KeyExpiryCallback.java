/*
 * When the countdown started after an online key fetch ends, stores isOverdue as false, using the
 * context reached through the request callback's manager.
 */
package com.dorvavel.service;

import com.dorvavel.Utils.CountDownTimerUtils;
import com.dorvavel.Utils.SettingUtils;

/**
 * 计时结束时将isOverdue置为false
 */
final class KeyExpiryCallback implements CountDownTimerUtils.FinishDelegate {
  private KeyRequestCallback requestCallback;

  KeyExpiryCallback(KeyRequestCallback requestCallback) {
    this.requestCallback = requestCallback;
  }

  @Override
  public void onFinish() {
    SettingUtils.setParam(requestCallback.bleManager.context, "isOverdue", false, "Boolean");
  }
}
