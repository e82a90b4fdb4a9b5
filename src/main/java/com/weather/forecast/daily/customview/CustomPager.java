/*
 * Subclasses ViewPager and adds only the constructor that layout inflation calls.
 */
package com.weather.forecast.daily.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The home screen's location pager.
 */
public class CustomPager extends ViewPager {

  public CustomPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
