/*
 * Decides whether ads should appear, using a stored remove-ads state and a time-limited ad-free
 * expiry read from RemoveAdsPrefs.
 */
package app.billing.ads;

import android.content.Context;

public class RemoveAdsChecker {

    public static boolean isRemoveAdsActive(Context context, boolean binaryMode) {
        return (!binaryMode) || (RemoveAdsPrefs.getRemoveAdsState(context) == 1);
    }

    public static boolean isTemporaryAdFree(Context context, boolean enableRewardAd) {
        long removeUntilTs = RemoveAdsPrefs.getRemoveAds24hExpiry(context);
        return ((enableRewardAd) && (removeUntilTs > System.currentTimeMillis()));
    }

    public static boolean shouldShowAds(Context context, boolean useRewardAd) {
        if (context == null) return false;
        // With useRewardAd false, isRemoveAdsActive returns true, so ads are never shown; with it
        // true, a state of 1 or an unexpired timestamp hides them.
        return (!isRemoveAdsActive(context, useRewardAd)) && (!isTemporaryAdFree(context, useRewardAd));

    }
}
