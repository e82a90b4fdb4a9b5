// Stand-in for MPAndroidChart 3.0.x, which no registry reachable here serves:
// the chart's description label; it has no text unless one is given, so nothing is drawn for it.
package com.github.mikephil.charting.components;

/**
 * Nothing is drawn for it here, whereas MPAndroidChart draws an enabled description with its
 * default label text.
 */
public class Description extends ComponentBase {
}
