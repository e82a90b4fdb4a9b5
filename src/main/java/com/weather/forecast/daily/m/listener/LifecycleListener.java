/*
 * Start and stop callbacks, delivered by LifecycleListenerRegistry's notifyStart and notifyStop.
 */
package com.weather.forecast.daily.m.listener;

public interface LifecycleListener {

    void onStarted();

    void onStopped();
}
