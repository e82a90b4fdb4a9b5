// Stand-in for MPAndroidChart 3.0.x, which no registry reachable here serves:
// one point (x, y) of a data set.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The attached object is not kept: nothing here reads it back. */
    public Entry(float x, float y, Object data) { this(x, y); }

    public float getX() { return x; }
    public float getY() { return y; }
}
