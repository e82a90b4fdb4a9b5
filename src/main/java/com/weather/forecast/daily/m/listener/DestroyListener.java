/*
 * Callback for a destroy event, delivered by DestroyListenerRegistry.notifyDestroyed.
 */
package com.weather.forecast.daily.m.listener;

public interface DestroyListener {

    void onDestroyed();
}
