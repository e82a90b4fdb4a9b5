/*
 * Callback for an update event, delivered by UpdateListenerRegistry.notifyUpdated.
 */
package com.weather.forecast.daily.m.listener;

public interface UpdateListener {

    void onUpdated();
}
