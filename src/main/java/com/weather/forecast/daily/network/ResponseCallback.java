/*
 * Single-method callback that receives a status flag and an untyped result.
 */
package com.weather.forecast.daily.network;

public interface ResponseCallback {
    void onResult(boolean status, Object data);
}
