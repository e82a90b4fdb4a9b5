/*
 * Single-constant enum that signals a change in the weather news status.
 */
package com.weather.forecast.daily.model;

public enum WeatherEvent {
    WEATHER_NEWS_STATUS_CHANGED
}
