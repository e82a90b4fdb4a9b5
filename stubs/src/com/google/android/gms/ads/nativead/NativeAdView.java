// Stand-in for Google Play services ads (no version of play-services-ads is served): the layout
// root that holds a native ad's asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headline, body, callToAction, icon, starRating, price;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headline;
    }

    public void setHeadlineView(View v) {
        headline = v;
    }

    public View getBodyView() {
        return body;
    }

    public void setBodyView(View v) {
        body = v;
    }

    public View getCallToActionView() {
        return callToAction;
    }

    public void setCallToActionView(View v) {
        callToAction = v;
    }

    public View getIconView() {
        return icon;
    }

    public void setIconView(View v) {
        icon = v;
    }

    public View getStarRatingView() {
        return starRating;
    }

    public void setStarRatingView(View v) {
        starRating = v;
    }

    public View getPriceView() {
        return price;
    }

    public void setPriceView(View v) {
        price = v;
    }

    /**
     * Only stored here; Google's view also registers the asset views for clicks and impressions.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    public void destroy() {
        nativeAd = null;
    }
}
