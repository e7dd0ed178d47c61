package com.dorvavel.service;

/**
 * Built by the BleManager constructor and dropped there: the timed sending runs in SendLoopTask,
 * so this holds only its manager.
 */
final class TimerSendTask {
    private final BleManager bleManager;

    TimerSendTask(BleManager bleManager) {
        this.bleManager = bleManager;
    }
}
