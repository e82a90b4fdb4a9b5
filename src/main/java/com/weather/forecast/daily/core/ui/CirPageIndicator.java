/*
 * Draws one circle per real page and fills the one for the current pager item. It registers itself
 * on the pager and redraws on each selection. Every pager callback is forwarded to an optional
 * second listener, because the pager's listener slot is taken by this view. The two end copies are
 * left out of the count, and their positions are mapped onto the real pages.
 */
package com.weather.forecast.daily.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles, one per location page, with the current one filled. It listens to the pager
 * and hands each page change on to the listener it is given. With two or more pages the pager
 * holds a copy at each end, which are not drawn.
 */
public class CirPageIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes this view from any earlier pager first, so a view that is reattached does not get
     * callbacks twice.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    /**
     * The listener may be null; every callback checks it for null.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            listener.onPageSelected(position);
        }
        // Redraws only on selection, so the filled dot changes when a page settles, not while
        // dragging.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until a pager with an adapter is set.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int current = viewPager.getCurrentItem();
        // Removes the two end copies and shifts the index by one. With 5 items there are 3 dots:
        // item 1 maps to dot 0, item 4, the trailing copy, maps to (3 + 3) % 3 = 0, and item 0
        // maps to 2.
        if (count > 1) {
            count -= 2;
            current = (current - 1 + count) % count;
        }
        // Circles are half the view's height across and spaced 3 radii apart, which leaves one
        // radius between them. With height 40 and width 200, radius 10 and step 30 put 3 dots at x
        // = 70, 100 and 130.
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
