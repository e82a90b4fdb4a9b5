/*
 * Draws a wind compass: a faint ring with short ticks at the four edge midpoints, and a white
 * needle through the centre with a two-barb head at the point opposite the set bearing. Each
 * constructor calls initView, which builds the paints and sizes once. setDegree stores the angle
 * in radians, and onDraw derives all geometry from the current view size, so the new angle shows
 * on the next draw.
 */
package com.weather.forecast.daily.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.utility.UtilsLib;
import com.weather.forecast.daily.R;

public class WindDirectView extends View {

  private float strokeWidth;
  private Paint ringPaint;
  private Paint needlePaint;

  private double needleSpread;
  private int needleLength;

  private int tickLength;
  private double degree;

  public WindDirectView(Context context) {
    super(context);
    initView(context);
  }

  public WindDirectView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public WindDirectView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
    // One dp in pixels, shared by both paints and used to inset the ring.
    strokeWidth = UtilsLib.convertDPtoPixel(context,1);

    ringPaint = new Paint();
    ringPaint.setStrokeWidth(strokeWidth);
    ringPaint.setColor(Color.parseColor("#40ffffff"));
    ringPaint.setStyle(Paint.Style.STROKE);

    needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    needlePaint.setStrokeWidth(strokeWidth);
    needlePaint.setColor(Color.parseColor("#ffffff"));

    tickLength = context.getResources().getDimensionPixelSize(R.dimen._2sdp);
    needleLength = tickLength;
    // Each barb of the head leans 30 degrees off the needle line.
    needleSpread = Math.toRadians(30);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float width = getWidth();
    float height = getHeight();
    float xCentre = width / 2;
    float yCentre = height / 2;
    float outerRadius;
    // The radius fits the shorter half-side, inset by half the stroke so the ring's outer edge
    // stays inside the view; e.g. 100x80 px with a 3 px stroke gives 40 - 1.5 = 38.5.
    if (yCentre > xCentre) {
      outerRadius = xCentre - strokeWidth / 2;
    } else {
      outerRadius = yCentre - strokeWidth / 2;
    }

    canvas.drawCircle(xCentre, yCentre, outerRadius, ringPaint);
    canvas.drawLine(xCentre, 0, xCentre, tickLength, ringPaint);
    canvas.drawLine(xCentre, height, xCentre, height - tickLength, ringPaint);
    canvas.drawLine(width, yCentre, width - tickLength, yCentre, ringPaint);
    canvas.drawLine(0, yCentre, tickLength, yCentre, ringPaint);

    // The angle runs clockwise from the top because screen y grows downward: 0 puts (x, y)
    // straight above the centre, and 90 degrees puts it straight right.
    float x = (float) (xCentre + outerRadius * Math.sin(degree));
    float y = (float) (yCentre - outerRadius * Math.cos(degree));

    // point opposite to (x, y) across the centre; the arrow head is drawn here
    float cx = xCentre - (x - xCentre);
    float cy = yCentre - y + yCentre;

    canvas.drawLine(x, y, cx, cy, needlePaint);
    // Both barbs start at the head and run back toward the centre at the angle plus or minus 30
    // degrees, each as long as a tick.
    canvas.drawLine(cx, cy, (float) (cx + needleLength * Math.sin(degree - needleSpread)),
        (float) (cy - needleLength * Math.cos(degree - needleSpread)), needlePaint);
    canvas.drawLine(cx, cy, (float) (cx + needleLength * Math.sin(degree + needleSpread)),
        (float) (cy - needleLength * Math.cos(degree + needleSpread)), needlePaint);
  }

  public void setDegree(double degrees) {
    degree = Math.toRadians(degrees);
  }
}
