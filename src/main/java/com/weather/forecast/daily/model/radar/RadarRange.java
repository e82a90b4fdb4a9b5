/*
 * Integer temperature bounds, set by the constructor from min and max in that order.
 */
package com.weather.forecast.daily.model.radar;

public class RadarRange {
    public int minTemperature = 0;
    public int maxTemperature = 0;

    public RadarRange(int min, int max) {
        minTemperature = min;
        maxTemperature = max;
    }
}
