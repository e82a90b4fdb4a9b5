/*
 * Refreshes weather data for a set of home-screen widgets. onHandleIntent reads the widget ids, a
 * provider class name and a location flag from the intent, then runs a WeatherLoadTask with this
 * service as its callback. It then blocks until onWeatherReady has saved the data for each id and
 * broadcast an update to the provider, or until 15 seconds pass. On timeout it calls
 * onWeatherReady(null) itself, so the provider still gets an update broadcast without new data. On
 * Android 8.0 and later, onCreate makes the service foreground first.
 */
package com.weather.forecast.daily.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.weather.forecast.daily.R;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.location.WeatherCallback;
import com.weather.forecast.daily.location.WeatherLoadTask;
import com.weather.forecast.daily.model.weather.WeatherObj;

public class WidgetUpdateService extends IntentService implements WeatherCallback {
    /**
     * Set from the intent before each load; onWeatherReady reads both this and widgetClass.
     */
    private int[] widgetIds;
    private String widgetClass;
    /**
     * Cleared at the start of each intent, and read and written only under this object's monitor.
     */
    private boolean taskComplete = false;

    public WidgetUpdateService() {
        super("WidgetUpdateService");
    }

    /**
     * Waits up to 15000 ms for markTaskComplete. If the flag is still false, it runs
     * onWeatherReady(null) while holding the lock, which broadcasts without saving anything.
     */
    private void waitForTask() {
        synchronized (this) {
            if (!taskComplete) {
                Log.d("weather app", "daily notify wait task complete");
                try {
                    wait(15000);
                } catch (InterruptedException e) {
                    Log.d("weather app", "interrupted while wait task complete");
                }
                Log.d("weather app", "is finish: " + taskComplete);
                if(!taskComplete) {
                    onWeatherReady(null);
                }
            }
        }
    }

    private void markTaskComplete() {
        synchronized (this) {
            taskComplete = true;
            notify();
        }
    }

    @Override
    public void onWeatherReady(WeatherObj data) {
        // With data, stamps the current time and stores one copy per widget, keyed by the id as a
        // string, e.g. id 42 under "42".
        if (data != null) {
            data.setUpdatedTime(System.currentTimeMillis());
            for (int widgetId : widgetIds) {
                PrefHelper.saveWidgetWeatherData(this, "" + widgetId, data);
            }
        }

        try {
            // The class name comes from PARAM_WIDGET_CLASS. A missing or unknown name throws here,
            // and the catch logs it, so no broadcast is sent.
            Intent intent = new Intent(this, Class.forName(widgetClass));
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            // Marks the broadcast as this service's answer; it is sent whether or not data
            // arrived.
            intent.putExtra("PARAM_GOT_RESULT", true);
            sendBroadcast(intent);
        } catch (Exception ex) {
            Log.d("weather app", "send broadcast got exception: " + ex.getMessage(), ex);
        }

        // Runs even after a failed broadcast, so the waiting worker is always released.
        markTaskComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("weather app", "make notify for foreground service");
            startForegroundNotification();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("weather app", "WidgetUpdateService start process ...");

        if (intent == null) {
            return;
        }

        widgetIds = intent.getIntArrayExtra("PARAM_LIST_WIDGET_IDS");
        // Without ids there is nothing to update, so no load starts.
        if (widgetIds == null || widgetIds.length == 0) {
            return;
        }

        widgetClass = intent.getStringExtra("PARAM_WIDGET_CLASS");
        boolean reqRealLocation = intent.getBooleanExtra("PARAM_REQ_REAL_LOC", false);

        // Reset per intent, because one service instance can handle several intents in turn.
        taskComplete = false;
        // The location flag defaults to false when the extra is absent.
        WeatherLoadTask task = new WeatherLoadTask(this, this, reqRealLocation);
        task.doInBackground();
        task.deliverIfDone(null);

        waitForTask();
    }

    /**
     * Posts the same loading notification as TodayNotifyService, but under id 556699, so the
     * service meets the foreground requirement for startForegroundService starts.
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
            startForeground(556699, builder.build());
        }
    }
}
