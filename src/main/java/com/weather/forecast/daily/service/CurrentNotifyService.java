/*
 * Keeps an ongoing status-bar notification with the current temperature, humidity, summary, local
 * time and address, and reschedules itself every 30 minutes through AlarmManager. Each intent
 * first shows the cached ForecastItem with a spinning refresh icon, then starts a WeatherLoadTask
 * whose result comes back through onWeatherReady, which redraws the notification and saves the new
 * item as the next cache. On Android Q and later the worker thread blocks in waitForWeather until
 * that callback signals or 15 s pass, so the service is not torn down before the redraw. The
 * static helpers start the service, schedule or cancel the alarm and remove the notification.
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
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.weather.forecast.daily.HomeActivity;
import com.weather.forecast.daily.R;
import com.weather.forecast.daily.ads.TemperatureIcons;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.radar.util.TimeFormatUtil;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.location.WeatherCallback;
import com.weather.forecast.daily.location.WeatherLoadTask;
import com.weather.forecast.daily.model.weather.CurrentlyData;
import com.weather.forecast.daily.model.weather.WeatherObj;

import java.util.Calendar;

/**
 * An IntentService runs onHandleIntent for each queued intent on one worker thread; on Android O
 * and later it must call startForeground soon after startForegroundService, which is why the
 * loading notification is posted both in onCreate and for later intents.
 */
public class CurrentNotifyService extends IntentService implements WeatherCallback {
    private PrefHelper prefs = new PrefHelper();
    /**
     * Loaded from preferences at the start of each handled intent and reused by
     * onWeatherReady(null) as the fallback when no fresh weather arrives; may be null if nothing
     * was saved yet.
     */
    private ForecastItem cachedWeather;
    /**
     * Set by signalWeatherReady while holding this object's monitor; cleared before each load.
     */
    private boolean weatherReceived = false;
    /**
     * True only between onCreate and the first onHandleIntent, because onCreate has already posted
     * the foreground notification for that first intent.
     */
    private boolean justCreated = false;

    public CurrentNotifyService() {
        super("NotifyService");
    }

    /**
     * On O and later posts a minimal-importance, badge-less "loading" notification under its own
     * id, separate from the 112233 weather notification, to satisfy the foreground-service rule;
     * below O it does nothing.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("weather app", "make notify for foreground service");
            String NOTIFICATION_CHANNEL_ID = "ForegroundService";
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setSmallIcon(R.drawable.placeholder_icon);
            notificationBuilder.setContentTitle(getString(R.string.frag_home_msg_loading_data));
            notificationBuilder.setContentText(getString(R.string.dlg_loading_content_please_wait));
            Notification notification = notificationBuilder.build();
            int NOTIFICATION_ID = 556677;
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Runs on the thread that delivers the weather callback; taking the same monitor as
     * waitForWeather means the flag change and the wake-up cannot slip in between that method's
     * check and its wait.
     */
    private void signalWeatherReady() {
        synchronized (this) {
            weatherReceived = true;
            notify();
        }
    }

    // Blocks until the weather callback arrives or the timeout passes, then falls back to cached data
    private void waitForWeather() {
        // If the callback already arrived before this lock was taken, the flag is true and the
        // wait is skipped entirely; the timeout is 15 × 1000 = 15,000 ms.
        synchronized (this) {
            if (!weatherReceived) {
                Log.d("weather app", "status notify wait task complete");
                try {
                    wait(15 * 1000);
                } catch (InterruptedException ignored) {
                    Log.d("weather app", "interrupted while wait task complete");
                }
                Log.d("weather app", "is finish: " + weatherReceived);
                // After a timeout or interrupt the notification would still show the spinner, so
                // it is redrawn from the cached item with the refresh button restored;
                // onWeatherReady then re-enters this monitor, which Java allows for the owning
                // thread.
                if (!weatherReceived) {
                    onWeatherReady(null);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("weather app", "NotifyService onCreate");
        startForegroundNotification();
        justCreated = true;
    }

    /**
     * Order matters: foreground notification first, then the on/off preference, then the night
     * check, then cached display, then the load; the flag is cleared before the task starts so a
     * stale true from an earlier intent cannot skip the wait.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("weather app", "Notify service onHandleIntent");
        if (justCreated) {
            justCreated = false;
        } else {
            startForegroundNotification();
        }
        if (!prefs.getBooleanSPR("key_weather_notification_onoff", this)) {
            Log.d("weather app", "show status currently off. abort");
            cancelNotification(this);
            return;
        }
        Calendar now = Calendar.getInstance();
        // Hours 0 through 5 inclusive count as night, so 05:59 skips the update and 06:00 does
        // not; alarm intents carry no extras and so are skipped, while a user refresh is still
        // served.
        boolean isSleeping = now.get(Calendar.HOUR_OF_DAY) <= 5;
        if (isSleeping && !isUserReload(intent)) {
            Log.d("weather app", "user is sleeping. no need update");
            return;
        }
        cachedWeather = PrefHelper.getNotifyWeatherData(this);
        // The true flag swaps the refresh icon for the animation while the load runs; with a null
        // cache the placeholders are shown.
        showNotification(cachedWeather, true);
        weatherReceived = false;
        WeatherLoadTask task = new WeatherLoadTask(this, this, isRealLocation(intent));
	    task.doInBackground();
	    task.deliverIfDone(null);
        // Below Q the method returns without waiting, leaving the redraw to whenever
        // onWeatherReady is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            waitForWeather();
        }
    }

    private boolean isUserReload(Intent intent) {
        return getBooleanExtraOr(intent, "PARAM_USER_RELOAD", false);
    }

    /**
     * Turns the fetched weather into the display item: the temperature text in the user's unit, an
     * icon code for the small status icon, the local time in the location's zone, humidity as a
     * percent and the summary.
     */
    private ForecastItem buildNotifyWeatherInfo(WeatherObj weather) {
        ForecastItem result = new ForecastItem();
        CurrentlyData currently = weather.getCurrently();
        boolean isFahrenheit = WeatherUtils.isFahrenheit(this);
        int temp;
        String description;
        // Negative temperatures are shifted into a separate icon index range
        if (isFahrenheit) {
            String unit = "°" + getString(R.string.text_unit_temperature_f);
            // The raw temperature is in Fahrenheit here and is only rounded; the Celsius branch
            // converts first.
            temp = (int) Math.round(currently.getTemperature());
            description = temp + unit;
            if (-130 <= temp && temp <= -1) {
                // Example: -5 °F becomes code 145, while the text still reads -5 with the unit; 0
                // and positive values keep their own value as the code.
                temp = 140 - temp;
            }
        } else {
            String unit = "°" + getString(R.string.text_unit_temperature_c);
            temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
            description = temp + unit;
            if (-60 <= temp && temp <= -1) {
                // Example: -3 °C becomes code 63; the code range is narrower than for Fahrenheit,
                // and the Fahrenheit item is later drawn with the wide icon set.
                temp = 60 - temp;
            }
        }
        result.setTemperatureCode(temp);
        result.setFahrenheit(isFahrenheit);
        result.setTemperature(description);
        result.setAddress(weather.getAddressFormatted());
        result.setIconName(currently.getIcon());
        int offset = TimeFormatUtil.getOffsetMillis(weather);
        String format = WeatherUtils.is12HourFormat(this) ? "hh:mm a" : "HH:mm";
        result.setTime(TimeFormatUtil.formatCurrentTimeInZone(offset, format));
        String humidity;
        String humidityChar = "%";
        // Humidity is a fraction multiplied by 100 and rounded, so 0.634 becomes 63; right-to-left
        // layouts put the percent sign in front, "%63", others behind, "63%".
        if (WeatherUtils.isRtlLayout(this)) {
            humidity = humidityChar + Math.round(currently.getHumidity() * 100.0);
        } else {
            humidity = Math.round(currently.getHumidity() * 100.0) + humidityChar;
        }
        result.setHumidity(humidity);
        result.setSummary(currently.getSummary());
        return result;
    }

    /**
     * Uses the same id 112233 that showNotification posts with, so it removes exactly that
     * notification.
     */
    public static void cancelNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(112233);
    }

    private boolean isRealLocation(Intent intent) {
        return getBooleanExtraOr(intent, "PARAM_REAL_LOCATION", false);
    }

    /**
     * A null intent gives the default, so a restart without an intent behaves like an alarm tick
     * with both flags false.
     */
    private boolean getBooleanExtraOr(Intent intent, String name, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        return intent.getBooleanExtra(name, defaultValue);
    }

    /**
     * A null result redraws the cached item so the spinner stops; a real result is also saved so
     * the next intent starts from it. On Q and later it releases the thread waiting in
     * waitForWeather.
     */
    @Override
    public void onWeatherReady(WeatherObj result) {
        if (result == null) {
            showNotification(cachedWeather, false);
        } else {
            ForecastItem forecastItem = buildNotifyWeatherInfo(result);
            showNotification(forecastItem, false);
            PrefHelper.saveNotifyWeatherData(this, forecastItem);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            signalWeatherReady();
        }
    }

    /**
     * Called with updating true before a load and false after; it checks the preference again
     * because the user may switch the notification off while a load runs.
     */
    public void showNotification(ForecastItem item, boolean updating) {
        if (!prefs.getBooleanSPR("key_weather_notification_onoff", this)) {
            Log.d("weather app", "show on status is off when pushing notification");
            cancelNotification(this);
            return;
        }
        RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.view_current_notification_small);
        RemoteViews bigView = new RemoteViews(getPackageName(), R.layout.view_current_notification_big);
        if (item == null) {
            smallView.setTextViewText(R.id.tv_time_system, "--:--");
            smallView.setTextViewText(R.id.tv_temperature, "--");
            smallView.setTextViewText(R.id.tv_humdimity, "--");
            smallView.setTextViewText(R.id.tv_summary, "---");
            smallView.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getNotifyIconRes(null));

            bigView.setTextViewText(R.id.tv_time_system, "--:--");
            bigView.setTextViewText(R.id.tv_temperature, "--");
            bigView.setTextViewText(R.id.tv_humdimity, "--");
            bigView.setTextViewText(R.id.tv_summary, "---");
            bigView.setTextViewText(R.id.tv_address_second, "---");
            bigView.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getNotifyIconRes(null));
        } else {
            int bg = WeatherUtils.getNotifyIconRes(item.getIconName());
            smallView.setImageViewResource(R.id.iv_large_weather, bg);
            smallView.setTextViewText(R.id.tv_time_system, item.getTime());
            smallView.setTextViewText(R.id.tv_temperature, item.getTemperature());
            smallView.setTextViewText(R.id.tv_humdimity, item.getHumidity());
            smallView.setTextViewText(R.id.tv_summary, item.getSummary());

            bigView.setImageViewResource(R.id.iv_large_weather, bg);
            bigView.setTextViewText(R.id.tv_time_system, item.getTime());
            bigView.setTextViewText(R.id.tv_temperature, item.getTemperature());
            bigView.setTextViewText(R.id.tv_humdimity, item.getHumidity());
            bigView.setTextViewText(R.id.tv_summary, item.getSummary());
            bigView.setTextViewText(R.id.tv_address_second, item.getAddress());
        }
        // Exactly one of the two refresh views is visible: the animation while loading, the
        // tappable icon otherwise.
        if (updating) {
            smallView.setViewVisibility(R.id.iv_refresh, View.GONE);
            smallView.setViewVisibility(R.id.iv_refresh_animation, View.VISIBLE);
            bigView.setViewVisibility(R.id.iv_refresh, View.GONE);
            bigView.setViewVisibility(R.id.iv_refresh_animation, View.VISIBLE);
        } else {
            smallView.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            smallView.setViewVisibility(R.id.iv_refresh_animation, View.GONE);
            bigView.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            bigView.setViewVisibility(R.id.iv_refresh_animation, View.GONE);
        }
        // The refresh button restarts this service with the user-reload flag so the night check is
        // bypassed, and with real-location set so the load uses the device position.
        Intent refreshIntent = new Intent(this, CurrentNotifyService.class);
        refreshIntent.putExtra("PARAM_USER_RELOAD", true);
        refreshIntent.putExtra("PARAM_APP_VISIBLE", true);
        refreshIntent.putExtra("PARAM_REAL_LOCATION", true);
        PendingIntent refreshPendingIntent = PendingIntent.getService(this, 0, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        smallView.setOnClickPendingIntent(R.id.iv_refresh, refreshPendingIntent);
        bigView.setOnClickPendingIntent(R.id.iv_refresh, refreshPendingIntent);
        Intent appIntent = new Intent(this, HomeActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent appPendingIntent = PendingIntent.getActivity(this, 0, appIntent, 0);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String currentlyNotify;
        // The channel is created each time; recreating an existing channel with the same id is
        // accepted by the platform and keeps the user's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            currentlyNotify = "StatusBarChannel";
            NotificationChannel channel = new NotificationChannel(currentlyNotify, currentlyNotify, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, "StatusBarChannel");
        // -1 is the value of NotificationCompat.PRIORITY_LOW, used on versions before O where
        // channels do not exist.
        notifyBuilder.setPriority(-1);
        int tempIconRes;
        if (item == null) {
        	tempIconRes = TemperatureIcons.getTempIcon(0);
        } else {
            // Without an item the icon for code 0 is used; otherwise the code from
            // buildNotifyWeatherInfo picks the icon, from the wide set for Fahrenheit.
            tempIconRes = item.isFahrenheit() ? TemperatureIcons.getWideTempIcon(item.getTemperatureCode())
                    : TemperatureIcons.getTempIcon(item.getTemperatureCode());
        }
        notifyBuilder.setSmallIcon(tempIconRes);
        notifyBuilder.setOngoing(true);
        notifyBuilder.setContentIntent(appPendingIntent);
        notifyBuilder.setCustomContentView(smallView);
        notifyBuilder.setCustomBigContentView(bigView);
        // Posting under the same id replaces the previous notification, and only the first post
        // makes sound or vibration.
        notifyBuilder.setOnlyAlertOnce(true);
        Notification notification = notifyBuilder.build();
        // Added to the builder's ongoing flag, so clear-all leaves the notification in place.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        manager.notify(112233, notification);
    }

    /**
     * Both branches send the same user-reload intent; on O and later startForegroundService
     * obliges the service to go foreground, which onCreate and onHandleIntent do.
     */
    public static void startNotifyService(Context context, boolean isVisibleApp) {
        Intent statusIntent = new Intent(context, CurrentNotifyService.class);
        statusIntent.putExtra("PARAM_USER_RELOAD", true);
        if (isVisibleApp) {
            statusIntent.putExtra("PARAM_APP_VISIBLE", isVisibleApp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(statusIntent);
            } else {
                context.startService(statusIntent);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(statusIntent);
            } else {
                context.startService(statusIntent);
            }
        }
    }

    /**
     * Builds the same service intent, request code and PendingIntent kind as scheduleRepeating so
     * AlarmManager.cancel matches the scheduled alarm.
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, CurrentNotifyService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pending = PendingIntent.getForegroundService(context, 112233,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pending = PendingIntent.getService(context, 112233,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        alarmManager.cancel(pending);
    }

    /**
     * When isImmediate is true the service runs now and the first alarm is put 30 minutes out;
     * otherwise the alarm itself fires at once.
     */
    public static void scheduleNotify(Context context, boolean isImmediate, boolean fromForeground) {
        if (isImmediate) {
            startNotifyService(context, fromForeground);
        }
        scheduleRepeating(context, isImmediate);
    }

    public static void scheduleRepeating(Context context, boolean isImmediate) {
        Intent intent = new Intent(context, CurrentNotifyService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pending = PendingIntent.getForegroundService(context, 112233,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pending = PendingIntent.getService(context, 112233,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // 30 × 60 × 1000 = 1,800,000 ms; ELAPSED_REALTIME counts from boot and does not wake a
        // sleeping device, so a tick may be delivered late.
        long thirtyMinute = 30 * 60 * 1000L;
        if (isImmediate) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + thirtyMinute, thirtyMinute, pending);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), thirtyMinute, pending);
        }
    }

    /**
     * Stops future alarm ticks and removes the visible notification; a service instance already
     * running is not stopped here.
     */
    public static void cancelAllNotify(Context context) {
        cancelAlarm(context);
        cancelNotification(context);
    }
}
