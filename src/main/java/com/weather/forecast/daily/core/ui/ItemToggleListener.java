/*
 * Declares a single callback that receives a view and a checked flag.
 */
package com.weather.forecast.daily.core.ui;

import android.view.View;

/**
 * Told when a list row is toggled open or closed.
 */
public interface ItemToggleListener {

    void onItemToggled(View view, boolean isChecked);
}
