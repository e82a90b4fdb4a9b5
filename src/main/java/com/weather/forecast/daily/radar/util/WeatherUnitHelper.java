/*
 * Translates the radar weather types into the pieces a radar request and its display use: the
 * overlay name, a unit symbol, a localized label, a unit query string and the full radar URL. The
 * types are keyed by the names of the nested WeatherParam constants. windUnit, pressureUnit and
 * rainUnit read unit choices from preferences as integer indices and turn them into WindSpeed,
 * Pressure or Precipitation names, which are compared ignoring case. The symbol and the query for
 * a type therefore derive from the same settings. getWeatherTypes lists the eight selectable types
 * with the same titles getParamLabel returns, and buildRadarUrl combines the parts for the saved
 * home-screen type.
 */
package com.weather.forecast.daily.radar.util;

import android.content.Context;

import com.weather.forecast.daily.R;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.model.Precipitation;
import com.weather.forecast.daily.model.Pressure;
import com.weather.forecast.daily.model.WindSpeed;
import com.weather.forecast.daily.model.radar.RadarType;
import com.weather.forecast.daily.ads.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class WeatherUnitHelper {
    /**
     * This is the fallback toApiParam returns for unrecognized types; it holds the constant name
     * "WIND". Being public and non-final, it can be reassigned at run time.
     */
    public static String defaultParamName = WeatherParam.WIND.toString();

    /**
     * null gives "". Types are matched ignoring case, as buildRadarUrl passes them lower-cased.
     */
    public static String toApiParam(String weatherType) {
        if (weatherType == null) {
            return "";
        }
        // Most types map to their lower-case name, but HUMIDITY maps to "rh" and TEMPERATURE to
        // "temp"; for example, "Pressure" gives "pressure".
        if (weatherType.equalsIgnoreCase(WeatherParam.WIND.toString())) {
            return "wind";
        } else if (weatherType.equalsIgnoreCase(WeatherParam.RAIN.toString())) {
            return "rain";
        } else if (weatherType.equalsIgnoreCase(WeatherParam.TEMPERATURE.toString())) {
            return "temp";
        } else if (weatherType.equalsIgnoreCase(WeatherParam.CLOUDS.toString())) {
            return "clouds";
        } else if (weatherType.equalsIgnoreCase(WeatherParam.HUMIDITY.toString())) {
            return "rh";
        } else if (weatherType.equalsIgnoreCase(WeatherParam.PRESSURE.toString())) {
            return "pressure";
        } else if (weatherType.equalsIgnoreCase(WeatherParam.WAVES.toString())) {
            return "waves";
        } else if (weatherType.equalsIgnoreCase(WeatherParam.CURRENTS.toString())) {
            return "currents";
        }

        // Unknown types, including the empty string, reach this line.
        return defaultParamName;
    }

    /**
     * Returns "" for a null argument, HUMIDITY or an unknown type. Wind and currents share the
     * wind-speed setting, which defaults to Kmh.
     */
    public static String getUnitSymbol(Context context, String weatherType) {
        if (context != null && weatherType != null) {
            if (weatherType.equalsIgnoreCase(WeatherParam.TEMPERATURE.toString())) {
                // Temperature follows WeatherUtils.isFahrenheit, not the integer unit preferences
                // the other branches read.
                if (WeatherUtils.isFahrenheit(context)) {
                    return "°F";
                } else {
                    return "°C";
                }
            } else if (weatherType.equalsIgnoreCase(WeatherParam.WIND.toString())
                       || weatherType.equalsIgnoreCase(WeatherParam.CURRENTS.toString())) {
                // windUnit is evaluated once for each comparison; with stored index 1 the first
                // test matches and gives "mph".
                if (windUnit(context)
                        .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                    return "mph";
                } else if (windUnit(context)
                        .equalsIgnoreCase(WindSpeed.Ms.toString())) {
                    return "m/s";
                }
                // Reached for index 0, and whenever windUnit's name matches neither Mph nor Ms.
                return "km/h";
            } else if (weatherType.equalsIgnoreCase(WeatherParam.PRESSURE.toString())) {
                // A unit matching none of the three names (hPa, atm) gives "hPa".
                if (pressureUnit(context)
                        .equalsIgnoreCase(Pressure.inHg.toString())) {
                    return "inHg";
                } else if (pressureUnit(context)
                        .equalsIgnoreCase(Pressure.mmHg.toString())) {
                    return "mmHg";
                } else if (pressureUnit(context)
                        .equalsIgnoreCase(Pressure.mbar.toString())) {
                    // mbar is shown as "mBar", the same spelling buildUnitQuery sends.
                    return "mBar";
                } else {
                    return "hPa";
                }
            } else if (weatherType.equalsIgnoreCase(WeatherParam.CLOUDS.toString())) {
                // Clouds and, further down, waves have no setting of their own and switch on
                // whether the wind unit is mph: index 1 gives "in" and "ft", and any other index
                // gives "mm" and "m".
                if (windUnit(context)
                        .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                    return "in";
                } else {
                    return "mm";
                }
            } else if (weatherType.equalsIgnoreCase(WeatherParam.RAIN.toString())) {
                if (rainUnit(context)
                        .equalsIgnoreCase(Precipitation.in.toString())) {
                    return "in";
                } else {
                    return "mm";
                }
            } else if (weatherType.equalsIgnoreCase(WeatherParam.WAVES.toString())) {
                if (windUnit(context)
                        .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                    return "ft";
                } else {
                    return "m";
                }
            } else {
                return "";
            }

        }
        return "";
    }

    /**
     * Returns the localized display name for a type, with colons removed from the wind and
     * humidity strings. Null arguments or an unmatched type give "". These are the same titles
     * getWeatherTypes puts in its list.
     */
    public static String getParamLabel(Context context, String weatherType) {
        if (context != null && weatherType != null) {
            if (weatherType.equals(WeatherParam.WIND.toString())) {
                return context.getString(R.string.text_lbl_wind)
                        .replace(":", "");
            } else if (weatherType.equalsIgnoreCase(WeatherParam.RAIN.toString())) {
                return context.getString(R.string.radar_title_rain_snow);
            } else if (weatherType.equalsIgnoreCase(WeatherParam.TEMPERATURE.toString())) {
                return context.getString(R.string.text_lbl_temperature);
            } else if (weatherType.equalsIgnoreCase(WeatherParam.CLOUDS.toString())) {
                return context.getString(R.string.radar_title_clouds);
            } else if (weatherType.equalsIgnoreCase(WeatherParam.HUMIDITY.toString())) {
                return context.getString(R.string.text_lbl_humidity).replace(":", "");
            } else if (weatherType.equalsIgnoreCase(WeatherParam.PRESSURE.toString())) {
                return context.getString(R.string.radar_title_pressure);
            } else if (weatherType.equalsIgnoreCase(WeatherParam.WAVES.toString())) {
                return context.getString(R.string.radar_title_waves);
            } else if (weatherType.equalsIgnoreCase(WeatherParam.CURRENTS.toString())) {
                return context.getString(R.string.radar_title_currents);
            }
        }
        return "";
    }

    /**
     * Always starts with "&metric=F" or "&metric=C", and temperature stops there. Other types add
     * "&" plus at most one pair. For example, PRESSURE with mmHg gives
     * "&metric=C&metricPressure=mmHg". HUMIDITY or an unknown type leaves a bare trailing "&",
     * because trim() strips only whitespace. null arguments give "".
     */
    public static String buildUnitQuery(Context context, String weatherType) {
        if (context != null && weatherType != null) {
            StringBuilder querySB = new StringBuilder();
            // The leading "&" lets buildRadarUrl append the result directly after the overlay
            // pair.
            querySB.append("&");
            querySB.append("metric=");
            if (WeatherUtils.isFahrenheit(context)) {
                querySB.append("F");
            } else {
                querySB.append("C");
            }
            if (weatherType.equalsIgnoreCase(WeatherParam.TEMPERATURE.toString())) {
                return querySB.toString();
            }

            // Each branch below tests a different name, so wind and currents share the metricWind
            // pair; for example, CURRENTS with index 2 and Celsius gives
            // "&metric=C&metricWind=ms".
            querySB.append("&");
            if (weatherType.equalsIgnoreCase(WeatherParam.WIND.toString())
                || weatherType.equalsIgnoreCase(WeatherParam.CURRENTS.toString())) {
                querySB.append("metricWind=");
                String unit = windUnit(context);
                if (unit.equalsIgnoreCase(WindSpeed.Mph.toString())) {
                    querySB.append("mph");
                } else if (unit.equalsIgnoreCase(WindSpeed.Ms.toString())) {
                    // The query sends "ms", while getUnitSymbol shows "m/s" for the same setting.
                    querySB.append("ms");
                } else {
                    querySB.append("kmh");
                }
            }
            if (weatherType.equalsIgnoreCase(WeatherParam.PRESSURE.toString())) {
                querySB.append("metricPressure=");
                String unit = pressureUnit(context);
                if (unit.equalsIgnoreCase(Pressure.inHg.toString())) {
                    querySB.append("inHg");
                } else if (unit.equalsIgnoreCase(Pressure.mmHg.toString())) {
                    querySB.append("mmHg");
                } else if (unit.equalsIgnoreCase(Pressure.mbar.toString())) {
                    querySB.append("mBar");
                } else {
                    querySB.append("hPa");
                }
            }
            if (weatherType.equalsIgnoreCase(WeatherParam.CLOUDS.toString())) {
                querySB.append("metricClouds=");
                if (windUnit(context)
                        .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                    querySB.append("in");
                } else {
                    querySB.append("mm");
                }
            }
            if (weatherType.equalsIgnoreCase(WeatherParam.RAIN.toString())) {
                querySB.append("metricRain=");
                if (rainUnit(context)
                        .equalsIgnoreCase(Precipitation.in.toString())) {
                    querySB.append("in");
                } else {
                    querySB.append("mm");
                }
            }
            if (weatherType.equalsIgnoreCase(WeatherParam.WAVES.toString())) {
                querySB.append("metricWaves=");
                if (windUnit(context)
                        .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                    querySB.append("ft");
                } else {
                    querySB.append("m");
                }
            }
            // None of the appended pieces contain whitespace, so trim() leaves the text unchanged.
            return querySB.toString()
                    .trim();
        } else {
            return "";
        }
    }

    /**
     * Builds the eight selectable types in WeatherParam order, and returns a fresh list on each
     * call. Each entry's key is a constant name such as "WIND", which toApiParam, getUnitSymbol
     * and buildUnitQuery accept ignoring case. Each type carries two drawable resource ids.
     */
    public static List<RadarType> getWeatherTypes(Context context) {
        List<RadarType> list = new ArrayList<>();
        list.add(new RadarType(context.getString(R.string.text_lbl_wind)
                                       .replace(":", ""),
                               WeatherParam.WIND.toString(),
                               R.drawable.ic_wind,
                               R.drawable.ic_wind_bold));
        list.add(new RadarType(context.getString(R.string.radar_title_rain_snow),
                               WeatherParam.RAIN.toString(),
                               R.drawable.ic_radar_white_line,
                               R.drawable.ic_radar_white));
        list.add(new RadarType(context.getString(R.string.text_lbl_temperature),
                               WeatherParam.TEMPERATURE.toString(),
                               R.drawable.ic_thermometer_black_line,
                               R.drawable.ic_thermometer_black));
        list.add(new RadarType(context.getString(R.string.radar_title_clouds),
                               WeatherParam.CLOUDS.toString(),
                               R.drawable.ic_clouds_illustration_line,
                               R.drawable.ic_clouds_illustration_bold));
        list.add(new RadarType(context.getString(R.string.text_lbl_humidity)
                                       .replace(":", ""),
                               WeatherParam.HUMIDITY.toString(),
                               R.drawable.ic_humidity_line,
                               R.drawable.ic_humidity_bold));
        list.add(new RadarType(context.getString(R.string.radar_title_pressure),
                               WeatherParam.PRESSURE.toString(),
                               R.drawable.ic_pressure_black_line,
                               R.drawable.ic_pressure_black));
        list.add(new RadarType(context.getString(R.string.radar_title_waves),
                               WeatherParam.WAVES.toString(),
                               R.drawable.ic_wave_statistics_line,
                               R.drawable.ic_wave_statistics_bold));
        list.add(new RadarType(context.getString(R.string.radar_title_currents),
                               WeatherParam.CURRENTS.toString(),
                               R.drawable.ic_compass_line,
                               R.drawable.ic_compass));
        return list;
    }

    /**
     * The stored home-screen type is lowercased before lookup. For example, "RAIN" gives "&overlay=rain&metric=C&metricRain=mm".
     * Coordinates are concatenated with Double.toString, so values below 0.001 in magnitude appear
     * in scientific notation, e.g. 1.0E-4.
     */
    public static String buildRadarUrl(Context context, double lat, double lng) {
        String radarUrl = "http://radar.weatherapp.example/en/radar-mobile";
        // The saved type feeds both the overlay name and the unit query, so the overlay and its
        // units come from one choice.
        String homeScreenParam = PrefHelper.getRadarHomeScreenType(context)
                .toLowerCase();
        // For example, lat 21.03, lng 105.85 and a saved "TEMPERATURE" with Fahrenheit give
        // "?lat=21.03&lng=105.85&overlay=temp&metric=F" after the base address.
        return radarUrl + "?lat=" + lat + "&lng=" + lng + "&overlay=" + toApiParam(homeScreenParam)
               + buildUnitQuery(context, homeScreenParam);
    }

    /**
     * The unit settings store list indices (as WeatherUtils.formatWindSpeed reads them): wind 0
     * km/h, 1 mph, other m/s.
     */
    private static String windUnit(Context context) {
        // The default of 0 means an unset preference reads as km/h.
        int unit = PrefHelper.getIntSPR("key_weather_wind_speed_unit", context, 0);
        return (unit == 0 ? WindSpeed.Kmh : unit == 1 ? WindSpeed.Mph : WindSpeed.Ms).toString();
    }

    /**
     * Pressure 0 mmHg, 1 hPa, 2 atm, 3 mbar (as WeatherUtils.formatPressure reads them); the map has
     * no atm, which gets hPa.
     */
    private static String pressureUnit(Context context) {
        // An unset preference defaults to index 1, which is hPa.
        int unit = PrefHelper.getIntSPR("key_weather_pressure_unit", context, 1);
        return (unit == 0 ? Pressure.mmHg : unit == 3 ? Pressure.mbar : Pressure.hPa).toString();
    }

    /**
     * Precipitation 0 mm, other in.
     */
    private static String rainUnit(Context context) {
        // An unset preference defaults to index 0, which is mm.
        int unit = PrefHelper.getIntSPR("key_weather_precipitation_unit", context, 0);
        return (unit == 0 ? Precipitation.mm : Precipitation.in).toString();
    }

    /**
     * Constant names are the type keys stored in RadarType entries and the values the home-screen
     * preference is compared against, so renaming one changes those keys.
     */
    public enum WeatherParam {
        WIND, RAIN, TEMPERATURE, CLOUDS, HUMIDITY, PRESSURE, WAVES, CURRENTS
    }
}
