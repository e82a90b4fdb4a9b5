/*
 * Serializable wrapper around the daily list of DayData; getData hands back the held list itself,
 * or null if it was never filled.
 */
package com.weather.forecast.daily.model.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Dark Sky "daily" block: its data points, today first.
 */
public class DailyData implements Serializable {
    private ArrayList<DayData> data;

    public ArrayList<DayData> getData() {
        return data;
    }
}
