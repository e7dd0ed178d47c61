package ixlavik.dayun.app.androidn.log;

import android.util.Log;

import ixlavik.dayun.app.androidn.config.Constants;

/**
 * Debug log of server answers and errors, under the tag "DLog"; silent when
 * {@link Constants#isDebug} is false.
 */
public class DLog {

    private static final String TAG = "DLog";

    public static void e(String msg) {
        if (Constants.isDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (Constants.isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
