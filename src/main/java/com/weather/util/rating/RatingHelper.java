/*
 * Decides from the counters in RatingPreferences when to launch OldRatingActivity. countOpen adds
 * one per call until the app is rated. isRatingDue is true once the count reaches maxOpen, and
 * isRatingForced once it reaches maxOpen + 2. Both show methods reset the count to 0 after
 * launching. The enabled flag is static and exists only in memory.
 */
package com.weather.util.rating;

import android.content.Context;
import android.content.Intent;

public class RatingHelper {
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean showForcedRating(Context context) {
        if (isRatingForced(context)) {
            context.startActivity(new Intent(context, OldRatingActivity.class));
            RatingPreferences.setOpenCount(context, 0);
            return true;
        }
        return false;
    }

    public static void countOpen(Context context) {
        // Once the app is rated the count stops growing, so neither check can fire again.
        if (!RatingPreferences.isRated(context)) {
            RatingPreferences.setOpenCount(context, RatingPreferences.getOpenCount(context) + 1);
        }
    }

    public static boolean isRatingDue(Context context) {
        if (context == null) {
            return false;
        }

        if (RatingPreferences.isRated(context)) {
            return false;
        }

        return (RatingPreferences.getOpenCount(context) >= RatingPreferences.getMaxOpen(context));
    }

    public static boolean isRatingForced(Context context) {
        if (context == null) {
            return false;
        }

        if (RatingPreferences.isRated(context)) {
            return false;
        }

        // With the default maxOpen of 2, the prompt is due at 2 opens and forced at 4.
        return (RatingPreferences.getOpenCount(context) >= RatingPreferences.getMaxOpen(context) + 2);
    }

    public static void setEnabled(boolean enabled) {
        RatingHelper.enabled = enabled;
    }

    public static boolean showRatingPrompt(Context context) {
        if (isRatingDue(context)) {
            context.startActivity(new Intent(context, OldRatingActivity.class));
            // showForcedRating does not clear the flag here and leaves that to
            // OldRatingActivity.onCreate.
            enabled = false;
            RatingPreferences.setOpenCount(context, 0);
            return true;
        }
        return false;
    }
}
