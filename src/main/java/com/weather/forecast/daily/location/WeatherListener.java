/*
 * Marker interface with no methods, extending Listener, which BaseActivity implements.
 */
package com.weather.forecast.daily.location;

public interface WeatherListener extends Listener {
}
