/*
 * Draws the centered text widget: update time, weekday and date, address, condition summary,
 * weather icon and current temperature. drawWidget runs through the base class's updateWidget
 * after preferences are loaded, so the unit and time-format fields are current. With no weather
 * data it shows dash placeholders. Taps on the refresh icon send a new update to this provider,
 * and taps on the content open the unit settings screen.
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

public class TextWidgetCenter extends BaseWidgetProvider {
    @Override
    protected void drawWidget(Context context, AppWidgetManager widgetManager, int widgetId, WeatherObj weatherObj, boolean isLoadingWeather) {
        // A new RemoteViews is built on every draw and handed whole to updateAppWidget, so both
        // branches set every text and the icon.
        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.widget_text_center);
        String widgetLocation = "";
        if (weatherObj != null) {
            // Times are shown in the location's zone through its offset, not in the device's zone.
            int offset = getTimeOffset(weatherObj);
            if (timeFormat.equals("12h")) {
                customView.setTextViewText(R.id.tv_date_time, TimeFormatUtil.formatDateInZone(weatherObj.getUpdatedTime(),
                        offset, "hh:mm a"));
            } else {
                customView.setTextViewText(R.id.tv_date_time, TimeFormatUtil.formatDateInZone(weatherObj.getUpdatedTime(),
                        offset, "HH:mm"));
            }

            // The day line is the localized short weekday, a space, then the month-style date.
            String currDate = TimeFormatUtil.formatDateWithLocale(weatherObj.getUpdatedTime(),
                    offset, "EEE", context);
            customView.setTextViewText(R.id.tv_day, currDate + " "
                    + TimeFormatUtil.formatMonthStyleDate(context, weatherObj.getUpdatedTime(), offset));
            customView.setTextViewText(R.id.tv_address, weatherObj.getAddressFormatted());
            customView.setTextViewText(R.id.tv_summary, WeatherUtils.localizeCondition(weatherObj.getCurrently().getSummary(), context));

            customView.setImageViewResource(R.id.iv_weather_status, WeatherUtils.getAlternateWeatherIconRes(weatherObj.getCurrently().getIcon()));

            // The temperature is treated as Fahrenheit and converted only for Celsius, then
            // rounded; 32.0 shows as 0 and 95.0 as 35.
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

        // A tap on refresh sends a one-widget update broadcast to this provider; during a fetch
        // the animated icon replaces the refresh icon.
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
