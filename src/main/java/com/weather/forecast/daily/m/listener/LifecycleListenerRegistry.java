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
     * Every listener is notified, also when one throws or removes itself; the error is swallowed.
     */
    public void notifyStart(){
        for(LifecycleListener listener: new ArrayList<>(listeners)){
            try{
                listener.onStarted();
            }catch (Exception e){
                // Errors during notification are ignored
            }
        }
    }

    /**
     * This follows the same rule: a failing listener does not skip those after it.
     */
    public void notifyStop(){
        for(LifecycleListener listener: new ArrayList<>(listeners)){
            try{
                listener.onStopped();
            }catch (Exception e){
                // Errors during notification are ignored
            }
        }
    }
}
