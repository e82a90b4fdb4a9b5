/*
 * Base for CurrentlyData, DataHour and DayData: it holds the fields all three share and exposes
 * each through a plain getter. Every field except time is private with no setter, so subclasses
 * reach them only through the getters. The time field is protected so that CurrentlyData.setTime
 * can overwrite it. Unset numbers default to 0 and unset strings to null, so a key missing from
 * the reply reads the same as a true zero or an empty value.
 */
package com.weather.forecast.daily.model.weather;

import java.io.Serializable;

/**
 * The fields every Dark Sky data point has (currently, hourly, daily), filled by Gson from the forecast JSON.
 * Times are Unix seconds.
 */
public class DataPoint implements Serializable {
    protected long time;
    private String summary;
    private String icon;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }
}
