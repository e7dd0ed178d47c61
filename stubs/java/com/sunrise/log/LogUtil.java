// Stand-in for com.sunrise.log.LogUtil of the card-reader SDK (sunrise, not served by any registry): debug lines to
// the Android log under the caller's class name.
package com.sunrise.log;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void debug(Class<?> type, String message) {
        Log.d(type.getSimpleName(), message);
    }
}
