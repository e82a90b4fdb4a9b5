/*
 * Receives the weather that WeatherLoadTask loaded, which it may pass as null.
 */
package com.weather.forecast.daily.location;

import com.weather.forecast.daily.model.weather.WeatherObj;

public interface WeatherCallback {

    void onWeatherReady(WeatherObj weatherData);
}
