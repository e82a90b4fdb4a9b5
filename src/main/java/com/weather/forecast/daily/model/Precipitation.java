/*
 * Enumerates two precipitation units; each carries a code string equal to its constant name.
 */
package com.weather.forecast.daily.model;

import android.content.Context;

import com.weather.forecast.daily.ads.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
    mm("mm"),
    in("in");

    protected String value;

    Precipitation(String value) {
        this.value = value;
    }

    /**
     * Returns one display name per unit in declaration order, mm then in, each fetched from
     * WeatherUtils with the given Context.
     */
    public static List<String> getList(Context context) {
        List<String> units = new ArrayList<>();
        for (Precipitation u : values()) {
            units.add(WeatherUtils.getPrecipitationUnitName(context, u));
        }
        return units;
    }

    public String getValue() {
        return value;
    }
}
