/*
 * Posts a weather notification for the first forecast day when the service runs inside a window
 * around the user's chosen time. Static helpers schedule a repeating daily alarm with up to four
 * minutes of random delay, cancel that alarm, start the service right away, or remove the posted
 * notification. On each run, onHandleIntent checks the window, runs a WeatherLoadTask with this
 * service as its callback, and blocks in waitForTask. It stays blocked until onWeatherReady posts
 * the notification and calls markTaskComplete, or until 20 seconds pass. taskComplete is read and
 * written only under the service's own monitor.
 */
package com.weather.forecast.daily.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.weather.forecast.daily.HomeActivity;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.location.WeatherCallback;
import com.weather.forecast.daily.location.WeatherLoadTask;
import com.weather.forecast.daily.model.weather.DayData;
import com.weather.forecast.daily.model.weather.WeatherObj;

import java.util.Calendar;
import java.util.Random;

public class TodayNotifyService extends IntentService implements WeatherCallback {
    /**
     * Set in onWeatherReady. The summary, temperature and notification builders all read its first
     * daily entry.
     */
    private WeatherObj weatherObj;
    /**
     * Set true by markTaskComplete; once it is true, waitForTask returns without waiting.
     */
    private boolean taskComplete = false;

    /**
     * Returns the first day's summary, replaced by a localized text when the device language is
     * not English and a translation exists. Any failure, such as missing daily data, yields an
     * empty string.
     */
    private String getDaySummary() {
        try {
            DayData dayData = weatherObj.getDaily().getData().get(0);
            String summary = dayData.getSummary();
            if(!WeatherUtils.isDeviceLanguageEnglish()) {
                String trans = WeatherUtils.localizeForecastSummary(summary, this);
                if (trans != null) {
                    summary = trans;
                }
            }
            return summary;
        } catch (Exception ex) {
            Log.d("weather app", "daily notify get day summary error: " + ex.getMessage(), ex);
        }
        return "";
    }

    /**
     * Blocks the worker thread until markTaskComplete notifies or 20000 ms pass. Checking the flag
     * under the same lock keeps a notify that came earlier from being missed. On timeout it simply
     * returns, and nothing is posted.
     */
    private void waitForTask() {
        synchronized (this) {
            if (!taskComplete) {
                Log.d("weather app", "daily notify wait task complete");
                try {
                    wait(20000);
                } catch (InterruptedException e) {
                    Log.d("weather app", "interrupted while wait task complete");
                }
                Log.d("weather app", "is finish: " + taskComplete);
            }
        }
    }

    // Accepts triggers within three hours of the configured time, wrapping around midnight.
    private boolean isInNotifyWindow() {
        Calendar calendar = Calendar.getInstance();
        TimeOfDay now = new TimeOfDay(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        // Without a saved setting, the target time is 07:00.
        int targetHour = PrefHelper.getIntSPR("key_weather_temp_data_notify_hour_morning", this, 7);
        int targetMinutes = PrefHelper.getIntSPR("key_weather_temp_data_notify_minutes_morning", this, 0);

        TimeRange[] timeRanges;
        // For hours 0 to 2 the window starts the evening before, e.g. 01:30 gives 22:30 to 23:59
        // plus 00:00 to 04:30.
        if (targetHour < 3) {
            timeRanges = new TimeRange[]{
                    new TimeRange(new TimeOfDay(targetHour - 3 + 24, targetMinutes), new TimeOfDay(23, 59)),
                    new TimeRange(new TimeOfDay(0, 0), new TimeOfDay(targetHour + 3, targetMinutes))
            };
        } else if (targetHour + 3 >= 24) {
            // For hours 21 to 23 the window runs past midnight, e.g. 22:15 gives 19:15 to 23:59
            // plus 00:00 to 01:15.
            timeRanges = new TimeRange[]{
                    new TimeRange(new TimeOfDay(targetHour - 3, targetMinutes), new TimeOfDay(23, 59)),
                    new TimeRange(new TimeOfDay(0, 0), new TimeOfDay(targetHour + 3 - 24, targetMinutes))
            };
        } else {
            // Otherwise the window is a single range, e.g. 07:00 gives 04:00 to 10:00 with both
            // ends included.
            timeRanges = new TimeRange[]{
                    new TimeRange(new TimeOfDay(targetHour - 3, targetMinutes), new TimeOfDay(targetHour + 3, targetMinutes))
            };
        }

        // The current time is compared only to the minute, and one matching range is enough.
        for (TimeRange r : timeRanges) {
            if (r.includes(now)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds the first day's minimum and maximum to whole degrees. The stored values are treated
     * as Fahrenheit and converted to Celsius unless the Fahrenheit setting is on; e.g. in
     * Fahrenheit, 49.6 and 71.5 round to 50 and 72. The result reads min, degree sign, unit, " ~
     * ", then max the same way. Any failure returns null, which makes showNotification abort.
     */
    private String buildTemperatureText() {
        try {
            DayData dayData = weatherObj.getDaily().getData().get(0);
            StringBuilder sb = new StringBuilder();
            long minTemp;
            long maxTemp;
            String unit;

            if (WeatherUtils.isFahrenheit(this)) {
                minTemp = Math.round(dayData.getTemperatureMin());
                maxTemp = Math.round(dayData.getTemperatureMax());
                unit = getString(R.string.text_unit_temperature_f);
            } else {
                minTemp = Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getTemperatureMin()));
                maxTemp = Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getTemperatureMax()));
                unit = getString(R.string.text_unit_temperature_c);
            }

            sb.append(minTemp).append("\u00b0").append(unit).append(" ~ ").append(maxTemp).append("\u00b0").append(unit);
            return sb.toString();
        } catch (Exception ex) {
            Log.d("weather app", "make temperature part fail: " + ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Sets the flag and wakes the worker blocked in waitForTask, holding the same lock that the
     * waiter uses.
     */
    private void markTaskComplete() {
        synchronized (this) {
            taskComplete = true;
            notify();
        }
    }

    /**
     * Does nothing when weatherObj is null or the temperature text fails. Otherwise it fills both
     * views with the first day's icon, summary and range, and posts under id 10000, the same id
     * cancelNotification removes.
     */
    private void showNotification() {
        if (weatherObj != null) {
            Log.d("weather app", "Make notification");
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            String summary = getDaySummary();
            String strTemp = buildTemperatureText();
            if (strTemp == null) {
                Log.d("weather app", "Create content fail. abort");
                return;
            }

            RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.view_today_notification_small);
            RemoteViews bigView = new RemoteViews(getPackageName(), R.layout.view_today_notification_big);
            DayData dayData = weatherObj.getDaily().getData().get(0);
            int iconRes = WeatherUtils.getNotifyIconRes(dayData.getIcon());
            smallView.setImageViewResource(R.id.iv_summary, iconRes);
            bigView.setImageViewResource(R.id.iv_summary, iconRes);

            smallView.setTextViewText(R.id.tv_summary, summary);
            bigView.setTextViewText(R.id.tv_summary, summary);

            smallView.setTextViewText(R.id.tv_temperature, strTemp);
            bigView.setTextViewText(R.id.tv_temperature, strTemp);

            bigView.setTextViewText(R.id.tv_rain_probability_lable, getString(WeatherUtils.getHourPrecipTypeTextRes(dayData)));
            // Fractions are scaled to whole percent, e.g. 0.347 gives 35.
            long rainValue = Math.round(dayData.getPrecipProbability() * 100);
            long humidityValue = Math.round(dayData.getHumidity() * 100);

            // In right-to-left layouts the percent sign goes first. The small view's tv_humdimity
            // shows the rain value, while the big view's shows humidity.
            if (WeatherUtils.isRtlLayout(this)) {
                smallView.setTextViewText(R.id.tv_humdimity, "%" + rainValue);
                bigView.setTextViewText(R.id.tv_humdimity, "%" + humidityValue);
                bigView.setTextViewText(R.id.tv_rain_probability, "%" + rainValue);
            } else {
                smallView.setTextViewText(R.id.tv_humdimity, rainValue + "%");
                bigView.setTextViewText(R.id.tv_humdimity, humidityValue + "%");
                bigView.setTextViewText(R.id.tv_rain_probability, rainValue + "%");
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder;
            // From Android 8.0, notifications need a channel, so the high-importance "DailyNotify"
            // channel is created before the builder uses it. Older versions set priority and
            // defaults on the builder instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("weather app", "create channel for notify");
                NotificationChannel channel = new NotificationChannel("DailyNotify", "DailyNotify", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(this, "DailyNotify");
            } else {
                builder = new NotificationCompat.Builder(this, "DailyNotify");
                builder.setPriority(1);
                builder.setDefaults(0xffffffff);
            }

            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so a
            // tap opens HomeActivity with this intent's flags.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
            builder.setCustomContentView(smallView);
            builder.setCustomBigContentView(bigView);
            builder.setSmallIcon(R.drawable.ic_weather_notify_24dp);

            notificationManager.notify(10000, builder.build());
        } else {
            Log.d("weather app", "weather entity is null. abort");
        }
    }

    public TodayNotifyService() {
        super("AlarmServiceDailyNotify");
    }

    @Override
    public void onWeatherReady(WeatherObj data) {
        this.weatherObj = data;
        showNotification();
        markTaskComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android 8.0 and later, a service started through startForegroundService must call
        // startForeground soon after starting, so this happens here, before any intent is handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("weather app", "make notify for foreground service");
            startForegroundNotification();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("weather app", "daily notify alarm trigger ...");

        // A start outside the window, whether from the alarm or from start(), ends here without
        // loading anything.
        if (!isInNotifyWindow()) {
            Log.d("weather app", "trigger too late. abort");
            return;
        }

        // Passes false in the position where WidgetUpdateService passes its PARAM_REQ_REAL_LOC
        // value.
        WeatherLoadTask task = new WeatherLoadTask(this, this, false);
        // The task is run directly on this worker thread, not started asynchronously. waitForTask
        // then holds the thread until onWeatherReady marks completion.
        task.doInBackground();
        task.deliverIfDone(null);

        waitForTask();
    }

    /**
     * Sets a daily RTC_WAKEUP alarm for today at the given time, moved to tomorrow if that time is
     * less than 10 seconds away or already past. Calendar is lenient, so minute 62 at hour 7
     * becomes 08:02.
     */
    private static void scheduleAlarm(Context context, int reqCode, int hours, int minutes, int seconds) {
        Intent intent = new Intent(context, TodayNotifyService.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Matches the way start() launches the service on 8.0 and later, so the foreground
            // call in onCreate applies to alarm starts too.
            alarmIntent = PendingIntent.getForegroundService(context, reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            alarmIntent = PendingIntent.getService(context, reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);

        Log.d("weather app", "alarm set at: " + hours + ":" + minutes);

        long targetMils = calendar.getTimeInMillis();
        if (targetMils < System.currentTimeMillis() + 10000L) {
            targetMils += AlarmManager.INTERVAL_DAY;
        }

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, targetMils, AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * Removes only the weather notification with id 10000; the foreground notification uses a
     * different id.
     */
    public static void cancelNotification(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(10000);
    }

    /**
     * Runs the service now (after boot); it posts only inside the window around the set time.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TodayNotifyService.class);
        // Starting in the background from 8.0 onward needs startForegroundService, and onCreate
        // then calls startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void scheduleDailyNotify(Context context) {
        // Adds 0 to 4 random minutes and 0 to 58 random seconds to the saved time. The three-hour
        // window in isInNotifyWindow absorbs that delay.
        int randomMinutes = new Random().nextInt(5);
        int randomSeconds = new Random().nextInt(59);
        // Request code 2000 is the value cancelAlarm uses to rebuild the same PendingIntent.
        scheduleAlarm(context,
                2000,
                PrefHelper.getIntSPR("key_weather_temp_data_notify_hour_morning", context, 7),
                PrefHelper.getIntSPR("key_weather_temp_data_notify_minutes_morning", context, 0) + randomMinutes, randomSeconds);
    }

    /**
     * Rebuilds the alarm's PendingIntent with the same service class and request code 2000 before
     * cancelling the alarm.
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, TodayNotifyService.class);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alarmIntent = PendingIntent.getForegroundService(context, 2000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            alarmIntent = PendingIntent.getService(context, 2000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        alarmMgr.cancel(alarmIntent);
    }

    public static void onPrefChanged(Context context, boolean isClearSchedule) {
    }

    /**
     * Posts a minimum-importance loading notification without a badge under id 556688 on the
     * "ForegroundService" channel. WidgetUpdateService uses the same channel with id 556699.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "ForegroundService";
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                    "ForegroundService", NotificationManager.IMPORTANCE_MIN);

            chan.setShowBadge(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            final Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_weather_notify_24dp);
            builder.setContentTitle(getString(R.string.frag_home_msg_loading_data));
            builder.setContentText(getString(R.string.dlg_loading_content_please_wait));
            startForeground(556688, builder.build());
        }
    }

    /**
     * Holds an hour and a minute with no range checks. minutesSince gives a signed difference
     * within one day, e.g. 10:00 since 07:30 is 150.
     */
    private class TimeOfDay {
        private int hour;
        private int minute;

        public TimeOfDay(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        public int minutesSince(TimeOfDay other) {
            int myTotalMinutes = hour * 60 + minute;
            int otherTotalMinutes = other.hour * 60 + other.minute;
            return myTotalMinutes - otherTotalMinutes;
        }
    }

    /**
     * Both ends are inclusive and the range never wraps, so isInNotifyWindow splits any window
     * that crosses midnight into two ranges.
     */
    private class TimeRange {
        private TimeOfDay start;
        private TimeOfDay end;

        public TimeRange(TimeOfDay start, TimeOfDay end) {
            this.start = start;
            this.end = end;
        }

        public boolean includes(TimeOfDay timeOfDay) {
            return timeOfDay.minutesSince(start) >= 0 && timeOfDay.minutesSince(end) <= 0;
        }
    }
}
