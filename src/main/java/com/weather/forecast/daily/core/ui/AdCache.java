/*
 * Shares ads and listener registries between screens through static fields, which live as long as
 * the process. Native ads are handed out by index and must be destroyed with destroyNativeAds
 * before the list is refilled. DialogDismisser keeps a separate list of activities and asks each
 * one to close its dialog.
 */
package com.weather.forecast.daily.core.ui;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.weather.forecast.daily.location.BaseActivity;
import com.weather.forecast.daily.m.listener.DestroyListenerRegistry;
import com.weather.forecast.daily.m.listener.LifecycleListenerRegistry;
import com.weather.forecast.daily.m.listener.UpdateListener;
import com.weather.forecast.daily.m.listener.UpdateListenerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app-wide ad views and native ads, the feedback address, and the registries that the
 * weather screens join to hear of settings changes: updateListeners calls onUpdated (temperature
 * and time format), destroyListeners onDestroyed (wind, precipitation and distance units),
 * lifecycleListeners onStarted/onStopped.
 */
public class AdCache {
    public static AdView exitDialogAd;
    public static AdView mainBannerAd;
    public static AdView bannerAdBottom;
    public static AdView detailInlineAd;
    public static AdView homeInlineAd;
    /**
     * Owned here: destroyNativeAds destroys every entry and then empties the list.
     */
    public static List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Read by nextNativeAd as a rotation counter; it is not incremented in this class.
     */
    public static int adShowCount = 0;
    public static String feedbackEmail = "feedback@forecast-server.example";

    public static final UpdateListenerRegistry updateListeners = new UpdateListenerRegistry();
    public static final DestroyListenerRegistry destroyListeners = new DestroyListenerRegistry();
    public static final LifecycleListenerRegistry lifecycleListeners = new LifecycleListenerRegistry();

    /**
     * Hands out the native ads in turn, one more each time a weather screen is shown.
     */
    public static NativeAd nextNativeAd() {
        // Index is the count modulo the list size; with 3 ads and a count of 5, the ad at index 2
        // is returned.
        return nativeAds.get(adShowCount % nativeAds.size());
    }

    public static void destroyNativeAds() {
        for (NativeAd ad : nativeAds) {
            ad.destroy();
        }
        // Cleared after the loop, so every ad is destroyed before its reference is dropped.
        nativeAds.clear();
    }

    public static void clearAdViews() {
        // Only drops the references; no AdView is destroyed here.
        exitDialogAd = null;
        mainBannerAd = null;
        bannerAdBottom = null;
        detailInlineAd = null;
        homeInlineAd = null;
    }

    /**
     * Activities that are told when the weather settings change.
     */
    public static class UpdateRegistry {
        /**
         * Delegates to the shared updateListeners registry above.
         */
        public static void register(UpdateListener listener) {
            updateListeners.addListener(listener);
        }

        public static void unregister(UpdateListener listener) {
            updateListeners.removeListener(listener);
        }
    }

    /**
     * Activities whose open dialog is closed on request.
     */
    public static class DialogDismisser {
        /**
         * Static, so registered activities stay referenced until unregister removes them.
         */
        private static final List<BaseActivity> activities = new ArrayList<>();

        public static void register(BaseActivity activity) {
            activities.add(activity);
        }

        public static void unregister(BaseActivity activity) {
            activities.remove(activity);
        }

        public static void dismissDialog() {
            // Iterates over a copy, so an activity that unregisters during dismissDialog does not
            // break the loop.
            for (BaseActivity activity : new ArrayList<>(activities)) {
                activity.dismissDialog();
            }
        }
    }
}
