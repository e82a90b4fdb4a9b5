/*
 * Calls the presenter makes on the map screen, plus the radar type selection callback.
 */
package com.weather.forecast.daily.activity.radar;

import com.weather.forecast.daily.location.Listener;
import com.weather.forecast.daily.model.AppConfig;

public interface WeatherMapView extends Listener, RadarTypeListener {
    void onConfigLoaded(AppConfig config);

    void showAddress(String address);
}
