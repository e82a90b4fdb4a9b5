// Stand-in for Google Play services ads (no version of play-services-ads is served): nothing loads
// a rewarded ad here, so this type only holds the calls the app makes on one.
package com.google.android.gms.ads.reward;

import android.content.Context;

public interface RewardedVideoAd {
    boolean isLoaded();

    void show();

    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
