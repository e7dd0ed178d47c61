// Stand-in for xUtils 2 (com.lidroid.xutils.util.LogUtils), which Maven Central does not serve as a jar.
// Writes to android.util.Log under the tag "LogUtils".
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void d(String content) {
        Log.d(TAG, String.valueOf(content));
    }

    public static void i(String content) {
        Log.i(TAG, String.valueOf(content));
    }

    public static void e(String content) {
        Log.e(TAG, String.valueOf(content));
    }
}
