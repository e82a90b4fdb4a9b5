/*
 * Declares a single callback that receives the view, its index and a selected flag.
 */
package com.weather.forecast.daily.core.ui;

import android.view.View;

/**
 * Told when a list row is tapped: the tapped view, the row's index and whether it is now selected.
 */
public interface ItemStateListener {

    void onItemStateChanged(View view, int position, boolean isSelected);
}
