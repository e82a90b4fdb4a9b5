package com.weather.forecast.daily.location;

/**
 * This marker interface adds nothing beyond ViewContract.
 */
public interface BaseView extends ViewContract {

}
