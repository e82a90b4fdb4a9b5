/*
 * Holds one forecast entry as plain fields with getters and setters and no logic of its own: an
 * address, a summary, an icon name, humidity, temperature and time as strings, plus an int code
 * and a unit flag. Gson maps each field to a JSON key that differs from its Java name, so any JSON
 * built or parsed by hand must use the keys, not the field names.
 */
package com.weather.forecast.daily.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A plain Serializable holder with no declared serialVersionUID. Adding, removing or retyping
 * fields changes the computed default, and earlier serialized instances then fail to read.
 * PrefHelper stores it as JSON; the serialized names keep the keys already stored.
 */
public class ForecastItem implements Serializable {
    /**
     * The address travels under the key "link", and the time travels under "title"; the other keys
     * follow the same pattern of not matching the field they fill.
     */
    @SerializedName("link")
    private String address;
    @SerializedName("icon")
    private String summary;
    @SerializedName("imageUrl")
    private String iconName;
    @SerializedName("subtitle")
    private String humidity;
    @SerializedName("description")
    private String temperature;
    @SerializedName("title")
    private String time;
    /**
     * The class has only the implicit no-argument constructor, so when the JSON lacks "code" or
     * "flag", Gson leaves these fields at 0 and false.
     */
    @SerializedName("code")
    private int temperatureCode;
    @SerializedName("flag")
    private boolean fahrenheit;

    public void setFahrenheit(boolean fahrenheit) {
        this.fahrenheit = fahrenheit;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getIconName() {
        return iconName;
    }

    public String getSummary() {
        return summary;
    }

    public String getTemperature() {
        return temperature;
    }

    public int getTemperatureCode() {
        return temperatureCode;
    }

    public String getTime() {
        return time;
    }

    public boolean isFahrenheit() {
        return fahrenheit;
    }

    public void setTemperatureCode(int temperatureCode) {
        this.temperatureCode = temperatureCode;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
