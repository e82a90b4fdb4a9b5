/*
 * Mutable pair of unit codes for temperature and wind speed, which keep the defaults "C" and "Kmh"
 * when the no-argument constructor is used.
 */
package com.weather.forecast.daily.model;

public class AppConfig {
    public String temperature = "C";
    public String windSpeed = "Kmh";

    public AppConfig() {
    }

    public AppConfig(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
