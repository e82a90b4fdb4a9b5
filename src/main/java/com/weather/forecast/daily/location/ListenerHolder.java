package com.weather.forecast.daily.location;

/**
 * Holds at most one Listener; clearListener drops the reference.
 */
public abstract class ListenerHolder {
    private Listener listener;

    public void setListener(Listener requestCompleteListener) {
        this.listener = requestCompleteListener;
    }

    public Listener getListener() {
        return listener;
    }

    public void clearListener() {
        listener = null;
    }
}
