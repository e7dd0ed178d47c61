package com.dorvavel.Utils;

import android.os.Build;

public class SystemUtil {
    /** The phone's model name, e.g. "Pixel 7". */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
