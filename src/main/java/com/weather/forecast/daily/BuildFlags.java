/*
 * Exposes three public boolean constants, each parsed from a literal string when the class loads;
 * two are assigned in the static initializer.
 */
package com.weather.forecast.daily;

public final class BuildFlags {
    public static final boolean alwaysOn = Boolean.parseBoolean("true");
    public static final boolean enabledByDefault;
    public static final boolean disabledByDefault;

    static {
        enabledByDefault = Boolean.parseBoolean("true");
        disabledByDefault = Boolean.parseBoolean("false");
    }
}
