// Stand-in for MPAndroidChart 3.0.x, which no registry reachable here serves:
// the area of the chart view that the data is drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    /**
     * Never sized here, so it stays empty; MPAndroidChart sets it from the chart's dimensions as
     * the chart lays out.
     */
    private final RectF contentRect = new RectF();

    public RectF getContentRect() { return contentRect; }
}
