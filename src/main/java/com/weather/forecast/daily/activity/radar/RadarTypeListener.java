/*
 * Callback through which a chosen radar type reaches its handler.
 */
package com.weather.forecast.daily.activity.radar;

import com.weather.forecast.daily.model.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType type);
}
