/*
 * Extends DataPoint with hourly temperature, apparent temperature and a float UV index. None of
 * these fields has a setter, so they stay at zero unless deserialization fills them.
 */
package com.weather.forecast.daily.model.weather;

/**
 * One Dark Sky hourly data point, filled by Gson from the forecast JSON. Times are Unix seconds.
 */
public class DataHour extends DataPoint {
    private double temperature;
    private double apparentTemperature;
    private float uvIndex;

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public float getUvIndex() {
        return uvIndex;
    }
}
