// Stand-in for MPAndroidChart 3.0.x, which no registry reachable here serves: a line chart view.
// onDraw draws each data set's line (straight or curved), fill, circles and value labels, scaled to
// the x range and to the range of the axis the set depends on. The app turns the axes, legend, grid
// and borders off, so they are not drawn; touch gestures (drag, zoom, highlight) are not handled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;
import java.util.Locale;

/**
 * A plain View drawn in onDraw, unlike MPAndroidChart, whose LineChart extends BarLineChartBase,
 * renders axes, legend and description, and handles touch.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Hands the data's current ranges to the axes and redraws. */
    public void notifyDataSetChanged() {
        if (data != null) {
            xAxis.calculate(data.getXMin(), data.getXMax());
            axisLeft.calculate(data.getYMin(YAxis.AxisDependency.LEFT), data.getYMax(YAxis.AxisDependency.LEFT));
            axisRight.calculate(data.getYMin(YAxis.AxisDependency.RIGHT), data.getYMax(YAxis.AxisDependency.RIGHT));
        }
        invalidate();
    }

    /**
     * These ignore their arguments, unlike MPAndroidChart, where they switch the grid background,
     * borders, touch, drag, scaling, pinch zoom, double-tap zoom, highlight on drag and drag
     * deceleration on or off.
     */
    public void setDrawGridBackground(boolean enabled) { }
    public void setDrawBorders(boolean enabled) { }
    public void setTouchEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setScaleXEnabled(boolean enabled) { }
    public void setScaleYEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    public void setHighlightPerDragEnabled(boolean enabled) { }
    public void setDragDecelerationEnabled(boolean enabled) { }
    public void setDragDecelerationFrictionCoef(float coef) { }

    private float dp(float value) { return value * getResources().getDisplayMetrics().density; }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF area = viewPortHandler.getContentRect();
        float top = dp(8), side = dp(10);
        // With no data nothing at all is drawn, unlike MPAndroidChart, which shows its no-data
        // text in the view.
        int count = data == null ? 0 : data.getDataSetCount();
        for (int i = 0; i < count; i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            float circle = set.isDrawCirclesEnabled() ? dp(set.getCircleRadius()) : 0;
            top = Math.max(top, circle + (set.isDrawValuesEnabled() ? dp(set.getValueTextSize() + 4) : 0));
            side = Math.max(side, circle);
        }
        area.set(getPaddingLeft() + side, getPaddingTop() + top,
                getWidth() - getPaddingRight() - side, getHeight() - getPaddingBottom() - side);
        if (count > 0 && data.getXMin() <= data.getXMax()) {
            for (int i = 0; i < count; i++) drawDataSet(canvas, (LineDataSet) data.getDataSetByIndex(i), i, area);
        }
    }

    /** Where v falls on the axis's range: 0 at its minimum, 1 at its maximum. */
    private static float fraction(float v, AxisBase axis) {
        float min = axis.getAxisMinimum(), range = axis.getAxisMaximum() - min;
        return range == 0 ? 0.5f : (v - min) / range;
    }

    private static String format(float v) {
        return v == Math.rint(v) ? String.valueOf(Math.round(v)) : String.format(Locale.US, "%.1f", v);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index, RectF area) {
        List<Entry> entries = set.getValues();
        int n = entries.size();
        if (n == 0) return;
        YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        float[] points = new float[2 * n];
        for (int i = 0; i < n; i++) {
            points[2 * i] = area.left + fraction(entries.get(i).getX(), xAxis) * area.width();
            points[2 * i + 1] = area.bottom - fraction(entries.get(i).getY(), axis) * area.height();
        }
        Path line = new Path();
        line.moveTo(points[0], points[1]);
        for (int i = 1; i < n; i++) {
            if (set.getMode() == LineDataSet.Mode.LINEAR) {
                line.lineTo(points[2 * i], points[2 * i + 1]);
                continue;
            }
            // A curve whose direction at each point follows its two neighbours (a fifth of their distance).
            int a = Math.max(i - 2, 0), b = i - 1, d = Math.min(i + 1, n - 1);
            line.cubicTo(points[2 * b] + (points[2 * i] - points[2 * a]) * 0.2f, points[2 * b + 1] + (points[2 * i + 1] - points[2 * a + 1]) * 0.2f,
                    points[2 * i] - (points[2 * d] - points[2 * b]) * 0.2f, points[2 * i + 1] - (points[2 * d + 1] - points[2 * b + 1]) * 0.2f,
                    points[2 * i], points[2 * i + 1]);
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(points[2 * n - 2], area.bottom);
            fill.lineTo(points[0], area.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds(Math.round(area.left), Math.round(area.top), Math.round(area.right), Math.round(area.bottom));
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(set.getValueTextSize()));
        float radius = set.isDrawCirclesEnabled() ? dp(set.getCircleRadius()) : 0;
        IValueFormatter formatter = set.getValueFormatter();
        for (int i = 0; i < n; i++) {
            if (radius > 0) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(points[2 * i], points[2 * i + 1], radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(points[2 * i], points[2 * i + 1], radius / 2, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                Entry e = entries.get(i);
                String text = formatter != null ? formatter.getFormattedValue(e.getY(), e, index, viewPortHandler)
                        : format(e.getY());
                float half = paint.measureText(text) / 2; // kept inside the view at the ends
                paint.setColor(set.getValueTextColor());
                canvas.drawText(text, Math.max(half, Math.min(getWidth() - half, points[2 * i])), points[2 * i + 1] - radius - dp(4), paint);
            }
        }
    }
}
