/*
 * Marker interface with no methods that bounds ListenerHolder's type parameter.
 */
package com.weather.forecast.daily.location;

public interface Listener {
}
