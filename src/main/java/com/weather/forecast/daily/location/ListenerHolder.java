/*
 * Holds at most one listener: setListener replaces it, and clearListener makes getListener return
 * null.
 */
package com.weather.forecast.daily.location;

public abstract class ListenerHolder<V extends Listener> {
    private V listener;

    public void setListener(V listener) {
        this.listener = listener;
    }

    public V getListener() {
        return listener;
    }

    public void clearListener() {
        listener = null;
    }
}
