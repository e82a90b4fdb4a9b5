// Stand-in for MPAndroidChart 3.0.x, which no registry reachable here serves:
// an axis: its range (set, or else the data's). Its line, grid and labels are not drawn.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private Float customMin, customMax;
    private float dataMin, dataMax;

    public void setDrawGridLines(boolean enabled) { }
    public void setDrawAxisLine(boolean enabled) { }
    public void setGranularityEnabled(boolean enabled) { }
    public void setAxisMaximum(float max) { customMax = max; }
    public void setAxisMinimum(float min) { customMin = min; }

    /** The chart hands in the data's range; a maximum or minimum set above wins over it. */
    public void calculate(float min, float max) {
        // Stores the data range as given, whereas MPAndroidChart widens a range whose ends are
        // equal and adds space above and below on a YAxis.
        dataMin = min;
        dataMax = max;
    }

    public float getAxisMinimum() { return customMin != null ? customMin : dataMin; }
    public float getAxisMaximum() { return customMax != null ? customMax : dataMax; }
}
