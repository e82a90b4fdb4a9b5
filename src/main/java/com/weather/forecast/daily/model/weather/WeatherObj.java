/*
 * Serializable container for one location's weather report. It holds coordinates, a formatted
 * address, current, hourly and daily data blocks, timezone and offset strings, source flags and
 * the time of the last update. It is a plain bean: each private field is read and written only
 * through its own getter and setter, with no checks or derived values.
 */
package com.weather.forecast.daily.model.weather;

import java.io.Serializable;

public class WeatherObj implements Serializable {
    private String addressFormatted;
    /**
     * Unlike GeoPos, these coordinate strings default to empty rather than "0".
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * These three data blocks, like addressFormatted, timezone, offset and flags, start null until
     * they are set, so readers must check them before use.
     */
    private CurrentlyData currently;
    private HourlyData hourly;
    private DailyData daily;

    private String timezone;
    private String offset;
    private Flags flags;
    /**
     * Starts at 0 until setUpdatedTime is called; this class has no expiry rule, unlike
     * Address.isValid.
     */
    private long updatedTime = 0;

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public CurrentlyData getCurrently() {
        return currently;
    }

    public void setCurrently(CurrentlyData currently) {
        this.currently = currently;
    }

    public DailyData getDaily() {
        return daily;
    }

    public void setDaily(DailyData daily) {
        this.daily = daily;
    }

    public Flags getFlags() {
        return flags;
    }

    public void setFlags(Flags flags) {
        this.flags = flags;
    }

    public HourlyData getHourly() {
        return hourly;
    }

    public void setHourly(HourlyData hourly) {
        this.hourly = hourly;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }
}
