package com.weather.forecast.daily.customview;

import android.content.Context;
import android.os.Build;

import f.c.a.a.d.i;
import f.c.a.a.e.f_2;
import f.c.a.a.j.j;

public class DegreeValueFormatter implements f_2 {

    public DegreeValueFormatter(Context context) {
    }

    @Override
    public String a(float value, i axis, int index, j viewPortHandler) {
        StringBuilder builder = new StringBuilder();
        // Math.round gives a whole number: 23.5 becomes "24", -0.5 becomes "0".
        builder.append(Math.round(value));
        // Below Lollipop the label is the bare number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.append("ᵒ");
        return builder.toString().trim();
    }
}
