/*
 * Enumerates four pressure units; each carries a code string equal to its constant name.
 */
package com.weather.forecast.daily.model;

import android.content.Context;

import com.weather.forecast.daily.ads.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mbar("mbar");

    protected String value;

    Pressure(String value) {
        this.value = value;
    }

    /**
     * Returns one display name per unit in declaration order, mmHg, inHg, hPa, mbar, each fetched
     * from WeatherUtils with the given Context.
     */
    public static List<String> getList(Context context) {
        List<String> units = new ArrayList<>();
        for (Pressure u : values()) {
            units.add(WeatherUtils.getPressureUnitName(context, u));
        }
        return units;
    }

    public String getValue() {
        return value;
    }
}
