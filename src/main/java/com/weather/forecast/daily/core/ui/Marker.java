package com.weather.forecast.daily.core.ui;

/**
 * Marks the home screen parts (the activity and its drawer) that are handed to each other as
 * callbacks.
 */
public interface Marker {
}
