/*
 * Keeps a set of home-screen weather widgets drawn and refreshed, and leaves each layout to a
 * subclass's drawWidget. onReceive first reads two flags from the broadcast, and the framework's
 * dispatch then reaches onUpdate. onUpdate either redraws from the weather saved per widget in
 * PrefHelper, or draws that saved data with a loading indicator and starts a new fetch. Below
 * Android Q the fetch runs in WeatherLoadTask, which reports back through onWeatherReady; from Q
 * on it goes to WidgetUpdateService with the widget ids and this provider's class name. Every draw
 * passes through updateWidget, which reloads the unit and time-format preferences first.
 */
package com.weather.forecast.daily.widgetprovider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.weather.forecast.daily.R;
import com.weather.forecast.daily.activity.ConfigUnitActivity;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.location.WeatherCallback;
import com.weather.forecast.daily.location.WeatherLoadTask;
import com.weather.forecast.daily.model.weather.WeatherObj;
import com.weather.forecast.daily.radar.util.TimeFormatUtil;
import com.weather.forecast.daily.service.WidgetUpdateService;

import java.util.HashMap;
import java.util.Map;

public class BaseWidgetProvider extends AppWidgetProvider implements WeatherCallback {

    /**
     * Display settings that subclasses read while drawing; loadPreferences sets them before each
     * draw, so these starting values only hold until the first draw.
     */
    protected String temperatureScale = "C";
    /**
     * Degree sign followed by the localized C or F unit text; it stays null until loadPreferences
     * runs.
     */
    protected String temperatureUnitSymbol;
    protected String timeFormat = "12h";

    /**
     * Set from the broadcast in onReceive; when true, onUpdate only redraws from stored data and
     * starts no fetch.
     */
    private boolean gotResult;
    /**
     * Also read from the broadcast in onReceive and passed on to the weather fetch in onUpdate.
     */
    private boolean useRealLocation;
    /**
     * onUpdate sets these just before a fetch starts, so onWeatherReady, which receives only the
     * weather result, knows which widgets to redraw and how.
     */
    private int[] widgetIds;
    private Context context;
    private AppWidgetManager widgetManager;
    /**
     * Weather each widget showed before the fetch. If the fetch yields null, the widgets are drawn
     * again from this without the loading indicator.
     */
    private HashMap<Integer, WeatherObj> cachedWeatherByWidgetId;

    /**
     * Subclasses override this to build and push the widget's layout; the code reaches it only
     * through updateWidget.
     */
    protected void drawWidget(Context context, AppWidgetManager widgetManager, int widgetId, WeatherObj weatherObj, boolean isLoadingWeather) {
        throw null;
    }

    @Override
    public void onWeatherReady(WeatherObj weatherObj) {
        // On success the data is stamped with the current time so widgets can show when it was
        // fetched. It is then stored under each widget id, written as a string, before the redraw,
        // so later redraw-only updates read this copy.
        if (weatherObj != null) {//get weather is success
            weatherObj.setUpdatedTime(System.currentTimeMillis());
            for (int widgetId : widgetIds) {//save widget data and update it
                PrefHelper.saveWidgetWeatherData(context, "" + widgetId, weatherObj);
                updateWidget(context, widgetManager, widgetId, weatherObj, false);
            }
        } else {//get weather is fail
            // On failure each widget gets back its earlier data, which may be null, drawn with the
            // loading indicator off.
            for (Map.Entry<Integer, WeatherObj> entry : cachedWeatherByWidgetId.entrySet()) {
                updateWidget(context, widgetManager, entry.getKey(), entry.getValue(), false);
            }
        }
    }

    /**
     * Reloading preferences here keeps units and time format current for every draw. Any exception
     * from drawing is logged and swallowed, so one failing widget does not stop the caller's loop
     * over the others.
     */
    public void updateWidget(Context context, AppWidgetManager widgetManager, int widgetId, WeatherObj weatherObj, boolean isLoadingWeather) {
        try {
            loadPreferences(context);
            drawWidget(context, widgetManager, widgetId, weatherObj, isLoadingWeather);
        } catch (Exception e) {
            Log.d("weather app", "update widget fail: " + e.getMessage(), e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These are read before super.onReceive because the framework dispatches the update
        // broadcast to onUpdate from inside that call, and onUpdate reads these fields.
        useRealLocation = readBooleanExtra(intent, "PARAM_REAL_LOCATION", false);
        gotResult = readBooleanExtra(intent, "PARAM_GOT_RESULT", false);

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager, int[] widgetIds) {
        // A null or empty id list leaves nothing to draw or fetch.
        if (widgetIds == null || widgetIds.length == 0) {
            return;
        }
        Log.d("weather app", "widget update: " + getClass().getName() + ", num widget: " + widgetIds.length);

        // Redraw-only path: stored data is drawn as it is, with no loading indicator and no new
        // fetch.
        if (gotResult) {
            for (int widgetId : widgetIds) {
                try {
                    WeatherObj weatherDisplay = PrefHelper.getWidgetWeatherData(context, "" + widgetId);
                    updateWidget(context, widgetManager, widgetId, weatherDisplay, false);
                } catch (Exception e) {
                    Log.d("weather app", "update widget fail: " + widgetId, e);
                }
            }
            return;
        }

        // Each update gets a new map, so the failure path restores only the widgets from this
        // call. Each widget shows its stored data with the loading indicator while the fetch runs.
        // A widget whose stored data could not be read is left out of the map.
        cachedWeatherByWidgetId = new HashMap<>();
        for (int widgetId : widgetIds) {
            try {
                WeatherObj weatherDisplay = PrefHelper.getWidgetWeatherData(context, "" + widgetId);
                updateWidget(context, widgetManager, widgetId, weatherDisplay, true);
                cachedWeatherByWidgetId.put(widgetId, weatherDisplay);

            } catch (Exception e) {
                Log.d("weather app", "update widget fail: " + widgetId, e);
            }
        }

        this.context = context;
        this.widgetManager = widgetManager;
        this.widgetIds = widgetIds;

        // From Android Q the fetch runs in a foreground service instead of the in-process task.
        // The service gets the ids, the location flag and this class's name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            new WeatherLoadTask(context, this, useRealLocation).execute();
        } else {
            Intent intent = new Intent(context, WidgetUpdateService.class);
            intent.putExtra("PARAM_LIST_WIDGET_IDS", widgetIds);
            intent.putExtra("PARAM_REQ_REAL_LOC", useRealLocation);
            intent.putExtra("PARAM_WIDGET_CLASS", getClass().getName());
            context.startForegroundService(intent);
        }
    }

    /**
     * Builds an update broadcast to this provider class for this one widget that asks for the real
     * location. PARAM_GOT_RESULT is not set, so the receiving onUpdate takes the fetch path.
     */
    protected PendingIntent createRefreshIntent(Context context, int widgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        intent.putExtra("PARAM_REAL_LOCATION", true);
        // The widget id as request code gives each widget its own PendingIntent; FLAG_UPDATE_CURRENT
        // replaces the extras of that widget's earlier one.
        return PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Both settings are stored as strings. Boolean.parseBoolean is true only for "true" in any
     * case, so null or any other value gives 24h and Celsius; for example, "TRUE" selects 12h.
     */
    protected void loadPreferences(Context context) {
        if (Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_format_time_12h_option", context))) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }
        if (Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_fahrenheit_temperature", context))) {
            temperatureScale = "F";
            temperatureUnitSymbol = "\u00B0" + context.getString(R.string.text_unit_temperature_f);
        } else {
            temperatureScale = "C";
            temperatureUnitSymbol = "\u00B0" + context.getString(R.string.text_unit_temperature_c);
        }
    }


    protected int getTimeOffset(WeatherObj weatherObj) {
        return TimeFormatUtil.getOffsetMillis(weatherObj);
    }

    /**
     * start activity ConfigUnitActivity for the given widget
     */
    protected PendingIntent createConfigIntent(Context context, int widgetId, String widgetLocation) {
        Intent intent = new Intent(context, ConfigUnitActivity.class);
        // Using the widget id as the action makes each widget's intent distinct. The fixed request
        // code therefore still gives every widget its own PendingIntent, and FLAG_UPDATE_CURRENT
        // only replaces the extras of that widget's own PendingIntent.
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra("key_weather_location_widget", widgetLocation);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context, 346, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }


    /**
     * A null intent yields the default value instead of failing.
     */
    private boolean readBooleanExtra(Intent intent, String key, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        } else {
            return intent.getBooleanExtra(key, defaultValue);
        }
    }


}
