/*
 * Serializable coordinate pair, set once through the constructor and read back unchanged. Latitude
 * comes first, matching the constructor's argument order.
 */
package com.weather.forecast.daily.model.loc;

import java.io.Serializable;

/**
 * A point as Google Geocoding writes it: geometry.location {lat, lng}.
 */
public class Position implements Serializable {
    private double lat;
    private double lng;

    public Position(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
