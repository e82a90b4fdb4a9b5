package com.weather.forecast.daily.m.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Duplicates are allowed, and removeListener drops only the first match.
 */
public class LifecycleListenerRegistry {

    private List<LifecycleListener> listeners = new ArrayList<>();

    public void addListener(LifecycleListener item){
        listeners.add(item);
    }

    public void removeListener(LifecycleListener item){
        listeners.remove(item);
    }

    /**
     * An exception from one listener ends the loop, so later listeners are not notified and the
     * error is swallowed.
     */
    public void notifyStart(){
        try{
            for(LifecycleListener listener: listeners){
                listener.onStarted();
            }
        }catch (Exception e){
            // Errors during notification are ignored
        }
    }

    /**
     * This follows the same rule: one failing listener skips every listener after it.
     */
    public void notifyStop(){
        try{
            for(LifecycleListener listener: listeners){
                listener.onStop2();
            }
        }catch (Exception e){
            // Errors during notification are ignored
        }
    }
}
