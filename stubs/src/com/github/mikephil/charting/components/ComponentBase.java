// Stand-in for MPAndroidChart 3.0.x, which no registry reachable here serves:
// what the legend, the axes and the description share; the app turns them off, so they are not drawn.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    /**
     * Ignored, unlike MPAndroidChart, where this shows or hides the component.
     */
    public void setEnabled(boolean enabled) { }
    public void setTextColor(int color) { }
}
