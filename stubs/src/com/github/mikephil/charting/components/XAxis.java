// Stand-in for MPAndroidChart 3.0.x, which no registry reachable here serves:
// the horizontal axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
