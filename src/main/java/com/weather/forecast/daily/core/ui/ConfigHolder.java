/*
 * Keeps a final reference to the object it was built for.
 */
package com.weather.forecast.daily.core.ui;

/**
 * Made by each weather screen when it is created; holds the screen whose settings it stands for.
 */
public class ConfigHolder {
    private final Object owner;

    public ConfigHolder(Object owner) {
        this.owner = owner;
    }
}
