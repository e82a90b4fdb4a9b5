// Stand-in for Google Play services ads (no version of play-services-ads is served): no native ad
// is loaded here, so the cached list stays empty and the app hides its native ad slots; this type
// holds the fields the app reads from one.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Double getStarRating();

    public abstract String getPrice();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract void destroy();
}
