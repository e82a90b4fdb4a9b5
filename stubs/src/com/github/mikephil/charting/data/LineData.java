// Stand-in for MPAndroidChart 3.0.x, which no registry reachable here serves:
// the data sets of one line chart and their overall range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;
    private float xMin, xMax;
    private final float[] yMin = new float[2], yMax = new float[2];

    public LineData(ILineDataSet... dataSets) { this(new ArrayList<>(Arrays.asList(dataSets))); }

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    /** Works out the x range and each axis's y range again after the sets' entries changed. */
    public void notifyDataChanged() {
        xMin = yMin[0] = yMin[1] = Float.MAX_VALUE;
        xMax = yMax[0] = yMax[1] = -Float.MAX_VALUE;
        for (ILineDataSet s : dataSets) {
            LineDataSet set = (LineDataSet) s;
            int axis = set.getAxisDependency().ordinal();
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin[axis] = Math.min(yMin[axis], set.getYMin());
            yMax[axis] = Math.max(yMax[axis], set.getYMax());
        }
    }

    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    /**
     * An axis that no set depends on gives Float.MAX_VALUE here (and -Float.MAX_VALUE from
     * getYMax), unlike MPAndroidChart, which then returns the other axis's value.
     */
    public float getYMin(YAxis.AxisDependency axis) { return yMin[axis.ordinal()]; }
    public float getYMax(YAxis.AxisDependency axis) { return yMax[axis.ordinal()]; }
    public int getDataSetCount() { return dataSets.size(); }
    public ILineDataSet getDataSetByIndex(int index) { return dataSets.get(index); }
    public List<ILineDataSet> getDataSets() { return dataSets; }

    public void setValueTextColor(int color) {
        for (ILineDataSet set : dataSets) ((LineDataSet) set).setValueTextColor(color);
    }

    public void setHighlightEnabled(boolean enabled) {
        for (ILineDataSet set : dataSets) ((LineDataSet) set).setHighlightEnabled(enabled);
    }
}
