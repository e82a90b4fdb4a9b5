/*
 * Tags that identify which kind of request a WeatherListener result or error belongs to.
 */
package com.weather.forecast.daily.network;

public enum RequestType {
    ADDRESS_DETAILS,
    WEATHER_REQUEST, // request dữ liệu thời tiết
    WEATHER_REQUEST_HOURLY, // request dữ liệu thời tiết (time machine)
    LOCATION_REQUEST,
    CURRENT_LOCATION_IP, // IPFIND, request api key và địa chỉ
    LOCK_WEATHER,
    NOTIFI_WEATHER,
    WIDGET_WEATHER,
    NOTIFI_TEMP_WEATHER
}
