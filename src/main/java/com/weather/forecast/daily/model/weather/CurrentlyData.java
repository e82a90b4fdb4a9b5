/*
 * Adds the temperature, felt temperature and UV index to the shared DataPoint fields. Here uvIndex
 * is a String, unlike DataHour's float.
 */
package com.weather.forecast.daily.model.weather;

/**
 * A Dark Sky "currently" data point, filled by Gson from the forecast JSON. Times are Unix seconds.
 */
public class CurrentlyData extends DataPoint {
    private double temperature;
    private double apparentTemperature;
    private String uvIndex;

    /**
     * The only setter on any data point; it writes DataPoint's protected time, so a caller can
     * replace the parsed timestamp.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public String getUvIndex() {
        return uvIndex;
    }
}
