/*
 * Serializable wrapper around the hourly list of DataHour; getData returns the held list itself,
 * or null if it was never filled.
 */
package com.weather.forecast.daily.model.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Dark Sky "hourly" block: its data points, oldest first.
 */
public class HourlyData implements Serializable {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
