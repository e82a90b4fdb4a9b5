/*
 * Receives request outcomes tagged by RequestType; onError carries a numeric code.
 */
package com.weather.forecast.daily.network;

public interface WeatherListener {
    void onSuccess(RequestType type, String response, String extra);

    // thứ 2 là error code
    void onError(RequestType type, int error, String mes);
}
