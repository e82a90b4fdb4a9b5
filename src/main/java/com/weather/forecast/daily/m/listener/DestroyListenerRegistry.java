/*
 * Holds DestroyListeners in add order and calls each on notifyDestroyed; a listener added twice is
 * called twice, and a throwing listener stops the rest.
 */
package com.weather.forecast.daily.m.listener;

import java.util.ArrayList;
import java.util.List;

public class DestroyListenerRegistry {

    private List<DestroyListener> listeners = new ArrayList<>();

    public void addListener(DestroyListener item){
        listeners.add(item);
    }

    public void removeListener(DestroyListener item){
        listeners.remove(item);
    }

    public void notifyDestroyed(){
        for(DestroyListener listener: listeners){
            listener.onDestroyed();
        }
    }
}
