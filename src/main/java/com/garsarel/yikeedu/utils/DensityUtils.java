package com.garsarel.yikeedu.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Pixel sizes. Width and height are those of the screen held upright (the short and the long
 * side), whatever the current orientation: the video screen swaps them itself in landscape.
 */
public class DensityUtils {

    public static float getWidthInPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static float getHeightInPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
