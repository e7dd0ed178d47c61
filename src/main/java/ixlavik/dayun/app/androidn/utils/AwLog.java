package ixlavik.dayun.app.androidn.utils;

import android.util.Log;

import ixlavik.dayun.app.androidn.config.Constants;

/**
 * App debug log (tag "AwLog" unless one is given); silent when {@link Constants#isDebug} is false.
 */
public class AwLog {

    private static final String TAG = "AwLog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (Constants.isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
