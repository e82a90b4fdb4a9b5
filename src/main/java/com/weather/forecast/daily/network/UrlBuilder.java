/*
 * Builds request URLs. Apart from buildIpFindUrl, each method writes a query string with version,
 * a numeric type, app_id and an inner request target. It passes that string through
 * WeatherUtils.packAndEncode and appends the result as the single param value of one fixed server
 * endpoint. The type number differs per target: 1 for the key lookup, 2 for the forecast, 4 for
 * geocoding and 5 for the time machine. Every such method logs the unencoded query before
 * returning.
 */
package com.weather.forecast.daily.network;

import com.utility.DebugLog;
import com.weather.forecast.daily.ads.WeatherUtils;

import java.text.DecimalFormat;

public class UrlBuilder {
    // Build ip find url
    public static String buildIpFindUrl(String key)
    {
        // The key is appended without URL encoding.
        return "https://ipfind.co/me?auth=" + key;
    }

    // Build address url
    public static String buildAddressUrl(String value) {
        // Only the address text is URL-encoded, so characters such as & or spaces in it cannot
        // split the inner query.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("version=1" + "&");
        stringBuilder.append("type=4");
        stringBuilder.append("&app_id=");
        stringBuilder.append("com.weather.forecast.daily");
        stringBuilder.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
        stringBuilder.append("address=");
        stringBuilder.append(WeatherUtils.urlEncode(value));
        stringBuilder.append("&key=APP_KEY");
        // The whole inner query is encoded as one value and becomes the param value of the outer
        // URL.
        String encoded = WeatherUtils.packAndEncode(stringBuilder.toString());
        DebugLog.loge("URL: " + stringBuilder.toString());
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://wtapi.forecast-server.example/api.php?param=");
        urlBuilder.append(encoded);
        return urlBuilder.toString().trim();

    }

    /**
     * Takes no arguments, so every call gives the same URL; LocationDetector uses it to fetch the
     * key it stores through PrefHelper.
     */
    public static String buildIpLookupUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("version=1" + "&");
        stringBuilder.append("type=1");
        stringBuilder.append("&app_id=");
        stringBuilder.append("com.weather.forecast.daily");
        stringBuilder.append("&request=https://ipfind.co/me?auth=APP_KEY");
        String encoded = WeatherUtils.packAndEncode(stringBuilder.toString());
        DebugLog.loge("URL: " + stringBuilder.toString());
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://wtapi.forecast-server.example/api.php?param=");
        urlBuilder.append(encoded);
        return urlBuilder.toString().trim();
    }

    // Build location url
    public static String buildGeocodeUrl(double lat, double lng) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("version=1" + "&");
        stringBuilder.append("type=4");
        stringBuilder.append("&app_id=");
        stringBuilder.append("com.weather.forecast.daily");
        stringBuilder.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
        stringBuilder.append("latlng=");
        // Coordinates use Double's default toString, so 21.03 stays 21.03, but a value like 0.0001
        // appears as 1.0E-4.
        stringBuilder.append(lat);
        stringBuilder.append(",");
        stringBuilder.append(lng);
        stringBuilder.append("&key=APP_KEY");
        String encoded = WeatherUtils.packAndEncode(stringBuilder.toString());
        DebugLog.loge("URL: " + stringBuilder.toString());
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://wtapi.forecast-server.example/api.php?param=");
        urlBuilder.append(encoded);
        return urlBuilder.toString().trim();
    }

    // Build forecast url
    public static String buildForecastUrl(double lat, double lng) {
        DecimalFormat df = new DecimalFormat("#.00");
        df.format(lat).replaceAll("\\,", ".");
        df.format(lng).replaceAll("\\,", ".");

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("version=1" + "&");
        stringBuilder.append("type=2");
        stringBuilder.append("&app_id=");
        stringBuilder.append("com.weather.forecast.daily");
        stringBuilder.append("&request=https://api.forecast.io/forecast/APP_KEY/");
        stringBuilder.append(lat);
        stringBuilder.append(",");
        stringBuilder.append(lng);
        String lang = WeatherUtils.getDeviceLanguage();
        // The language suffix is added only for a non-null, non-empty device language; a language
        // of fr appends ?lang=fr after the coordinates.
        if (lang != null && !lang.isEmpty()) {
            stringBuilder.append("?lang=" + lang);
        }
        String encoded = WeatherUtils.packAndEncode(stringBuilder.toString());
        DebugLog.loge("URL: " + stringBuilder.toString());
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://wtapi.forecast-server.example/api.php?param=");
        urlBuilder.append(encoded);
        return urlBuilder.toString().trim();
    }

    // Build time machine url
    public static String buildTimeMachineUrl(double lat, double lng, long time) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("version=1" + "&");
        stringBuilder.append("type=5");
        stringBuilder.append("&app_id=");
        stringBuilder.append("com.weather.forecast.daily");
        stringBuilder.append("&request=https://api.forecast.io/forecast/APP_KEY/");
        stringBuilder.append(lat);
        stringBuilder.append(",");
        stringBuilder.append(lng);
        stringBuilder.append(",");
        // time follows the coordinates as a third comma-separated value: lat 21.0, lng 105.8 and
        // time 1600000000 give 21.0,105.8,1600000000.
        stringBuilder.append(time);
        String lang = WeatherUtils.getDeviceLanguage();
        if (lang != null && !lang.isEmpty()) {
            stringBuilder.append("?lang=" + lang);
        }
        String encoded = WeatherUtils.packAndEncode(stringBuilder.toString());
        DebugLog.loge("URL: " + stringBuilder.toString());
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://wtapi.forecast-server.example/api.php?param=");
        urlBuilder.append(encoded);
        return urlBuilder.toString().trim();
    }
}
