/*
 * Extends DataPoint with one day's sunrise and sunset times, temperature extremes, moon phase and
 * UV index. Both uvIndex and moonPhase are Strings, unlike DataHour's float UV index, so callers
 * must parse them before comparing. Only the apparent maximum is stored; there is no apparent
 * minimum.
 */
package com.weather.forecast.daily.model.weather;

/**
 * One Dark Sky daily data point, filled by Gson from the forecast JSON. Times are Unix seconds.
 */
public class DayData extends DataPoint {
    private long sunriseTime;
    private long sunsetTime;
    private String moonPhase;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private String uvIndex;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public String getUvIndex() {
        return uvIndex;
    }
}
