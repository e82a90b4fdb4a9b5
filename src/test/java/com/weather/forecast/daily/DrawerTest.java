/*
 * Robolectric tests that drive the home screen's navigation drawer through the Device helper.
 * home() gets past the first-start unit screen to HomeActivity. openDrawer and pick open the
 * drawer and tap an item by its text. Each test then checks the activity on top, the newest intent
 * sent to other apps, saved preferences, scheduled alarms or posted notifications. Two tests
 * launch a second Device after changing settings, and that relaunch is how they check what was
 * persisted.
 */
package com.weather.forecast.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.core.view.GravityCompat;

import com.weather.forecast.daily.activity.ConfigUnitActivity;
import com.weather.forecast.daily.activity.DailyNotifySettingActivity;
import com.weather.forecast.daily.activity.LocationMgrActivity;
import com.weather.forecast.daily.activity.RemoveAdsActivity;
import com.weather.forecast.daily.activity.radar.WeatherMapActivity;
import com.weather.forecast.daily.core.ui.AdCache;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.fragment.NavigationFrag;
import com.weather.forecast.daily.service.CurrentNotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.billing.ads.RemoveAdsPrefs;

/** The drawer's items and toggles, reached with the menu button on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Taps Done on the unit setup and runs 3000 ms so the first weather load can finish; the
     * assertion stops the test early if setup did not land on HomeActivity.
     */
    private static Device home() throws Exception {
        Device device = new Device().launch();
        device.tap("tv_button_done").run(3000);
        assertEquals(HomeActivity.class, device.top().getClass());
        return device;
    }

    /** Opens the drawer with the menu button; a slide takes about half a second. */
    private static Device openDrawer(Device device) {
        // The drawer is read through the static NavigationFrag.drawerLayout, so the check is that
        // the start-edge drawer reports open after 250 ms of run time.
        device.frame().tap("iv_bt_navigation_setting").run(250).frame();
        assertTrue(NavigationFrag.drawerLayout.isDrawerOpen(GravityCompat.START));
        return device;
    }

    /** Taps the drawer item showing that text; the drawer slides shut. */
    private static Device pick(Device device, String item) {
        // Opens the drawer every time because each pick leaves it shut; the returned device lets
        // callers chain the next assertion or tap.
        return openDrawer(device).tap(item).run(250).frame();
    }

    /**
     * Reads the newest entry in otherApps, which must be a chooser; the wrapped intent in
     * EXTRA_INTENT carries the package, text and subject that the tests compare. Each read
     * therefore has to follow its own pick.
     */
    private static Intent chosen(Device device) {
        Intent chooser = device.otherApps.get(device.otherApps.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Unlike chosen(), takes the newest outgoing intent as it is, for items that open a URI
     * directly, such as the market and website links.
     */
    private static String otherApp(Device device) {
        return device.otherApps.get(device.otherApps.size() - 1).getDataString();
    }

    @Test
    public void eachItemDoesItsAction() throws Exception {
        // Gives the shadow package manager an activity that accepts ACTION_SEND with text/plain,
        // so sharing has a target; the share assertion later expects that package on the chosen
        // intent.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apps.addActivityIfNotPresent(twitter);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        apps.addIntentFilterForActivity(twitter, send);
        Device device = home();
        HomeActivity home = (HomeActivity) device.top();

        // Starts on page 2 so that picking Home has something to undo: it must move the pager back
        // to item 1 and close the drawer.
        home.getPager().setCurrentItem(2); // swiped to the next page
        pick(device, "Home");
        assertEquals(1, home.getPager().getCurrentItem());
        assertFalse(NavigationFrag.drawerLayout.isDrawerOpen(GravityCompat.START));

        pick(device, "Manage locations");
        assertEquals(LocationMgrActivity.class, device.top().getClass());
        device.back();
        pick(device, "Radar map");
        assertEquals(WeatherMapActivity.class, device.top().getClass());
        // The radar screen gets the home place's latitude as ADDRESS_LAT; 51.5074 is the latitude
        // first start requests, compared within 1e-4.
        assertEquals(51.5074, device.top().getIntent().getDoubleExtra("ADDRESS_LAT", 0), 1e-4);
        device.back();
        pick(device, "Remove ads");
        assertEquals(RemoveAdsActivity.class, device.top().getClass());
        device.back();
        pick(device, "Notification settings");
        assertEquals(DailyNotifySettingActivity.class, device.top().getClass());
        device.back();
        pick(device, "Unit settings");
        assertEquals(ConfigUnitActivity.class, device.top().getClass());
        // The unit screen must be opened in resetting mode, not as the first-start setup.
        assertTrue(device.top().getIntent().getBooleanExtra("key_resetting_unit", false));
        device.back();
        assertEquals(HomeActivity.class, device.top().getClass());

        // Share, feedback and report each end in a chooser, and chosen() always reads the newest
        // one, so each check has to stay right after its pick.
        pick(device, "Share the app");
        assertEquals("com.twitter.android", chosen(device).getPackage());
        assertTrue(chosen(device).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.weather.forecast.daily"));
        pick(device, "Send feedback");
        assertEquals("mailto:", chosen(device).getDataString());
        assertEquals(AdCache.feedbackEmail, chosen(device).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback 2.3", chosen(device).getStringExtra(Intent.EXTRA_SUBJECT));
        pick(device, "Report a problem");
        assertTrue(chosen(device).getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Report a problem"));
        pick(device, "Rate the app");
        assertEquals("market://details?id=com.weather.forecast.daily", otherApp(device));
        pick(device, "More apps");
        assertTrue(otherApp(device).startsWith("market://developer?id="));
        pick(device, "Website");
        assertEquals("http://forecast-site.example/en", otherApp(device));
    }

    /**
     * Looks through the shadow AlarmManager for an alarm whose PendingIntent targets
     * CurrentNotifyService. It returns null when there is none, and tests use that null to prove
     * the alarm was cancelled.
     */
    private static ShadowAlarmManager.ScheduledAlarm ongoingAlarm(Device device) {
        AlarmManager alarms = (AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(CurrentNotifyService.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void togglesSaveAndApplyTheirSettings() throws Exception {
        Device device = home();
        HomeActivity home = (HomeActivity) device.top();
        PrefHelper prefs = new PrefHelper();
        openDrawer(device);

        // Records the starting state rather than assuming a default; the preference is stored as
        // the string "true" or "false", so the flipped value is compared through String.valueOf.
        boolean km = ((ToggleButton) device.find("tg_distance")).isChecked();
        device.tap("tg_distance");
        assertEquals(String.valueOf(!km), PrefHelper.getStringKey("key_weather_distance_km", home));

        ShadowNotificationManager shown = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        // Switching on must save the flag, schedule the CurrentNotifyService alarm every 30 * 60 *
        // 1000 = 1,800,000 ms and post notification 112233; switching off must undo all three.
        device.tap("tg_alarm").run(1000);
        assertTrue(prefs.getBooleanSPR("key_weather_notification_onoff", home));
        assertEquals(30 * 60 * 1000L, ongoingAlarm(device).interval);
        assertNotNull(shown.getNotification(112233));
        device.tap("tg_alarm");
        assertFalse(prefs.getBooleanSPR("key_weather_notification_onoff", home));
        assertNull(ongoingAlarm(device));
        assertNull(shown.getNotification(112233));
        // With notifications disabled, a tap only shows the enable-notifications toast and leaves
        // the flag off with no alarm.
        shown.setNotificationsEnabled(false);
        device.tap("tg_alarm");
        assertEquals(home.getString(R.string.text_msg_enable_notification), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBooleanSPR("key_weather_notification_onoff", home));
        assertNull(ongoingAlarm(device));

        ImageView bgIcon = home.findViewById(R.id.iv_auto_change_bg);
        device.tap("tg_backround_by_weather");
        // The flag is read with a default of true, so the first tap is expected to turn automatic
        // backgrounds off, swap the icon to its off resource and clear the home background image;
        // the second tap turns it back on.
        assertFalse(prefs.getBooleanSPR("key_weather_auto_change_bg_flag", home, true));
        assertEquals(R.drawable.ic_bg_auto_change_off, shadowOf(bgIcon.getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) home.findViewById(R.id.iv_bg_home)).getDrawable());
        device.tap("tg_backround_by_weather");
        assertTrue(prefs.getBooleanSPR("key_weather_auto_change_bg_flag", home, true));
        assertEquals(R.drawable.ic_bg_auto_change_on, shadowOf(bgIcon.getDrawable()).getCreatedFromResId());

        // A fresh launch must rebuild the toggles from saved preferences: distance keeps its
        // flipped value and the alarm stays off, as the last tap left it.
        Device again = new Device().launch().run(500);
        openDrawer(again);
        assertEquals(!km, ((ToggleButton) again.find("tg_distance")).isChecked());
        assertFalse(((ToggleButton) again.find("tg_alarm")).isChecked());
    }

    @Test
    public void removeAdsWhenPaidAndLocationsWhenOfflineStayOnHome() throws Exception {
        Device device = home();
        // With the remove-ads state set to 1, picking Remove ads opens no screen; home shows the
        // already-removed message, and Close dismisses it.
        RemoveAdsPrefs.setRemoveAdsState(device.app, 1);
        pick(device, "Remove ads");
        assertEquals(HomeActivity.class, device.top().getClass());
        assertTrue(device.screenText().contains("Ads are already removed on this device."));
        device.tap("Close");

        Device again = new Device().launch().run(500);
        openDrawer(again);
        // After a relaunch with that state, the drawer no longer has a Remove ads item, so find
        // returns null.
        assertNull(again.find("Remove ads"));
        // Clearing the active network makes Manage locations stay on home and show the no-network
        // message instead of opening.
        shadowOf((ConnectivityManager) again.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        again.tap("Manage locations");
        assertEquals(HomeActivity.class, again.top().getClass());
        assertTrue(again.screenText().contains("No network connection"));
    }
}
