/*
 * Binder returned by ScanService.onBind that gives bound clients the ScanService instance to call
 * directly.
 */
package com.dorvavel.service;

import android.os.Binder;

public class ScanService$LocalBinder extends Binder {
    private ScanService service;

    public ScanService$LocalBinder(ScanService scanService) {
        this.service = scanService;
    }

    public ScanService getService() {
        return this.service;
    }
}
