/*
 * Enumerates five wind speed units; each carries a code string equal to its constant name.
 */
package com.weather.forecast.daily.model;

import android.content.Context;

import com.weather.forecast.daily.ads.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
    Mph("Mph"),
    Kmh("Kmh"),
    Ms("Ms"),
    Knot("Knot"),
    Fts("Fts");

    protected String value;

    WindSpeed(String value) {
        this.value = value;
    }

    /**
     * Returns one display name per unit in declaration order, Mph, Kmh, Ms, Knot, Fts, each
     * fetched from WeatherUtils with the given Context.
     */
    public static List<String> getList(Context context) {
        List<String> units = new ArrayList<>();
        for (WindSpeed u : values()) {
            units.add(WeatherUtils.getWindSpeedUnitName(context, u));
        }
        return units;
    }

    public String getValue() {
        return value;
    }
}
