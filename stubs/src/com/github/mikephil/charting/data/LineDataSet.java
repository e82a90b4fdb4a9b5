// Stand-in for MPAndroidChart 3.0.x, which no registry reachable here serves:
// one line of a line chart: its entries and how they are drawn (sizes in dp).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    /** LINEAR joins the points with straight lines, CUBIC_BEZIER with smooth curves. */
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private List<Entry> values;
    private float xMin, xMax, yMin, yMax;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private Mode mode = Mode.LINEAR;
    private int color = ColorTemplate.getHoloBlue();
    private float lineWidth = 1f;
    private boolean drawFilled;
    private int fillColor = ColorTemplate.getHoloBlue();
    private int fillAlpha = 85;
    private Drawable fillDrawable;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private int circleColor = ColorTemplate.getHoloBlue();
    private float circleRadius = 4f;
    private boolean drawValues = true;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 9f;
    private IValueFormatter valueFormatter;
    private boolean highlightEnabled = true;
    private int highLightColor = Color.rgb(255, 187, 115);

    /**
     * The label is dropped, unlike MPAndroidChart, which keeps it for the legend.
     */
    public LineDataSet(List<Entry> values, String label) {
        setValues(values);
    }

    /** Replaces the entries and works out their range again. */
    public void setValues(List<Entry> values) {
        this.values = values;
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (Entry e : values) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    public List<Entry> getValues() { return values; }
    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    public float getYMin() { return yMin; }
    public float getYMax() { return yMax; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }
    public void setMode(Mode mode) { this.mode = mode; }
    public Mode getMode() { return mode; }
    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    /**
     * Any width is stored, unlike MPAndroidChart, which clamps it to between 0 and 10.
     */
    public void setLineWidth(float width) { lineWidth = width; }
    public float getLineWidth() { return lineWidth; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setFillColor(int color) { fillColor = color; fillDrawable = null; }
    public int getFillColor() { return fillColor; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    public int getFillAlpha() { return fillAlpha; }
    /** A fill drawable takes the place of the fill colour. */
    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }
    public Drawable getFillDrawable() { return fillDrawable; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
    public void setCircleColor(int color) { circleColor = color; }
    public int getCircleColor() { return circleColor; }
    /**
     * A radius under 1 is stored too, unlike MPAndroidChart, which leaves the radius unchanged and
     * logs an error.
     */
    public void setCircleRadius(float radius) { circleRadius = radius; }
    public float getCircleRadius() { return circleRadius; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
    public void setValueFormatter(IValueFormatter formatter) { valueFormatter = formatter; }
    public IValueFormatter getValueFormatter() { return valueFormatter; }
    // Highlighting a touched value is not drawn by this stand-in; the settings are kept.
    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
    public void setHighLightColor(int color) { highLightColor = color; }
}
