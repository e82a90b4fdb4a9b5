/*
 * Plain integer holder for one chart bar. The constructor sets progress, min and max, while
 * progressMax, tempMax and tempMin stay 0 until they are assigned directly.
 */
package com.weather.forecast.daily.model;

public class BarChartField {
    public int progress = 0;
    public int progressMax = 0;
    public int min = 0;
    public int max = 0;

    public int tempMax = 0;
    public int tempMin = 0;

    public BarChartField(int progress, int min, int max) {
        this.progress = progress;
        this.min = min;
        this.max = max;
    }
}
