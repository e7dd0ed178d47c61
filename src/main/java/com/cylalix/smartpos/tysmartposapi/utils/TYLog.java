package com.cylalix.smartpos.tysmartposapi.utils;

import android.util.Log;

/** The SDK's log lines. */
public final class TYLog {
    private TYLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
