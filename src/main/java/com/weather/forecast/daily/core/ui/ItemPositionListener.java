/*
 * Declares a single callback that receives a view and an integer position.
 */
package com.weather.forecast.daily.core.ui;

import android.view.View;

/**
 * Told when a list row is touched, with the row's index.
 */
public interface ItemPositionListener {

    void onItemPositionChanged(View view, int position);
}
