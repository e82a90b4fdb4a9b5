/*
 * Formats chart values for MPAndroidChart as rounded whole numbers, adding a small degree-style
 * mark on Lollipop and later.
 */
package com.weather.forecast.daily.customview;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class DegreeValueFormatter implements IValueFormatter {

    public DegreeValueFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value, Entry axis, int index, ViewPortHandler viewPortHandler) {
        StringBuilder builder = new StringBuilder();
        // Math.round on a float gives an int, so 21.6 becomes "22" with no decimals.
        builder.append(Math.round(value));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.append("ᵒ");
        return builder.toString().trim();
    }
}
