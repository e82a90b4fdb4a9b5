/*
 * Keeps the rating state in one private SharedPreferences file: the open count, the rated flag and
 * the open threshold. Each accessor fetches the file again through prefs. Writes use apply, so
 * they reach memory at once and the disk later, and a read right after a write sees the new value.
 */
package com.weather.util.rating;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingPreferences {

    private static String prefName = "PREF_RATE_MRH";
    private static String openCountKey = "key_rate_open";
    private static String ratedKey = "key_rate_star";
    private static String maxOpenKey = "key_max_open";

    public static void setOpenCount(Context context, int value) {
        prefs(context).edit().putInt(openCountKey, value).apply();
    }

    public static void setMaxOpen(Context context, int value) {
        prefs(context).edit().putInt(maxOpenKey, value).apply();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean(ratedKey, false);
    }

    public static int getOpenCount(Context context) {
        // The count is 0 until countOpen or a show method first writes it.
        return prefs(context).getInt(openCountKey, 0);
    }

    public static int getMaxOpen(Context context) {
        // The threshold is 2 until OldRatingActivity writes 4 or 20.
        return prefs(context).getInt(maxOpenKey, 2);
    }

    public static void setRated(Context context, boolean isRated) {
        prefs(context).edit().putBoolean(ratedKey, isRated).apply();
    }
}
