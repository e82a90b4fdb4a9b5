/*
 * Serializable user settings: boolean switches for time format, temperature and distance units,
 * lock screen and notifications. It also holds integer unit choices that start at 0 for
 * precipitation and wind speed and at 1 for pressure.
 */
package com.weather.forecast.daily.model;

import java.io.Serializable;

public class Config implements Serializable {
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public boolean isDistanceKm = true;
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;

    public int precipitationUnit = 0;
    public int windSpeedUnit = 0;
    public int pressureUnit = 1;
}
