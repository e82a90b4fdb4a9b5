/*
 * Serializable weather metadata: a list of source names and a units string. Both stay null until
 * their setters are called. getSources returns the stored list itself, so changes made through it
 * show in this object.
 */
package com.weather.forecast.daily.model.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Flags implements Serializable {
    private ArrayList<String> sources;
    private String units;

    public ArrayList<String> getSources() {
        return sources;
    }

    public void setSources(ArrayList<String> sources) {
        this.sources = sources;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
