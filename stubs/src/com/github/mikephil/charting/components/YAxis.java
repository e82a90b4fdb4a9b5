// Stand-in for MPAndroidChart 3.0.x, which no registry reachable here serves:
// a vertical axis (left or right); each data set is scaled by the one it depends on.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    /**
     * Ignored; MPAndroidChart draws a line at zero when this is on.
     */
    public void setDrawZeroLine(boolean enabled) { }
}
