/*
 * Draws the large text widget from the widget_text_large layout: update time, weekday and date,
 * address, condition summary, weather icon and current temperature. The base class calls
 * drawWidget through updateWidget after loading preferences, so timeFormat, temperatureScale and
 * temperatureUnitSymbol hold the current choices. Without weather data, dashes fill each text
 * field. The refresh icon sends a new update to this provider, and the content area opens the unit
 * settings screen.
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

public class TextWidgetLarge extends BaseWidgetProvider {
    @Override
    protected void drawWidget(Context context, AppWidgetManager widgetManager, int widgetId, WeatherObj weatherObj, boolean isLoadingWeather) {
        // A new RemoteViews is built on every draw, and updateAppWidget replaces the widget's
        // whole layout with it, so each branch sets every text and the icon.
        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.widget_text_large);
        String widgetLocation = "";
        if (weatherObj != null) {
            // The location's offset puts the time and date in that place's zone rather than the
            // device's.
            int offset = getTimeOffset(weatherObj);
            if (timeFormat.equals("12h")) {
                customView.setTextViewText(R.id.tv_date_time, TimeFormatUtil.formatDateInZone(weatherObj.getUpdatedTime(),
                        offset, "hh:mm a"));
            } else {
                customView.setTextViewText(R.id.tv_date_time, TimeFormatUtil.formatDateInZone(weatherObj.getUpdatedTime(),
                        offset, "HH:mm"));
            }

            // The localized short weekday is joined to the month-style date with a space.
            String currDate = TimeFormatUtil.formatDateWithLocale(weatherObj.getUpdatedTime(),
                    offset, "EEE", context);

            customView.setTextViewText(R.id.tv_day, currDate + " "
                    + TimeFormatUtil.formatMonthStyleDate(context, weatherObj.getUpdatedTime(), offset));
            customView.setTextViewText(R.id.tv_address, weatherObj.getAddressFormatted());
            customView.setTextViewText(R.id.tv_summary, WeatherUtils.localizeCondition(weatherObj.getCurrently().getSummary(), context));

            customView.setImageViewResource(R.id.iv_weather_status, WeatherUtils.getAlternateWeatherIconRes(weatherObj.getCurrently().getIcon()));

            // The temperature is treated as Fahrenheit and converted only for Celsius, then
            // rounded; 50.0 shows as 10.
            if (temperatureScale.equals("C")) {
                customView.setTextViewText(R.id.tv_temperature,
                        "" + Math.round(WeatherUtils.fahrenheitToCelsius(weatherObj.getCurrently().getTemperature())));
            } else {
                customView.setTextViewText(R.id.tv_temperature, "" + Math.round(weatherObj.getCurrently().getTemperature()));
            }
            customView.setTextViewText(R.id.tv_temperature_type, temperatureUnitSymbol);


        } else {
            customView.setTextViewText(R.id.tv_date_time, "--:--");
            customView.setTextViewText(R.id.tv_day, "--/--");
            customView.setTextViewText(R.id.tv_address, "--");
            customView.setTextViewText(R.id.tv_summary, "--");

            // With no data, the icon lookup gets an empty string.
            customView.setImageViewResource(R.id.iv_weather_status, WeatherUtils.getAlternateWeatherIconRes(""));

            customView.setTextViewText(R.id.tv_temperature, "--");
            customView.setTextViewText(R.id.tv_temperature_type, temperatureUnitSymbol);
        }

        // A tap on refresh sends a one-widget update broadcast back to this provider; while
        // loading, the animated icon is shown in its place.
        customView.setOnClickPendingIntent(R.id.iv_refresh, createRefreshIntent(context, widgetId, "WIDGET_RELOAD"));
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
