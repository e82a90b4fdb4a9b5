/*
 * Builds the older fixed list of eleven radar layer choices. Each entry pairs a localized title
 * with a layer key and two drawable resource ids. The keys are the names of the nested RadarLayer
 * constants, so a caller matching on them sees strings such as "TEMPERATURE" or "UV_INDEX".
 * RadarTypeSource returns this list only when its flag is false.
 */
package com.weather.forecast.daily.radar.util;

import android.content.Context;

import com.weather.forecast.daily.R;
import com.weather.forecast.daily.model.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class LegacyRadarTypes {

    /**
     * Returns a fresh list on each call, in the fixed order below. The context is used only to
     * resolve string resources, so a null context throws before anything is added.
     */
    public static List<RadarType> getLegacyRadarTypes(Context context) {
        List<RadarType> list = new ArrayList<>();
        // Each title comes from a string resource in the current locale, and each key comes from
        // the enum name.
        list.add(new RadarType(context.getString(R.string.radar_title_temperature), RadarLayer.TEMPERATURE.toString(),
                               R.drawable.ic_thermometer_black_line,
                               R.drawable.ic_thermometer_black));
        list.add(new RadarType(context.getString(R.string.radar_title_fell_live),
                               RadarLayer.APPARENT_TEMPERATURE.toString(),
                               R.drawable.ic_feeling_live,
                               R.drawable.ic_feeling_live_bold));
        list.add(new RadarType(context.getString(R.string.radar_title_radar),
                               RadarLayer.RADAR.toString(),
                               R.drawable.ic_radar_white_line,
                               R.drawable.ic_radar_white));
        // The precipitation-rate entry reuses the radar entry's two icons, so the two entries
        // differ only in title and key.
        list.add(new RadarType(context.getString(R.string.radar_title_forecast),
                               RadarLayer.PRECIPITATION_RATE.toString(),
                               R.drawable.ic_radar_white_line,
                               R.drawable.ic_radar_white));
        list.add(new RadarType(context.getString(R.string.radar_title_wind_speed),
                               RadarLayer.WIND_SPEED.toString(),
                               R.drawable.ic_wind,
                               R.drawable.ic_wind_bold));
        list.add(new RadarType(context.getString(R.string.radar_title_wind_gust),
                               RadarLayer.WIND_GUST.toString(),
                               R.drawable.ic_wind_gust,
                               R.drawable.ic_wind_gust_active));
        list.add(new RadarType(context.getString(R.string.radar_title_dew_point),
                               RadarLayer.DEW_POINT.toString(),
                               R.drawable.ic_swell,
                               R.drawable.ic_swell_active));
        list.add(new RadarType(context.getString(R.string.radar_title_index_uv),
                               RadarLayer.UV_INDEX.toString(),
                               R.drawable.ic_uv_indicator,
                               R.drawable.ic_uv_indicator_bold));
        list.add(new RadarType(context.getString(R.string.radar_title_msl_pressure),
                               RadarLayer.SEA_LEVEL_PRESSURE.toString(),
                               R.drawable.ic_pressure_black_line,
                               R.drawable.ic_pressure_black));
        // replaceAll takes a regex, and "\\:" matches a literal colon, so every colon in the ozone
        // title is dropped; for example, "Ozone:" becomes "Ozone".
        list.add(new RadarType(context.getString(R.string.radar_title_ozone).replaceAll("\\:", ""),
                               RadarLayer.OZONE.toString(),
                               R.drawable.ic_ozone_line,
                               R.drawable.ic_ozone));
        list.add(new RadarType(context.getString(R.string.radar_title_emoji),
                               RadarLayer.EMOJI.toString(),
                               R.drawable.ic_emoji_radar_line,
                               R.drawable.ic_emoji_radar));
        return list;
    }
    
    /**
     * Only toString() of these constants is used, giving the key stored in each RadarType, so
     * renaming a constant changes that key.
     */
    enum RadarLayer {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI
    }
}
