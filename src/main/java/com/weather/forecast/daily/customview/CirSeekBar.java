/*
 * Draws a half circle whose sweep grows with progress / max. The paints are set up once in the
 * constructor; the geometry is worked out on each draw from the view size. The dot is placed at
 * the end of the sweep.
 */
package com.weather.forecast.daily.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sun's arc from sunrise (left) to sunset (right): a faint half circle, the part already
 * travelled drawn solid, and the sun as a dot at the current progress.
 */
public class CirSeekBar extends View {

  private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF arc = new RectF();
  private int max = 100;
  private int progress = 0;

  public CirSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Stroke width is 2 dp, scaled by screen density.
    float stroke = 2 * getResources().getDisplayMetrics().density;
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeWidth(stroke);
    trackPaint.setColor(Color.parseColor("#40ffffff"));
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(stroke);
    progressPaint.setColor(Color.parseColor("#ffd54f"));
    sunPaint.setColor(Color.parseColor("#ffc107"));
  }

  public void setMax(int max) {
    this.max = max;
    invalidate();
  }

  public void setProgress(int progress) {
    // Clamped to the range 0 to max; a value above max, or a negative one, is pinned to the
    // nearest bound. setMax does not clamp progress again.
    this.progress = Math.max(0, Math.min(progress, max));
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The dot's radius, 6 dp. It is also subtracted from the arc so the dot stays inside the view
    // at both ends.
    float sun = 6 * getResources().getDisplayMetrics().density;
    // Radius is limited by half the width and the full height, since only the top half is drawn.
    float radius = Math.min(getWidth() / 2f, getHeight()) - sun;
    if (radius <= 0 || max <= 0) {
      return;
    }
    float cx = getWidth() / 2f;
    float cy = getHeight() - sun;
    arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
    // Float math: progress 25 of 100 gives a 45° sweep.
    float sweep = 180f * progress / max;
    // Start angle 180 is the left end; positive sweeps go clockwise on screen, over the top to the
    // right.
    canvas.drawArc(arc, 180, 180, false, trackPaint);
    canvas.drawArc(arc, 180, sweep, false, progressPaint);
    // At 45° the angle is 225°, where cos and sin are both about −0.707, so the dot sits up and to
    // the left of the centre.
    double angle = Math.toRadians(180 + sweep);
    canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), sun, sunPaint);
  }
}
