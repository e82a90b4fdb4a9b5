package com.weather.forecast.daily.location;

/**
 * This marker interface adds nothing beyond Listener.
 */
public interface BaseView extends Listener {

}
