/*
 * Serializable holder for a list of Address results. It has no setter or constructor, so results
 * stays null unless a deserializer fills it.
 */
package com.weather.forecast.daily.model.loc;

import java.io.Serializable;
import java.util.List;

/**
 * A Google Geocoding reply to an address search: its results, best match first.
 */
public class LocSearchResult implements Serializable {
    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }
}
