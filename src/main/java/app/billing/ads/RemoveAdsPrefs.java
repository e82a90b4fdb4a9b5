/*
 * Reads and writes the remove-ads values in the app's default SharedPreferences.
 */
package app.billing.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RemoveAdsPrefs {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static long getRemoveAds24hExpiry(Context context) {
        // Epoch milliseconds; 0 when unset, which is always in the past.
        return getPrefs(context)
                .getLong("pref_key_remove_ads_24h", 0);
    }

    public static int getRemoveAdsState(Context context) {
        // -1 when unset; RemoveAdsChecker treats only 1 as active.
        return getPrefs(context)
                .getInt("pref_key_remove_ads", -1);
    }

    public static void setRemoveAdsState(Context context, int value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("pref_key_remove_ads", value);
        // The disk write happens in the background, but later reads see the new value at once.
        prefsEditor.apply();
    }

}
