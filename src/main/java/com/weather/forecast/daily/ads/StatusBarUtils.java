/*
 * Static helpers that read display values from the context's resources; neither keeps any state.
 */
package com.weather.forecast.daily.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures used to lay out the translucent status bar and to pick ad sizes.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system dimension is missing, and the method then
        // returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density, rounded; 1080 px at density 2.625 gives 411.43, so 411 dp.
        return Math.round(metrics.widthPixels / metrics.density);
    }
}
