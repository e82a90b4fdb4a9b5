/*
 * Decides whether ads may be shown on this device, and builds, attaches and fills Google Mobile
 * Ads banner, medium-rectangle and native views. Callers create an AdView with createBannerAd or
 * createMediumRectangleAd, which starts loading it while hidden. They then call showAdView, which
 * attaches it to a container only when isAdAllowed passes. isAdAllowed runs checkAdAllowed's
 * ordered chain of purchase, region, installer, emulator, time zone, locale and VPN checks and
 * keeps the answer in static fields for five seconds, while the emulator, installer and VPN
 * results are kept for the life of the process. Native ads go through inflateNativeAd, which binds
 * the layout's child views, and then populateNativeAd.
 */
package com.weather.forecast.daily.ads;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.BuildFlags;
import app.billing.ads.RemoveAdsChecker;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AdManager {

    // The ad permission result is re-evaluated at most once per cache period
    private static long lastCheckTime = 0;
    /**
     * A call within 5000 ms of lastCheckTime reuses adAllowed, so a purchase or network change can
     * take up to five seconds to change the result.
     */
    private static final long CHECK_CACHE_DURATION = 5000; // Cache 5 giây

    // Check một lần hiện ads hiển thị hay không
    public static void showAdView(Context context, ViewGroup parent, AdView adView) {
        // Any exception, such as an old parent that is not a ViewGroup, is swallowed, leaving the
        // containers in whatever state they reached.
        try {
            // Tested before the null check, so a disallowed state returns without touching the
            // container at all.
            if (!isAdAllowed(context)) {
                return;
            }
            if (adView == null) {
                return;
            }
            // An AdView can have only one parent, so if it sits in another container, every child
            // of that container is removed, not just the ad. If it is already in parent, it stays
            // in place and only the visibility is set.
            ViewParent viewParent = adView.getParent();
            if (viewParent != parent) {
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeAllViews();
                }
                parent.removeAllViews();
                parent.addView(adView);
            }
            // Only the container is made visible here; an AdView from createBannerAd or
            // createMediumRectangleAd stays GONE until something else changes it.
            parent.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Ignore exception
        }
    }

    /**
     * Produces a default request; the flag branch adds nothing, so every build sends the same
     * request.
     */
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (BuildFlags.disabledByDefault) {
            // Test builds add no extra request options
        }

        return builder.build();
    }

    /**
     * A null context returns false without touching the cache. Example: a check at t=10000 stores
     * its result, calls at t=14000 or t=15000 return it unchanged, and a call at t=15001 runs
     * checkAdAllowed again.
     */
    public static boolean isAdAllowed(Context context) {
        if (context == null) {
            return false;
        }

        long currentTime = System.currentTimeMillis();

        // Nếu đã check gần đây, dùng kết quả cache
        if (currentTime - lastCheckTime <= CHECK_CACHE_DURATION) {
            return adAllowed;
        }

        // Check mới
        adAllowed = checkAdAllowed(context);
        // The time is stored only after a fresh check, so the window starts from the last real
        // evaluation, not from the last call.
        lastCheckTime = currentTime;

        return adAllowed;
    }

    // Mobile country codes of restricted regions
    private static boolean isRestrictedMcc(Context context) {
        // Configuration.mcc is 0 when no country code is known, which matches neither value.
        int mcc = context.getResources().getConfiguration().mcc;
        return mcc == 432 || mcc == 417; // Iran, Syria
    }

    /**
     * Last result of checkAdAllowed, shared by all callers in the process; it is false until the
     * first check runs.
     */
    private static boolean adAllowed = false;

    /**
     * Inflates with a null root, so the caller must add the returned view to a container itself.
     */
    public static NativeAdView inflateNativeAd(Context context) {
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.view_ads_native_detail, null);
        bindNativeAdViews(adView);
        return adView;
    }

    /**
     * Checks run in order and stop at the first failure. Ads are allowed only when
     * RemoveAdsChecker.isRemoveAdsActive returns false and no restriction matches. The emulator,
     * installer and VPN results are cached for the process.
     */
    private static boolean checkAdAllowed(Context context) {

        // Purchase state check
        boolean removeAdsPurchased = RemoveAdsChecker.isRemoveAdsActive(context,BuildFlags.enabledByDefault);
        // The purchase check comes first, so users with ads removed skip every device probe. The
        // configuration-based region test runs before the PackageManager, Build and
        // ConnectivityManager lookups.
        if (removeAdsPurchased) {
            return false;
        }

        // 1. Restricted regions (MCC)
        if (isRestrictedMcc(context)) {
            return false;
        }

        // 2. Installed from Google Play
        if (!isInstalledFromPlayStore(context)) {
            return false;
        }

        // 3. Emulator check
        if (isEmulator(context)) {
            return false;
        }

        // 4. Timezone check
        if (isRestrictedTimeZone(context)) {
            return false;
        }

        // 5. Restricted locale (current + system + app locales)
        if (hasRestrictedLocale(context)) {
            return false;
        }

        // 6. VPN/proxy check
        if (hasVpnConnection(context)) {
            return false;
        }
        // Reached only when every check above returned false.
        return true;
    }

    /**
     * null means not yet computed; Build fields do not change while the process runs, so one
     * evaluation is kept.
     */
    private static Boolean cachedEmulator = null;
    private static boolean isEmulator(Context context) {
        if (cachedEmulator != null) return cachedEmulator;

        boolean isEmu = false;
        // Any single match marks an emulator. Example: a device whose Build.HARDWARE is ranchu is
        // flagged even if its brand and fingerprint look like a phone, while the brand test needs
        // both BRAND and DEVICE to start with generic.
        if ((Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MODEL.toLowerCase().contains("droid4x")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk_google")
                || Build.PRODUCT.contains("google_sdk")
                || Build.PRODUCT.equalsIgnoreCase("sdk")
                || Build.PRODUCT.contains("sdk_x86")
                || Build.PRODUCT.contains("sdk_gphone64_arm64")
                || Build.PRODUCT.contains("vbox86p")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator")
                || Build.HOST.equalsIgnoreCase("Build2")
        ) {
            isEmu = true;
        }
        cachedEmulator = isEmu;
        return isEmu;
    }

    // Cached installer check
    private static boolean installChecked = false;
    /**
     * Meaningful only once installChecked is true.
     */
    private static boolean installedFromPlayStore = false;

    private static boolean isInstalledFromPlayStore(Context context) {
        try {
            if (installChecked) {
                return installedFromPlayStore;
            }

            // Queries by the fixed package name com.weather.forecast.daily, not by
            // context.getPackageName().
            final String installer = context.getPackageManager()
                    .getInstallerPackageName("com.weather.forecast.daily");
            // If the lookup above throws, this line is never reached, so the flag stays false;
            // that call returns false and the next call retries.
            installChecked = true;

            if (installer == null) {
                installedFromPlayStore = false;
            } else {
                // Only the Play Store installer package counts; a sideload gives null and another
                // store gives a different name, and both lead to no ads.
                installedFromPlayStore = installer.equals("com.android.vending");
            }

            return installedFromPlayStore;
        } catch (Exception ex) {
            Log.d("musicAds", "check install from google error: " + ex.getMessage(), ex);
            return false;
        }
    }

    private static boolean hasRestrictedLocale(Context context) {
        // The process default locale is tested first, then each entry of the locale list, so a
        // restricted locale anywhere in the user's list blocks ads.
        if (isRestrictedLocale(Locale.getDefault())) return true;
        try {
            // LocaleList exists only from API 24; older versions expose a single locale through
            // Configuration.locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList list;
                // 1) Try the real system configuration first (bypasses app per-locale override)
                try {
                    list = Resources.getSystem().getConfiguration().getLocales();
                } catch (Exception e) {
                    // 2) Fallback to app/device effective list if system list is unavailable
                    list = context.getResources().getConfiguration().getLocales();
                }
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (isRestrictedLocale(list.get(i))) return true;
                    }
                }
            } else {
                if (isRestrictedLocale(context.getResources().getConfiguration().locale)) return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    private static boolean isRestrictedTimeZone(Context context) {
        TimeZone tz = TimeZone.getDefault();
        if (tz == null) return false;
        // Iran UTC+3:30
        if (tz.getRawOffset() == 12600000L) return true;
        String id = tz.getID();
        if (id == null) return false;
        // Lower-casing makes the substring tests case-insensitive, e.g. Asia/Tehran becomes
        // asia/tehran and matches.
        id = id.toLowerCase();
        return id.contains("tehran") || id.contains("damascus") || id.contains("iran") && !id.contains("tirane");
    }

    private static Boolean cachedVpn = null;
    private static boolean hasVpnConnection(Context context) {
        // Cached for the process, so a VPN switched on or off after the first check is not seen
        // until the process restarts.
        if (cachedVpn != null) return cachedVpn;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isVpn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Every known network is scanned, not only the active one, so any network with the VPN
            // transport counts.
            Network[] nets = cm.getAllNetworks();
            for (Network n : nets) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(n);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    isVpn = true;
                    break;
                }
            }
        } else {
            // Before API 21, interface names are matched instead, e.g. an up interface named tun0
            // counts as a VPN; any error leaves the result false.
            try {
                List<NetworkInterface> interfaces =
                        Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    if (!intf.isUp()) continue;
                    String name = intf.getName();
                    if (name.contains("tun") || name.contains("ppp") || name.contains("pptp")) {
                        isVpn = true;
                        break;
                    }
                }
            } catch (Exception ignored) {}
        }
        cachedVpn = isVpn;
        return isVpn;
    }

    public static AdView createBannerAd(Context context, String adUnitId, AdListener listener) {
        if (context == null) {
            return null;
        }

        // When BuildFlags.disabledByDefault is true, the banner_test string replaces adUnitId;
        // otherwise the caller's id is used.
        String adId = BuildFlags.disabledByDefault ? context.getString(R.string.banner_test) : adUnitId;

        // Built on the application context, so the view holds no Activity reference; the
        // medium-rectangle variant below uses the given context instead.
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adId);

        if (listener != null) {
            adView.setAdListener(listener);
        }
        // Starts hidden and loads at once; loading does not consult isAdAllowed, only showAdView
        // does.
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    public static AdView createMediumRectangleAd(Context context, String adUnitId, AdListener listener) {
        if (context == null) {
            return null;
        }
        String adId = BuildFlags.disabledByDefault ? context.getString(R.string.banner_test) : adUnitId;
        AdView mrecAdView = new AdView(context);
        mrecAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mrecAdView.setAdUnitId(adId);
        if (listener != null) {
            mrecAdView.setAdListener(listener);
        }
        mrecAdView.setVisibility(View.GONE);
        mrecAdView.loadAd(buildAdRequest(context));
        return mrecAdView;
    }


    /**
     * Asks RemoveAdsChecker directly, without the region, device and network checks and without
     * the five-second cache that isAdAllowed uses.
     */
    public static boolean canShowAds(Context context) {
        return  RemoveAdsChecker.shouldShowAds(context,BuildFlags.enabledByDefault);
    }

    // Native ad view binding methods
    public static void bindNativeAdViews(NativeAdView adView) {
        // Registers each asset view with the NativeAdView so the SDK knows them. populateNativeAd
        // later casts these views to TextView and ImageView, so the layout ids must have those
        // types.
        adView.setHeadlineView(adView.findViewById(R.id.tv_ad_headline));
        adView.setBodyView(adView.findViewById(R.id.tv_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.tv_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.iv_ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.rating_bar));
        adView.setPriceView(adView.findViewById(R.id.tv_ads_price));
    }

    public static void populateNativeAd(NativeAdView adView, NativeAd nativeAd) {
        // A null view is ignored, but nativeAd is used without a check and must be non-null.
        if(adView == null){
            return;
        }
        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView)adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Set when a rating or a price is shown; if neither is, the line_extends row is hidden and
        // the body is limited to two lines.
        boolean hasExtends = false;
        Double starRating = nativeAd.getStarRating();
        // Example: a rating of 4.5 is shown as the text 4.5, while null or 0 hides the rating
        // view.
        if(starRating != null && starRating.floatValue() > 0F){
            hasExtends = true;
            ((TextView)adView.getStarRatingView()).setText("" + starRating.floatValue());
        } else {
            adView.getStarRatingView().setVisibility(View.GONE);
        }
        String price = nativeAd.getPrice();
        // A blank or whitespace-only price leaves the price view as it was inflated.
        if(price != null && !price.trim().isEmpty()){
            hasExtends = true;
            ((TextView)adView.getPriceView()).setText(price);
        }
        if(!hasExtends){
            adView.findViewById(R.id.line_extends).setVisibility(View.GONE);
            ((TextView)adView.getBodyView()).setMaxLines(2);
        }
        NativeAd.Image icon = nativeAd.getIcon();
        // Without an icon, the first content image is used; with neither, the icon view keeps its
        // layout default.
        if(icon == null){
            List<NativeAd.Image> images = nativeAd.getImages();
            if(images != null && images.size() > 0){
                ((ImageView)adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView)adView.getIconView()).setImageDrawable(icon.getDrawable());
        }
        // Called last, after every asset view is filled, so the SDK receives the finished view.
        adView.setNativeAd(nativeAd);
    }

    private static boolean isRestrictedLocale(Locale locale) {
        if (locale == null) return false;
        // Matches the Persian language or an Iran or Syria country code, e.g. fa_AF matches by
        // language and en_SY by country.
        return "fa".equalsIgnoreCase(locale.getLanguage())
                || "IR".equalsIgnoreCase(locale.getCountry()) || "SY".equalsIgnoreCase(locale.getCountry());
    }
}
