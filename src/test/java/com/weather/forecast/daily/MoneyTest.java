/*
 * Robolectric tests of the paid side of the app, each starting from a fresh Device launch. They
 * cover the remove-ads entry and purchase page, how queried or completed purchases set the
 * remove-ads state, where native and banner ads appear and how a click pauses them, the rules that
 * gate ads, and when the rating prompt shows. RemoveAdsPrefs holds the state the tests read and
 * set: it is -1 before any result and 0 or 1 after purchase handling, and at 1 neither ads nor the
 * remove-ads entry appear. Ads appear only in tests that mark the app as installed by the Play
 * store.
 */
package com.weather.forecast.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.nativead.NativeAd;
import com.utility.SharedPreference;
import com.weather.forecast.daily.activity.RemoveAdsActivity;
import com.weather.forecast.daily.ads.AdManager;
import com.weather.forecast.daily.core.ui.AdCache;
import com.weather.util.rating.OldRatingActivity;
import com.weather.util.rating.RatingHelper;
import com.weather.util.rating.RatingPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.billing.ads.BillingActivity;
import app.billing.ads.RemoveAdsPrefs;

/**
 * Remove ads, ads and the rating prompt, from the launcher: paid and unpaid, due and not due.
 * Only these tests set the purchase state; the real Billing library finds no store here and
 * answers "billing unavailable".
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * The Robolectric application, which holds every preference these tests read and write.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** First start from the launcher, Done on the unit setup; installed by the Play store when asked. */
    private Device home(boolean fromPlay) throws Exception {
        if (fromPlay) {
            // Sets the installer package to the Play store's, which the ad gate requires; without
            // it no ads show.
            app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        }
        // Two seconds let the home page finish starting before the test looks at it.
        return new Device().launch().tap("tv_button_done").run(2000);
    }

    @Test
    public void removeAdsPayEndsInTheStoreAlertAndARecordedPurchaseSaysAlreadyPaid() throws Exception {
        Device device = home(false);
        assertEquals(View.VISIBLE, device.find("ll_item_remove_ads").getVisibility());
        device.tap("ll_item_remove_ads");
        assertEquals(RemoveAdsActivity.class, device.top().getClass());

        // Clicked without running the device, so the screen still shows the connecting message.
        device.find("bt_choice_pay").performClick();
        assertEquals("Connecting to the store…\n", device.screenText());
        // After 1.5 s the billing connection has failed, the failure dialog has replaced that
        // message, and the state stays -1.
        device.run(1500);
        assertEquals("Purchase failed\nThe store is not available. Please try again later.\nClose\n", device.screenText());
        assertEquals(-1, RemoveAdsPrefs.getRemoveAdsState(app));
        device.tap("Close").back();
        assertEquals(HomeActivity.class, device.top().getClass());

        // Once a purchase is recorded, the same entry opens no page and shows a dialog on home
        // instead.
        RemoveAdsPrefs.setRemoveAdsState(app, 1);
        device.tap("ll_item_remove_ads");
        assertEquals(HomeActivity.class, device.top().getClass());
        assertEquals("Ads are already removed on this device.\nClose\n", device.screenText());
    }

    @Test
    public void onlyAPurchasedRemoveAdsItemIsRecordedAtStartOrAfterPay() throws Exception {
        HomeActivity home = (HomeActivity) home(false).top();
        assertNotNull(billingManager(home));
        // A null list changes nothing, and the state stays -1.
        home.onPurchasesQueried(null);
        assertEquals(-1, RemoveAdsPrefs.getRemoveAdsState(app));
        // Only item_remove_ads counts: with purchaseState 4 it records 0, and other_item is
        // ignored.
        home.onPurchasesQueried(Arrays.asList(purchase("item_remove_ads", 4), purchase("other_item", 0)));
        assertEquals(0, RemoveAdsPrefs.getRemoveAdsState(app));
        // The same item with purchaseState 0 records 1.
        home.onPurchasesQueried(Collections.singletonList(purchase("item_remove_ads", 0)));
        assertEquals(1, RemoveAdsPrefs.getRemoveAdsState(app));

        // Reset to 0 so that the purchase result alone has to set 1.
        RemoveAdsPrefs.setRemoveAdsState(app, 0);
        Device device = new Device().start(new Intent(app, RemoveAdsActivity.class), null, -1);
        RemoveAdsActivity page = (RemoveAdsActivity) device.top();
        // Results go straight into the page's callback; a user cancel shows the cancelled dialog.
        page.onPurchaseResult(null, BillingClient.BillingResponseCode.USER_CANCELED);
        assertTrue(device.screenText().startsWith("Purchase cancelled\n"));
        device.tap("Close");
        page.onPurchaseResult(Collections.singletonList(purchase("item_remove_ads", 0)), BillingClient.BillingResponseCode.OK);
        assertEquals(1, RemoveAdsPrefs.getRemoveAdsState(app));
        assertEquals("Purchase complete\nThank you! Ads are now removed.\nClose\n", device.screenText());
        device.tap("Close");
        // Closing the success dialog also finishes the page, leaving an empty stack.
        assertTrue(device.stack.isEmpty());
    }

    /**
     * Reads the private billingManager field by reflection: it is set on a normal start and null
     * when a recorded purchase is present.
     */
    private static Object billingManager(BillingActivity activity) throws Exception {
        Field field = BillingActivity.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        return field.get(activity);
    }

    private static Purchase purchase(String sku, int state) throws Exception {
        // Builds a Purchase from its JSON with an empty signature; only the product id and
        // purchase state matter to these tests.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"t\"}", "");
    }

    @Test
    public void adsFillTheirSlotsWhereAllowedAndAClickPausesThemForTwoHours() throws Exception {
        Device device = home(true);
        // Queues one native ad for the inline, detail and exit-dialog slots filled after this
        // point.
        AdCache.nativeAds.add(new StoreAd());
        View banner = AdCache.mainBannerAd;
        assertTrue(banner.isShown());
        // The main banner sits in the bottom ads container of the home page.
        assertEquals(R.id.rl_ads_container_bottom_main, ((View) banner.getParent()).getId());
        assertTrue(AdCache.homeInlineAd.isShown());

        device.tap("tv_more_hour");
        assertTrue(AdCache.detailInlineAd.isShown());
        assertTrue(device.find("tv_ad_headline").isShown());
        device.back().back();
        assertTrue(device.screenText().startsWith("Do you want to exit the app?\nAd\n"));
        assertTrue(AdCache.exitDialogAd.isShown());
        device.tap("Stay");

        // Clicking the banner hides it, and the next launch shows no banner.
        banner.performClick();
        assertFalse(banner.isShown());
        new Device().launch().run(1000);
        assertNull(AdCache.mainBannerAd);
        // Moves the stored click time to 2 h and 1 s ago (7,201,000 ms before now), past the
        // two-hour pause, so the next launch shows the banner again.
        SharedPreference.setLong(app, "key_ads_click_time", System.currentTimeMillis() - 2 * 3600 * 1000 - 1000);
        new Device().launch().run(1000);
        assertTrue(AdCache.mainBannerAd.isShown());
    }

    @Test
    public void aRecordedPurchaseStartsWithoutAdsOrTheRemoveAdsEntry() throws Exception {
        RemoveAdsPrefs.setRemoveAdsState(app, 1);
        Device device = home(true);
        AdCache.nativeAds.add(new StoreAd());
        // With a purchase recorded there is no billing manager at all, and no ad slot is filled.
        assertNull(billingManager((BillingActivity) device.top()));
        assertNull(AdCache.mainBannerAd);
        assertNull(AdCache.homeInlineAd);
        assertEquals(View.GONE, device.find("ll_item_remove_ads").getVisibility());
        device.tap("tv_more_hour");
        assertNull(AdCache.detailInlineAd);
        assertFalse(device.find("tv_ad_headline") != null && device.find("tv_ad_headline").isShown());
        device.back().back();
        assertTrue(device.stack.isEmpty());
    }

    @Test
    public void adsNeedThePlayInstallerAndNoRestrictedRegionEmulatorOrVpn() throws Exception {
        assertFalse(allowed());
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertTrue(allowed());

        // A fingerprint that looks like an emulator blocks ads; reset restores the default build.
        ShadowBuild.setFingerprint("generic/sdk_gphone");
        assertFalse(allowed());
        ShadowBuild.reset();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // An active network with a VPN transport blocks ads; clearing the capabilities allows them
        // again.
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);
        assertFalse(allowed());
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        assertTrue(allowed());

        // The test expects the mcc432 network country qualifier to block ads and mcc234 not to.
        RuntimeEnvironment.setQualifiers("mcc432");
        assertFalse(allowed());
        RuntimeEnvironment.setQualifiers("mcc234");
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // Time zone and locale are checked too; both are JVM-wide, so finally restores them
            // for later tests.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
            assertFalse(allowed());
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Tirane"));
            assertTrue(allowed());
            Locale.setDefault(new Locale("fa", "AF"));
            assertFalse(allowed());
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    /**
     * Each check starts a new process through the Device helper before asking AdManager.
     */
    private boolean allowed() throws Exception {
        Device.newProcess();
        return AdManager.isAdAllowed(app);
    }

    @Test
    public void ratingPromptComesWhenDueOnLeavingAndLaterAsksAgainFourOpensOn() throws Exception {
        // The first open never prompts: back leaves an empty stack.
        Device first = home(false).back();
        assertTrue(first.stack.isEmpty());

        // The second open shows the prompt when back is pressed.
        Device second = new Device().launch().run(500).back();
        assertEquals(OldRatingActivity.class, second.top().getClass());
        second.tap("Later");
        assertTrue(second.stack.isEmpty());

        // After Later, opens one to three leave quietly and the fourth prompts again.
        for (int open = 1; open <= 4; open++) {
            Device next = new Device().launch().run(500).back();
            assertEquals(open == 4, !next.stack.isEmpty() && next.top() instanceof OldRatingActivity);
        }
    }

    @Test
    public void forcedPromptAfterTheSplashNoThanksWaitsTwentyOpensRateFiveOpensTheStore() throws Exception {
        // With the open count preset to 3, the prompt comes right after the splash, before the
        // user leaves.
        RatingPreferences.setOpenCount(app, 3);
        Device device = home(false);
        assertEquals(OldRatingActivity.class, device.top().getClass());
        device.tap("No thanks");
        assertEquals(HomeActivity.class, device.top().getClass());

        // After No thanks, with the count set to 18, the next open is quiet and the one after
        // prompts.
        RatingPreferences.setOpenCount(app, 18);
        assertTrue(new Device().launch().run(500).back().stack.isEmpty());
        Device due = new Device().launch().run(500).back();
        assertEquals(OldRatingActivity.class, due.top().getClass());

        due.find("btn_rate_5").performClick();
        Intent store = Shadows.shadowOf((android.app.Application) app).getNextStartedActivity();
        // Rating five starts the app's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.weather.forecast.daily", store.getDataString());
        due.run(300);
        assertTrue(due.stack.isEmpty());
        assertTrue(new Device().launch().run(500).back().stack.isEmpty());
        // Afterwards the next open is quiet and the open count reads 0.
        assertEquals(0, RatingPreferences.getOpenCount(app));
    }

    /** A native ad as the ad network would hand one over. */
    private static class StoreAd extends NativeAd {
        public String getHeadline() { return "Headline"; }
        public String getBody() { return "Body"; }
        public String getCallToAction() { return "Install"; }
        public Double getStarRating() { return 4.5; }
        public String getPrice() { return ""; }
        public Image getIcon() { return null; }
        public List<Image> getImages() { return null; }
        public void destroy() { }
    }
}
