/*
 * Loads forecast and time-machine weather data and reports results to a WeatherListener, refusing
 * overlapping or too-frequent requests. getWeatherData skips the call if the last update was under
 * 30 minutes ago and otherwise calls fetchWeather. fetchWeather and fetchHourlyWeather each build
 * a URL with UrlBuilder and send it through NetworkRequester.sendRequest under a type-specific
 * tag. They then post a 10 s timeout on a main-looper Handler. One inProgress flag allows only one
 * request per instance at a time, of either kind; the response callback clears it, and
 * setInProgress lets a caller set it directly.
 */
package com.weather.forecast.daily.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.utility.DebugLog;
import com.weather.forecast.daily.ads.WeatherUtils;

public class WeatherDataLoader {
    private WeatherListener listener;
    private Handler mainHandler;
    /**
     * The two-argument constructor can replace this type. It is part of the cancel tag and the
     * type reported to the listener, while hourlyWeatherType stays fixed.
     */
    private RequestType weatherType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyWeatherType = RequestType.WEATHER_REQUEST_HOURLY;
    private boolean inProgress = false;
    private String extraInfo = "";

    public WeatherDataLoader(WeatherListener listener) {
        this.listener = listener;
        // Bound to the main looper, so timeouts and early-return errors reach the listener on the
        // main thread whatever thread builds this object.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs 10 s after a forecast request and acts only while inProgress is still true, meaning no
     * response has arrived. It cancels by the same tag fetchWeather used, so a late reply is
     * dropped.
     */
    Runnable weatherTimeout = new Runnable() {
        @Override
        public void run() {
            if (inProgress) {
                DebugLog.loge("Cancel get weather data");
                BaseModule.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + weatherType.toString());
                if (listener != null) {
                    listener.onError(weatherType, -101, "");
                }
            }
        }
    };

    Runnable hourlyWeatherTimeout = new Runnable() {
        @Override
        public void run() {
            if (inProgress) {
                DebugLog.loge("Cancel get weather data hourly");
                BaseModule.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA_HOURLY" + hourlyWeatherType.toString());
                if (listener != null) {
                    listener.onError(hourlyWeatherType, -101, "");
                }
            }
        }
    };

    public void getWeatherData(double lat, double lng, long oldCurrTime) {
        DebugLog.logd("start getWeatherData");
        long currTime = System.currentTimeMillis();
        // Example: oldCurrTime 1,000,000 and a current time of 2,200,000 give a gap of 1,200,000
        // ms, under 1,800,000 (30 min), so an error is posted instead of a request. An oldCurrTime
        // of 0 or less always goes on to fetch.
        if (oldCurrTime > 0 && currTime - oldCurrTime < 1800000L) {
            Log.d("weather app", "RETURN WHEN request lower 30 minutes: " + "Current Time: " + WeatherUtils.formatTimestamp(currTime, "HH:mm:ss") + ", Updated Time: " + WeatherUtils.formatTimestamp(oldCurrTime, "HH:mm:ss"));
            if (listener != null) {
                // Posted rather than called directly, so the listener gets the error later on the
                // main thread, not inside this call.
                mainHandler.post(() -> listener.onError(weatherType, -101, ""));
            }
            return;
        }
        fetchWeather(lat, lng);
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    private void fetchWeather(double lat, double lng) {
        // A request already in flight makes this call fail with -101 instead of waiting. Because
        // inProgress is shared, an hourly request also blocks a forecast request.
        if (inProgress) {
            if (listener != null) {
                mainHandler.post(() -> listener.onError(weatherType, -101, ""));
            }
            return;
        } else {
            inProgress = true;
        }
        NetworkRequester networkRequester = new NetworkRequester();
        String url = UrlBuilder.buildForecastUrl(lat, lng);
        networkRequester.sendRequest(url, "GET_WEATHER_DATA" + weatherType.toString(), true, new ResponseCallback() {
            @Override
            public void onResult(boolean status, Object data) {
                inProgress = false;
                mainHandler.removeCallbacks(weatherTimeout);
                boolean isSuccess = false;
                if (status) {
                    String res = String.valueOf(data);
                    // A body counts as weather data only if it is non-empty and contains both
                    // timezone and hourly. Anything else, including a VolleyError's string form,
                    // ends in onError.
                    if (!(res == null || res.isEmpty() || !res.contains("timezone") || !res.contains("hourly"))) {
                        isSuccess = true;
                        if (listener != null) {
                            listener.onSuccess(weatherType, res, extraInfo);
                        }
                    }
                }
                if (!isSuccess) {
                    if (listener != null) {
                        listener.onError(weatherType, -101, "");
                    }
                }
            }
        });
        // Any earlier timeout is dropped first, so only the one for this request is pending.
        mainHandler.removeCallbacks(weatherTimeout);
        mainHandler.postDelayed(weatherTimeout, 10000); // quá 10s là server ko trả weather data
    }

    public WeatherDataLoader(RequestType type, WeatherListener listener) {
        this.listener = listener;
        this.weatherType = type;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void fetchHourlyWeather(double lat, double lng, long time) {
        if (inProgress) {
            if (listener != null) {
                mainHandler.post(() -> listener.onError(hourlyWeatherType, -101, ""));
            }
            return;
        } else {
            inProgress = true;
        }
        NetworkRequester networkRequester = new NetworkRequester();
        String url = UrlBuilder.buildTimeMachineUrl(lat, lng, time);
        networkRequester.sendRequest(url, "GET_WEATHER_DATA_HOURLY" + hourlyWeatherType.toString(), true, new ResponseCallback() {
            @Override
            public void onResult(boolean status, Object data) {
                inProgress = false;
                mainHandler.removeCallbacks(hourlyWeatherTimeout);
                boolean isSuccess = false;
                if (status) {
                    String res = String.valueOf(data);
                    if (!(res == null || res.isEmpty() || !res.contains("timezone") || !res.contains("hourly"))) {
                        isSuccess = true;
                        if (listener != null) {
                            // Returns the requested time as extra so the listener can match the
                            // response to that time.
                            listener.onSuccess(hourlyWeatherType, res, String.valueOf(time));
                        }
                    }
                }
                if (!isSuccess) {
                    if (listener != null) {
                        listener.onError(hourlyWeatherType, -101, "");
                    }
                }
            }
        });
        mainHandler.removeCallbacks(hourlyWeatherTimeout);
        mainHandler.postDelayed(hourlyWeatherTimeout, 10000); // quá 10s là server ko trả weather data
    }
}
