/*
 * Maps the device's default locale to unit and clock preferences: Fahrenheit or not, 12- or
 * 24-hour time, and integer codes for precipitation, wind speed and pressure units.
 * forCurrentLocale tries the language_country key first, then the bare language, then a fixed
 * default. The values are exposed only through getters.
 */
package com.weather.forecast.daily.activity;

import java.util.HashMap;
import java.util.Locale;

public class LocaleConfig {

    private static final LocaleConfig DEFAULT_CONFIG = new LocaleConfig(
            false,
            false,
            0,
            0,
            1
    );

    /**
     * Double-brace initialisation: an anonymous HashMap subclass fills itself once when the class
     * loads.
     */
    private static final HashMap<String, LocaleConfig> configsByLocale = new HashMap<String, LocaleConfig>() {{
        put("hi", new LocaleConfig(false, true, 0, 0, 1));
        put("en_US", new LocaleConfig(true, true, 1, 1, 3));
        put("ur", new LocaleConfig(false, true, 0, 2, 1));
        put("en_NG", new LocaleConfig(false, true, 0, 2, 3));
        put("bn", new LocaleConfig(false, true, 0, 0, 1));
        put("ru", new LocaleConfig(false, false, 0, 2, 0));
        put("ja", new LocaleConfig(false, false, 0, 2, 1));
        put("es", new LocaleConfig(false, false, 0, 0, 3));
        put("fil", new LocaleConfig(false, true, 0, 0, 0));
        put("en_GB", new LocaleConfig(false, false, 1, 1, 3));
        put("it", new LocaleConfig(false, false, 0, 0, 3));
        put("ko", new LocaleConfig(false, false, 0, 2, 0));
        put("cs", new LocaleConfig(false, false, 0, 2, 1));
    }};

    public static LocaleConfig forCurrentLocale() {
        try {
            Locale locale = Locale.getDefault();

            String lang = locale.getLanguage();
            String country = locale.getCountry();

            // For example, English (United States) builds en_US and finds its entry. Hindi (India)
            // builds hi_IN, misses, then finds hi. English (Australia) misses both en_AU and en
            // and falls back to DEFAULT_CONFIG.
            LocaleConfig config = configsByLocale.get(lang + "_" + country);
            if (config == null) {
                config = configsByLocale.get(lang);
            }

            return config != null ? config : DEFAULT_CONFIG;

        } catch (Exception e) {
            // Any failure during lookup yields the default, so callers never receive null.
            return DEFAULT_CONFIG;
        }
    }

    private boolean fahrenheit;
    private boolean twelveHour;
    /**
     * Unit codes are stored as given; this class does no range check on them.
     */
    private int precipitationUnit;
    private int windSpeedUnit;
    private int pressureUnit;

    public LocaleConfig(boolean fahrenheit, boolean twelveHour, int precipitationUnit, int windSpeedUnit, int pressureUnit) {
        this.fahrenheit = fahrenheit;
        this.twelveHour = twelveHour;
        this.precipitationUnit = precipitationUnit;
        this.windSpeedUnit = windSpeedUnit;
        this.pressureUnit = pressureUnit;
    }

    public boolean isFahrenheit() {
        return fahrenheit;
    }

    public boolean isTwelveHour() {
        return twelveHour;
    }

    public int getPrecipitationUnit() {
        return precipitationUnit;
    }

    public int getPressureUnit() {
        return pressureUnit;
    }

    public int getWindSpeedUnit() {
        return windSpeedUnit;
    }
}
