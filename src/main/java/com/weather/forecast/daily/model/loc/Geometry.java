/*
 * Serializable wrapper around one Position. It is set through the constructor, has no setter and
 * is read back through getLocation.
 */
package com.weather.forecast.daily.model.loc;

import java.io.Serializable;

/**
 * The geometry of a Google Geocoding result; only its location is read.
 */
public class Geometry implements Serializable {
    private Position location;

    public Geometry(Position location) {
        this.location = location;
    }

    public Position getLocation() {
        return location;
    }
}
