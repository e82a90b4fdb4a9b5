/*
 * Serializable pairing of a key string with a list of AddressSearch hits; results stays null until
 * assigned.
 */
package com.weather.forecast.daily.model;

import java.io.Serializable;
import java.util.List;

public class AddressSearchResult implements Serializable {
    public String key = "";
    public List<AddressSearch> results;
}
