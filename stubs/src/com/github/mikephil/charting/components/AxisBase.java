// Stand-in for MPAndroidChart 3.0.x, which no registry reachable here serves:
// an axis: its range (set, or else the data's), line, grid lines and label step.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean granularityEnabled;
    private Float customMin, customMax;
    private float dataMin, dataMax;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    /** With granularity on, labels are at least one unit apart and fall on whole units. */
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }
    public boolean isGranularityEnabled() { return granularityEnabled; }
    public void setAxisMaximum(float max) { customMax = max; }
    public void setAxisMinimum(float min) { customMin = min; }

    /** The chart hands in the data's range; a maximum or minimum set above wins over it. */
    public void calculate(float min, float max) {
        dataMin = min;
        dataMax = max;
    }

    public float getAxisMinimum() { return customMin != null ? customMin : dataMin; }
    public float getAxisMaximum() { return customMax != null ? customMax : dataMax; }
}
