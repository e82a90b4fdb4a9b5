/*
 * Throttles clicks on one listener instance; subclasses implement onSafeClick.
 */
package com.weather.forecast.daily.core.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click within one second of the last one handled, so a
 * double tap does not open a screen twice.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    /**
     * 0 means no click handled yet, so the first click always passes.
     */
    private long lastClickTime = 0;

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        // elapsedRealtime is unaffected by wall-clock changes, so changing the clock cannot block
        // or release clicks.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < 1000) {
            return;
        }
        // Updated only for handled clicks. With clicks at 5000, 5600 and 6100 ms, the second is
        // ignored and the third passes, since 1100 ms have passed since the first.
        lastClickTime = now;
        onSafeClick(v);
    }
}
