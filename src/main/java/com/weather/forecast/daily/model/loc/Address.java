/*
 * Serializable location entry that holds a formatted address, geometry, id, country and city, with
 * flags for an ad placeholder entry and for the current address. Its update time drives a
 * freshness check in isValid, and the formatted address doubles as the location key.
 */
package com.weather.forecast.daily.model.loc;

import java.io.Serializable;

public class Address implements Serializable {
    /**
     * Kept in milliseconds, 5 × 60 × 1000 = 300000, to match System.currentTimeMillis in isValid.
     */
    public static final long EXPIRE_TIME = 5 * 60 * 1000; // 5 minutes
    private String formatted_address;
    private Geometry geometry;

    private long updateTime;
    private int id;
    private boolean isAdView = false;
    public boolean isCurrentAddress = false;
    public String country = "";
    public String city = "";

    public Address() {
    }

    /**
     * Leaves geometry null, id 0 and updateTime 0, so isValid returns false at once unless
     * setUpdateTime is called.
     */
    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    /**
     * Returns the formatted address itself, so two entries with the same address share a key, and
     * a null address gives a null key.
     */
    public String getLocationKey() {
        return formatted_address;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * True only while fewer than 300000 ms have passed since updateTime. With the default
     * updateTime of 0 it is false; an updateTime set 60000 ms ago gives true.
     */
    public boolean isValid() {
        return System.currentTimeMillis() - updateTime < EXPIRE_TIME;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }
}
