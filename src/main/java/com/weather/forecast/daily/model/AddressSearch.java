/*
 * Serializable holder for one address search hit: its name, country and latitude/longitude
 * coordinates.
 */
package com.weather.forecast.daily.model;

import java.io.Serializable;

public class AddressSearch implements Serializable {

    public String address_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;

}
