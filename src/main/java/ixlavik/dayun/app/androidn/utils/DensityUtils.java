/*
 * Converts density-independent pixels to screen pixels using the display's density factor.
 */
package ixlavik.dayun.app.androidn.utils;

import android.content.Context;

/**
 * dp to pixels.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest.
        return (int) (dpValue * scale + 0.5f);
    }
}
