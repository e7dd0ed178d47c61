// Stand-in for com.uuzuche.lib_zxing.activity.ZXingLibrary of lib_zxing (com.uuzuche:lib_zxing,
// not on Maven Central): only the member the app calls.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The library reads the screen's size and density here for its scanner view; the stand-in keeps
 * them (nothing in the app scans).
 */
public class ZXingLibrary {

    public static int screenWidthPx;
    public static int screenHeightPx;
    public static float density;

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
    }
}
