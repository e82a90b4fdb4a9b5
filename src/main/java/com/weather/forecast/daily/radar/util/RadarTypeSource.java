/*
 * Chooses which radar type list callers get: the static flag, true by default, picks
 * WeatherUnitHelper's eight-entry list, and false picks the eleven legacy layers.
 */
package com.weather.forecast.daily.radar.util;

import android.content.Context;

import com.weather.forecast.daily.model.radar.RadarType;

import java.util.List;

public class RadarTypeSource {

    public static boolean useNewRadarTypes = true;

    public static List<RadarType> getRadarTypes(Context context) {
        if (useNewRadarTypes) {
            return WeatherUnitHelper.getWeatherTypes(context);
        }
        return LegacyRadarTypes.getLegacyRadarTypes(context);
    }    
}
