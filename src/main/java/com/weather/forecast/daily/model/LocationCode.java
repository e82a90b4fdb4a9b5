/*
 * Plain data holder for the IP lookup's JSON: city, country and coordinates have getters, while
 * country_code is public and snake_case with no getter, so callers read that field directly.
 */
package com.weather.forecast.daily.model;

/**
 * The IP lookup's reply: where the device's public address is.
 */
public class LocationCode {
    public String country_code;
    public String city;
    public String country;
    public double latitude;
    public double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
