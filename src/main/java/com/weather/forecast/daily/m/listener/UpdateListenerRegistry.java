/*
 * Calls each registered UpdateListener in add order on notifyUpdated; the loop runs over the live
 * list, so listeners must not add or remove during that call.
 */
package com.weather.forecast.daily.m.listener;

import java.util.ArrayList;
import java.util.List;

public class UpdateListenerRegistry {

    private List<UpdateListener> listeners = new ArrayList<>();

    public void addListener(UpdateListener item){
        listeners.add(item);
    }

    public void removeListener(UpdateListener item){
        listeners.remove(item);
    }

    public void notifyUpdated(){
        for(UpdateListener listener: listeners){
            listener.onUpdated();
        }
    }
}
