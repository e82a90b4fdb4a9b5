/*
 * Draws the widget variant whose background picture follows the weather: the current condition,
 * temperature, update time and date over a background chosen from the current icon. The base class
 * calls drawWidget through updateWidget only after preferences are loaded, so timeFormat,
 * temperatureScale and temperatureUnitSymbol are current here. With no weather data the fields
 * show dash placeholders, and taps lead to a refresh broadcast or the unit settings screen.
 */
package com.weather.forecast.daily.widgetprovider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.weather.forecast.daily.R;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.model.weather.WeatherObj;
import com.weather.forecast.daily.radar.util.TimeFormatUtil;

public class BeautyBgWidget extends BaseWidgetProvider {
    @Override
    protected void drawWidget(Context context, AppWidgetManager widgetManager, int widgetId, WeatherObj weatherObj, boolean isLoadingWeather) {
        // A new RemoteViews is built on every draw, and updateAppWidget replaces the widget's
        // whole layout with it, so both branches set every text and image.
        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.widget_beauty_bg);
        String widgetLocation = "";
        if (weatherObj != null) {
            customView.setTextViewText(R.id.tv_address, weatherObj.getAddressFormatted());
            // Times are shown in the location's own zone through its offset, not in the device's
            // zone.
            int offset = getTimeOffset(weatherObj);
            if (timeFormat.equals("12h")) {
                customView.setTextViewText(R.id.tv_date_time, TimeFormatUtil.formatDateInZone(weatherObj.getUpdatedTime(),
                        offset, "hh:mm a"));
            } else {
                customView.setTextViewText(R.id.tv_date_time, TimeFormatUtil.formatDateInZone(weatherObj.getUpdatedTime(),
                        offset, "HH:mm"));
            }

            // The day line joins the localized short weekday and the month-style date with a
            // space.
            String currDate = TimeFormatUtil.formatDateWithLocale(weatherObj.getUpdatedTime(),
                    offset, "EEE", context);
            customView.setTextViewText(R.id.tv_day, currDate + " "
                    + TimeFormatUtil.formatMonthStyleDate(context, weatherObj.getUpdatedTime(), offset));
            customView.setTextViewText(R.id.tv_summary, WeatherUtils.localizeCondition(weatherObj.getCurrently().getSummary(), context));

            customView.setImageViewResource(R.id.iv_weather_status, WeatherUtils.getAlternateWeatherIconRes(weatherObj.getCurrently().getIcon()));
            customView.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getWidgetBackgroundRes(weatherObj.getCurrently().getIcon()));

            // Temperatures are treated as Fahrenheit and converted only for Celsius, then rounded;
            // 68.0 shows as 20 and 71.6 as 22.
            if (temperatureScale.equals("C")) {
                customView.setTextViewText(R.id.tv_temperature,
                        "" + Math.round(WeatherUtils.fahrenheitToCelsius(weatherObj.getCurrently().getTemperature())));
            } else {
                customView.setTextViewText(R.id.tv_temperature, "" + Math.round(weatherObj.getCurrently().getTemperature()));
            }
            customView.setTextViewText(R.id.tv_temperature_type, temperatureUnitSymbol);


        } else {
            customView.setTextViewText(R.id.tv_address, "--");
            customView.setTextViewText(R.id.tv_summary, "--");
            customView.setTextViewText(R.id.tv_date_time, "--:--");
            customView.setTextViewText(R.id.tv_day, "--/--");

            // With no data, the icon and background lookups get an empty string.
            customView.setImageViewResource(R.id.iv_weather_status, WeatherUtils.getAlternateWeatherIconRes(""));
            customView.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getWidgetBackgroundRes(""));

            customView.setTextViewText(R.id.tv_temperature, "--");
            customView.setTextViewText(R.id.tv_temperature_type, temperatureUnitSymbol);
        }

        // A tap on refresh sends a one-widget update broadcast back to this provider.
        customView.setOnClickPendingIntent(R.id.iv_refresh, createRefreshIntent(context, widgetId, "WIDGET_RELOAD"));
        // While a fetch runs, the static refresh icon is hidden and its animated version is shown;
        // the next draw without loading swaps them back.
        if (isLoadingWeather) {
            customView.setViewVisibility(R.id.iv_refresh, View.GONE);
            customView.setViewVisibility(R.id.iv_refresh_animation, View.VISIBLE);
        } else {
            customView.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            customView.setViewVisibility(R.id.iv_refresh_animation, View.GONE);
        }


        // A tap on the content opens the unit settings screen for this widget with its address, or
        // an empty string when there is no data.
        customView.setOnClickPendingIntent(R.id.layout_content_widget, createConfigIntent(context, widgetId,
                weatherObj != null ? weatherObj.getAddressFormatted() : widgetLocation));

        widgetManager.updateAppWidget(widgetId, customView);
    }
}
