/*
 * Drives the app through the Device harness under Robolectric to check three things: the daily
 * forecast notification's settings, when its alarm fires and what it posts, and the ongoing
 * status-bar notification. The static helpers do the supporting work. They shift the default time
 * zone so the device clock reads a chosen time. They wait for a notification's expanded view to
 * finish loading and find scheduled alarms by the service their PendingIntent starts. They also
 * imitate a restart. Tests that call clock depend on restoreZone running after each test, so the
 * changed default zone does not reach later tests.
 */
package com.weather.forecast.daily;

import static com.weather.forecast.daily.UnitSettingsTest.text;
import static com.weather.forecast.daily.UnitSettingsTest.weather;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.model.weather.CurrentlyData;
import com.weather.forecast.daily.model.weather.DayData;
import com.weather.forecast.daily.service.CurrentNotifyService;
import com.weather.forecast.daily.service.TodayNotifyService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The daily-notification settings, the daily forecast notification and the status-bar notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * JUnit builds a new instance for each test method, so this records the zone as it was before
     * that test called clock.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Sets the device's time zone so that its clock reads hour:minute now. */
    static void clock(int hour, int minute) {
        long day = 86400000L;
        // The target minute of the day in milliseconds, minus the current UTC millisecond of the
        // day, folded into the range from minus 12 h up to plus 12 h. For 7:30 with UTC at 22:00:
        // 27,000,000 - 79,200,000 + 43,200,000 = -9,000,000, floorMod gives 77,400,000, minus
        // 43,200,000 gives +9:30, and 22:00 plus 9:30 reads 7:30.
        long offset = Math.floorMod((hour * 60L + minute) * 60000L - Math.floorMod(System.currentTimeMillis(), day) + day / 2, day) - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "device"));
    }

    static NotificationManager manager(Device device) {
        return (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static ShadowNotificationManager notifications(Device device) {
        return Shadows.shadowOf(manager(device));
    }

    /** The notification with that id once posted and no longer loading (null after 10 s). */
    static Notification posted(Device device, int id) {
        // Up to 50 polls of 200 ms of device time each, 10 s in all, until the notification exists
        // and counts as loaded.
        for (int i = 0; i < 50 && !loaded(device, notifications(device).getNotification(id)); i++) {
            device.run(200);
        }
        // If the limit runs out, this can still return a notification that is loading, or null.
        return notifications(device).getNotification(id);
    }

    private static boolean loaded(Device device, Notification notification) {
        // The expanded view can only be built from a notification that exists, hence the null
        // guard before shown.
        View refresh = notification == null ? null : shown(device, notification).findViewById(R.id.iv_refresh);
        // A notification counts as loaded when its expanded view has no refresh icon, or when that
        // icon is visible; a hidden refresh icon means it is still loading.
        return notification != null && (refresh == null || refresh.getVisibility() == View.VISIBLE);
    }

    static View shown(Device device, Notification notification) {
        // Each call inflates the expanded RemoteViews into a fresh parent, so the tests read texts
        // and click views that carry the notification's own click actions.
        return notification.bigContentView.apply(device.app, new FrameLayout(device.app));
    }

    static ShadowAlarmManager alarms(Device device) {
        return Shadows.shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE));
    }

    static ShadowAlarmManager.ScheduledAlarm alarm(Device device, Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(device).getScheduledAlarms()) {
            // Matches on the class name of the component in the intent saved in the alarm's
            // PendingIntent; the first match wins, and null means no alarm targets that service.
            if (Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The daily alarm repeats daily from the next hour:minute, up to five minutes late. */
    static void assertDailyAlarmAt(Device device, int hour, int minute) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(device, TodayNotifyService.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Minutes between the alarm's local time of day and the requested one, both in the default
        // zone; for 18:30 and an alarm at 18:32 this is 2.
        int late = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE) - hour * 60 - minute;
        assertTrue(late + " min late", late >= 0 && late < 5);
        // 86,700,000 ms is one day plus five minutes, so the trigger must be the next occurrence
        // and not one a day later.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && alarm.triggerAtTime < System.currentTimeMillis() + 86700000L);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    /** Alarms and notifications are gone after a restart; then the system says it has booted. */
    static void reboot(Device device) {
        // Each alarm is cancelled through its own operation, because the shadow keeps alarms until
        // they are cancelled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(device).getScheduledAlarms()) {
            ((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        manager(device).cancelAll();
        // After alarms and notifications are cleared, the broadcast lets the app's boot handling
        // rearm them, and run gives that time to finish.
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.run(300);
    }

    static long percent(double fraction) {
        // Rounds a fraction from 0 to 1 to a whole percent, for example 0.875 becomes 88.
        return Math.round(fraction * 100);
    }

    @Test
    public void dailySwitchAndMorningTimeScheduleTheDailyAlarm() throws Exception {
        // Done ends the first-run setup; the 3 s give the home screen time to load.
        Device device = new Device().launch().tap("tv_button_done").run(3000);
        device.tap("ll_item_notify").tap("toggle_notify_onoff");
        // The switch is stored as the string "true" or "false", not as a boolean.
        assertEquals("true", PrefHelper.getStringKey("key_weather_daily_notification_option", device.app));
        // With no time chosen, the daily alarm defaults to 7:00.
        assertDailyAlarmAt(device, 7, 0);
        assertEquals("Daily notification\nDaily forecast notification\nOn\nMorning\n7:00 AM\n", device.screenText());

        device.tap("ll_morning_time");
        TimePicker picker = (TimePicker) device.find("time_picker");
        // The picker is set directly; Done applies it, and the screen then shows the time in
        // 12-hour form.
        picker.setHour(18);
        picker.setMinute(30);
        device.tap("btn_done");
        assertEquals("6:30 PM", text(device.screen(), R.id.tv_morning_time));
        assertDailyAlarmAt(device, 18, 30);

        device.tap("toggle_notify_onoff");
        assertEquals("false", PrefHelper.getStringKey("key_weather_daily_notification_option", device.app));
        // Switching off must also cancel the alarm, not only store "false".
        assertNull(alarm(device, TodayNotifyService.class));
    }

    @Test
    public void withNotificationsBlockedTheSwitchesTakeNoTapAndNothingIsScheduled() throws Exception {
        Device device = new Device();
        // Blocked before launch so the setup screen already sees it; its toggle taps then only
        // raise the toast checked below.
        notifications(device).setNotificationsEnabled(false);
        device.launch().tap("tg_notify_settings").tap("tg_status_bar_settings").tap("tv_button_done").run(3000);
        assertEquals(device.app.getString(R.string.text_msg_enable_notification), ShadowToast.getTextOfLatestToast());

        device.tap("ll_item_notify").tap("toggle_notify_onoff");
        assertFalse(((ToggleButton) device.find("toggle_notify_onoff")).isChecked());
        assertEquals("false", PrefHelper.getStringKey("key_weather_daily_notification_option", device.app));
        // No alarm of any kind may be scheduled while notifications are blocked.
        assertTrue(alarms(device).getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyAlarmPostsTheDaysForecastAndBootRearmsIt() throws Exception {
        // Half an hour after the default 7:00, inside the window the later test pins down, so the
        // alarm posts.
        clock(7, 30);
        Device device = new Device();
        device.savePlace("Tokyo,Japan", 35.6762, 139.6503);
        device.launch().tap("tg_notify_settings").tap("tv_button_done").run(3000);
        // fireAlarm must succeed, which requires the daily alarm set up during first-run setup to
        // exist.
        assertTrue(device.fireAlarm());
        View shown = shown(device, posted(device, 10000));
        // Without the location permission the first saved place is shown.
        DayData today = weather(device, "Tokyo,Japan").getDaily().getData().get(0);
        // The setup kept its default units, so the minimum and maximum are rounded Fahrenheit
        // values.
        assertEquals(Math.round(today.getTemperatureMin()) + "°F ~ " + Math.round(today.getTemperatureMax()) + "°F",
                text(shown, R.id.tv_temperature));
        assertEquals(today.getSummary(), text(shown, R.id.tv_summary));
        assertEquals(percent(today.getPrecipProbability()) + "%", text(shown, R.id.tv_rain_probability));
        assertEquals(percent(today.getHumidity()) + "%", text(shown, R.id.tv_humdimity));

        // After the restart the forecast is posted again and the alarm is back at 7:00.
        reboot(device);
        assertNotNull(posted(device, 10000));
        assertDailyAlarmAt(device, 7, 0);
        // The status-bar notification was left off.
        assertNull(alarm(device, CurrentNotifyService.class));
        assertNull(notifications(device).getNotification(112233));
    }

    @Test
    public void dailyNotificationPostsOnlyWithinThreeHoursOfItsTime() throws Exception {
        Device device = new Device().launch().tap("tv_button_done").run(3000);
        // {set hour, minute, clock hour, minute, posted}; windows that cross midnight wrap.
        int[][] cases = {{7, 0, 10, 0, 1}, {7, 0, 10, 1, 0}, {7, 0, 3, 59, 0}, {1, 30, 22, 30, 1}, {1, 30, 22, 29, 0},
                {22, 15, 1, 15, 1}, {22, 15, 1, 16, 0}};
        for (int[] c : cases) {
            PrefHelper.saveIntSPR("key_weather_temp_data_notify_hour_morning", c[0], device.app);
            PrefHelper.saveIntSPR("key_weather_temp_data_notify_minutes_morning", c[1], device.app);
            clock(c[2], c[3]);
            // Clears any notification left by the previous case, so only this case's service run
            // can post one.
            manager(device).cancelAll();
            device.runService(new Intent(device.app, TodayNotifyService.class));
            // Cases expected to post wait up to 10 s; the others get one second of device time
            // before the notification is read.
            Notification posted = c[4] == 1 ? posted(device, 10000) : device.run(1000) == null ? null : notifications(device).getNotification(10000);
            // The failure message is the case array, so a failing row names itself.
            assertEquals(Arrays.toString(c), c[4] == 1, posted != null);
        }
    }

    @Test
    public void statusBarNotificationShowsTheWeatherRefreshesAndSwitchesOff() throws Exception {
        // Noon, a daytime hour at which the alarm posts.
        clock(12, 0);
        Device device = new Device();
        device.savePlace("Tokyo,Japan", 35.6762, 139.6503);
        device.launch().tap("tg_status_bar_settings").tap("tv_button_done").run(3000);
        assertTrue(device.fireAlarm());
        Notification notification = posted(device, 112233);
        View shown = shown(device, notification);
        CurrentlyData now = weather(device, "Tokyo,Japan").getCurrently();
        assertEquals(Math.round(now.getTemperature()) + "°F", text(shown, R.id.tv_temperature));
        assertEquals(percent(now.getHumidity()) + "%", text(shown, R.id.tv_humdimity));
        assertEquals(now.getSummary(), text(shown, R.id.tv_summary));
        assertEquals("Tokyo,Japan", text(shown, R.id.tv_address_second));
        // The shown time is in Tokyo's UTC+9 offset; it may have been rendered in the previous
        // minute, so either minute is accepted.
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("hh:mm a", Locale.US).withZone(ZoneOffset.ofHours(9));
        String time = text(shown, R.id.tv_time_system);
        assertTrue(time, time.equals(clock.format(Instant.now())) || time.equals(clock.format(Instant.now().minusSeconds(60))));
        // The notification must be both ongoing and impossible to clear.
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
                notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
        // The status-bar alarm repeats every 30 minutes.
        assertEquals(30 * 60 * 1000L, alarm(device, CurrentNotifyService.class).interval);

        // At night the alarm leaves the notification as it is; its refresh button reloads it.
        clock(3, 0);
        // Cleared so that any repost by the alarm at 3:00 would be visible.
        manager(device).cancelAll();
        assertTrue(device.fireAlarm());
        device.run(1000);
        assertNull(notifications(device).getNotification(112233));
        // The view inflated earlier still sends the refresh action when clicked.
        shown.findViewById(R.id.iv_refresh).performClick();
        assertNotNull(posted(device, 112233));

        notification.contentIntent.send();
        // The content intent opens HomeActivity; the run lets that start finish before the
        // restart.
        assertEquals(HomeActivity.class.getName(), Shadows.shadowOf(device.app).peekNextStartedActivity().getComponent().getClassName());
        device.run(500);

        reboot(device);
        assertNotNull(posted(device, 112233));
        assertNotNull(alarm(device, CurrentNotifyService.class));
        // The daily alarm stays unset because the daily switch was never turned on in this test.
        assertNull(alarm(device, TodayNotifyService.class));

        // Turning the status-bar switch off removes both the notification and its alarm.
        device.tap("tg_alarm");
        assertNull(notifications(device).getNotification(112233));
        assertNull(alarm(device, CurrentNotifyService.class));
    }
}
