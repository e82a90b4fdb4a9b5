// Stand-in for Google Play services ads (no version of play-services-ads is served): nothing loads
// an interstitial here, so this type only holds the call the app makes on one.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

public abstract class InterstitialAd {
    public abstract void show(Activity activity);
}
