/*
 * Handles a broadcast by restarting the notification services that the user's saved preferences
 * enable. The daily notification is started and its schedule set up again. The current-weather
 * notification service is started and rescheduled.
 */
package com.weather.forecast.daily.infodaily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.service.CurrentNotifyService;
import com.weather.forecast.daily.service.TodayNotifyService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("weather app", "Boot receiver trigger");
        try {
            // The option is stored as a string, so only "true" in any letter case enables it; null
            // or any other value counts as off.
            boolean dailyNotifyOn = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_daily_notification_option", context));
            if (dailyNotifyOn) {
                TodayNotifyService.start(context);
                TodayNotifyService.scheduleDailyNotify(context);
            }
            PrefHelper prefHelper = new PrefHelper();
            if (prefHelper.getBooleanSPR("key_weather_notification_onoff", context)) {
                CurrentNotifyService.startNotifyService(context, false);
                CurrentNotifyService.scheduleNotify(context, true, false);
            }
        } catch (Exception e) {

        }
    }
}
