/*
 * Draws the hourly widget: the current temperature with today's minimum and maximum, humidity, UV
 * index, update time, and a row of six hourly forecasts. drawWidget fills the views from the
 * weather data and hands the six slots to fillHourlyForecast; with no data it calls
 * fillPlaceholders. The base class reaches drawWidget only through updateWidget after preferences
 * are loaded, so the unit and time-format fields are current. Any exception thrown here, such as
 * from too short a data list, is logged by updateWidget and the widget is not updated on that
 * call.
 */
package com.weather.forecast.daily.widgetprovider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.weather.forecast.daily.R;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.model.weather.DataHour;
import com.weather.forecast.daily.model.weather.DayData;
import com.weather.forecast.daily.model.weather.WeatherObj;
import com.weather.forecast.daily.radar.util.TimeFormatUtil;

import java.util.ArrayList;

public class HourlyWidget extends BaseWidgetProvider {
    @Override
    protected void drawWidget(Context context, AppWidgetManager widgetManager, int widgetId, WeatherObj weatherObj, boolean isLoadingWeather) {
        // A new RemoteViews is built on every draw and given whole to updateAppWidget, so each
        // branch must set every view it needs.
        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.widget_hourly);
        String widgetLocation = "";
        if (weatherObj != null) {
            customView.setTextViewText(R.id.tv_address, weatherObj.getAddressFormatted());
            // Humidity is a fraction scaled to a percentage; 0.634 shows as 63%.
            customView.setTextViewText(R.id.tv_humdimity, Math.round(weatherObj.getCurrently().getHumidity() * 100.0) + "%");
            customView.setTextViewText(R.id.tv_uv_index, weatherObj.getCurrently().getUvIndex());
            int offset = getTimeOffset(weatherObj);
            // In 12h mode the whole string is upper-cased, month text included, so the AM/PM
            // marker shows in capitals.
            if (timeFormat.equals("12h")) {
                customView.setTextViewText(R.id.tv_updated_time,
                        TimeFormatUtil.formatDateInZone(weatherObj.getUpdatedTime(),
                                offset,
                                WeatherUtils.getMonthDayPattern(context) + " hh:mm a").toUpperCase());
            } else {
                customView.setTextViewText(R.id.tv_updated_time,
                        TimeFormatUtil.formatDateInZone(weatherObj.getUpdatedTime(),
                                offset,
                                WeatherUtils.getMonthDayPattern(context) + " HH:mm"));
            }
            customView.setTextViewText(R.id.tv_summary, WeatherUtils.localizeCondition(weatherObj.getCurrently().getSummary(), context));

            // Values are treated as Fahrenheit and converted only for Celsius; a minimum of 50.0
            // shows as 10 plus the unit symbol. The minimum and maximum come from the first daily
            // entry, so the daily list must not be empty.
            if (temperatureScale.equals("C")) {
                customView.setTextViewText(R.id.tv_temperature,
                        "" + Math.round(WeatherUtils.fahrenheitToCelsius(weatherObj.getCurrently().getTemperature())));
                customView.setTextViewText(R.id.tv_temperature_type, temperatureUnitSymbol);
                DayData dayData = weatherObj.getDaily().getData().get(0);
                customView.setTextViewText(R.id.tv_min_temper,
                        Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getTemperatureMin())) + temperatureUnitSymbol);
                customView.setTextViewText(R.id.tv_max_temper,
                        Math.round(WeatherUtils.fahrenheitToCelsius(dayData.getTemperatureMax())) + temperatureUnitSymbol);
            } else {
                customView.setTextViewText(R.id.tv_temperature, "" + Math.round(weatherObj.getCurrently().getTemperature()));
                customView.setTextViewText(R.id.tv_temperature_type, temperatureUnitSymbol);
                DayData dayData = weatherObj.getDaily().getData().get(0);
                customView.setTextViewText(R.id.tv_min_temper, Math.round(dayData.getTemperatureMin()) + temperatureUnitSymbol);
                customView.setTextViewText(R.id.tv_max_temper, Math.round(dayData.getTemperatureMax()) + temperatureUnitSymbol);
            }

            // The same offset is passed on so the hourly times use the location's zone, like the
            // update time.
            fillHourlyForecast(customView, weatherObj, offset);

        } else {
            fillPlaceholders(context, customView);
        }

        // A tap on refresh sends a one-widget update broadcast to this provider; while loading,
        // the animated icon takes the place of the refresh icon.
        customView.setOnClickPendingIntent(R.id.iv_refresh, createRefreshIntent(context, widgetId, "WIDGET_RELOAD"));
        if (isLoadingWeather) {
            customView.setViewVisibility(R.id.iv_refresh, View.GONE);
            customView.setViewVisibility(R.id.iv_refresh_animation, View.VISIBLE);
        } else {
            customView.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            customView.setViewVisibility(R.id.iv_refresh_animation, View.GONE);
        }

        // A tap on the root container opens the unit settings screen for this widget with its
        // address, or an empty string without data.
        customView.setOnClickPendingIntent(R.id.rl_root_container, createConfigIntent(context, widgetId,
                weatherObj != null ? weatherObj.getAddressFormatted() : widgetLocation));

        widgetManager.updateAppWidget(widgetId, customView);
    }

    /**
     * Writes dash placeholders into every header text field while keeping the unit symbol. The six
     * hourly slots are not touched, so they show what the layout defines. The same RemoteViews
     * comes back to the caller.
     */
    public RemoteViews fillPlaceholders(Context context, RemoteViews customView) {
        customView.setTextViewText(R.id.tv_address, "---");
        customView.setTextViewText(R.id.tv_updated_time, "../..");
        customView.setTextViewText(R.id.tv_summary, "--");
        customView.setTextViewText(R.id.tv_temperature, "--");
        customView.setTextViewText(R.id.tv_temperature_type, temperatureUnitSymbol);
        customView.setTextViewText(R.id.tv_min_temper, "--" + temperatureUnitSymbol);
        customView.setTextViewText(R.id.tv_max_temper, "--" + temperatureUnitSymbol);
        customView.setTextViewText(R.id.tv_humdimity, "--%");
        customView.setTextViewText(R.id.tv_uv_index, "--");

        return customView;
    }

    private void fillHourlyForecast(RemoteViews customView, WeatherObj weatherObj, int offset) {
        // Three parallel arrays of view ids: index i holds the icon, time and temperature views of
        // the i-th slot.
        int[] listImgWeatherStatus = new int[]{R.id.iv_img1, R.id.iv_img2, R.id.iv_img3,
                R.id.iv_img4, R.id.iv_img5, R.id.iv_img6};
        int[] listTextViewTime = new int[]{R.id.tv_time1, R.id.tv_time2, R.id.tv_time3,
                R.id.tv_time4, R.id.tv_time5, R.id.tv_time6};
        int[] listTextViewTemperature = new int[]{R.id.tv_temper1, R.id.tv_temper2, R.id.tv_temper3,
                R.id.tv_temper4, R.id.tv_temp5, R.id.tv_temper6};
        // The first six hourly entries are read, so the list needs at least six; otherwise get
        // throws.
        ArrayList<DataHour> dataHours = weatherObj.getHourly().getData();
        for (int i = 0; i < 6; i++) {
            if (timeFormat.equals("12h")) {
                // Hour times are in seconds and become milliseconds by multiplying by 1000L in
                // long arithmetic; 3600 becomes 3,600,000.
                customView.setTextViewText(listTextViewTime[i],
                        TimeFormatUtil.formatDateInZone(dataHours.get(i).getTime() * 1000L,
                                offset, "hh:mm a").toUpperCase());
            } else {
                // In 24h mode any dots are also stripped before upper-casing.
                customView.setTextViewText(listTextViewTime[i],
                        TimeFormatUtil.formatDateInZone(dataHours.get(i).getTime() * 1000L,
                                offset, "HH:mm").replaceAll("\\.", "").toUpperCase());
            }
            // Hourly temperatures get a fixed °C or °F suffix instead of temperatureUnitSymbol,
            // and are converted from Fahrenheit only for Celsius.
            if (temperatureScale.equals("C")) {
                customView.setTextViewText(listTextViewTemperature[i],
                        String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHours.get(i).getTemperature()))) + "\u00B0C");
            } else {
                customView.setTextViewText(listTextViewTemperature[i],
                        String.valueOf(Math.round(dataHours.get(i).getTemperature())) + "\u00B0F");
            }
            customView.setImageViewResource(listImgWeatherStatus[i], WeatherUtils.getAlternateWeatherIconRes(dataHours.get(i).getIcon()));

        }

    }

}
