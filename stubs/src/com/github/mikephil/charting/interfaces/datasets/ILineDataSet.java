// Stand-in for MPAndroidChart 3.0.x, which no registry reachable here serves:
// the type a line chart's data sets are handed around as (LineDataSet is the one kind).
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
