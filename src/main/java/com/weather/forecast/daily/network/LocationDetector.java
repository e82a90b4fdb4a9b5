/*
 * Finds the device's current location from its IP address and reports the result to a
 * WeatherListener as CURRENT_LOCATION_IP. It may take one or two network steps. detectLocation
 * first reads a stored key from PrefHelper. If none is stored and none has been requested yet,
 * requestApiKey fetches one, saves it and calls detectLocation again. Each step sets busy and
 * posts a 10 s timeout Runnable on the handler, and its callback clears both timeouts. A timeout
 * that fires while its done flag is still false cancels the tagged request and reports error -101.
 */
package com.weather.forecast.daily.network;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;
import com.weather.forecast.daily.data.PrefHelper;

public class LocationDetector {
    private WeatherListener listener;
    /**
     * Set when requestApiKey runs and never reset. A later empty key therefore goes straight to
     * the address request instead of asking for a key again.
     */
    private boolean apiKeyRequested = false;
    private RequestType locationType = RequestType.CURRENT_LOCATION_IP;
    private volatile boolean busy = false; // đang gọi request
    /**
     * new Handler() binds to the looper of the constructing thread, so the constructor must run on
     * a thread with a Looper, and the timeouts run there.
     */
    private Handler handler;
    private static int TIMEOUT_MS = 10000; // 10s
    private volatile boolean keyFetchDone = true; // true: đã hết khoảng thời gian chờ lấy key
    private volatile boolean addressRequestDone = true; // true: đã hết khoảng thời gian chờ lấy thông tin vtrí

    public LocationDetector(WeatherListener listener) {
        this.listener = listener;
        this.handler = new Handler();
    }

    /**
     * Acts only when addressRequestDone is still false, so it does nothing once the response has
     * arrived. The tag it cancels must match the one detectLocation sends with.
     */
    Runnable addressTimeout = new Runnable() {
        @Override
        public void run() {
            if (!addressRequestDone) {
                DebugLog.loge("Cancel get location from network");
                BaseModule.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                busy = false;
                if (listener != null) {
                    listener.onError(locationType, -101, "Detect current location" + " failed.");
                }
            }
        }
    };

    /**
     * Counterpart for the key step; the cancelled tag matches requestApiKey's request.
     */
    Runnable keyTimeout = new Runnable() {
        @Override
        public void run() {
            if (!keyFetchDone) {
                DebugLog.loge("Cancel get API key");
                BaseModule.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                busy = false;
                if (listener != null) {
                    listener.onError(locationType, -101, "Detect current location" + " failed.");
                }
            }
        }
    };

    private void requestApiKey(Context context) {
        apiKeyRequested = true;
        keyFetchDone = false;
        busy = true;
        NetworkRequester networkRequester = new NetworkRequester();
        String url = UrlBuilder.buildIpLookupUrl();
        networkRequester.sendRequest(url, "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResult(boolean status, Object data) {
                keyFetchDone = true;
                handler.removeCallbacks(addressTimeout);
                handler.removeCallbacks(keyTimeout);
                if (status) {
                    String apiKey = String.valueOf(data);
                    DebugLog.logd("apiKey received");
                    // sendRequest's error listener passes the VolleyError object itself as data.
                    // Its string form is therefore checked for library or exception names here,
                    // along with the empty case.
                    if (apiKey.isEmpty() || apiKey.contains("com.android.volley") || apiKey.contains("Exception")) { // lỗi lấy API key
                        if (listener != null) {
                            busy = false;
                            listener.onError(locationType, -101, "Detect current location" + " failed.");
                        }
                    } else {
                        // Writes the key only when it differs from the stored one, then re-enters
                        // detectLocation, which now finds a non-empty key.
                        if (!apiKey.equals(PrefHelper.getApiKeyFindLocation(context))) {
                            PrefHelper.saveApiKeyFindLocation(context, apiKey);
                        }
                        detectLocation(context);
                    }
                } else {
                    busy = false;
                    if (listener != null) {
                        listener.onError(locationType, -101, "Detect current location" + " failed.");
                    }
                }
            }
        });

        // Both timeouts are cleared before posting, so only the key timeout is pending for this
        // step.
        try {
            handler.removeCallbacks(addressTimeout);
            handler.removeCallbacks(keyTimeout);
            handler.postDelayed(keyTimeout, TIMEOUT_MS);//timeout get API
        } catch (Exception e) {
        }
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void detectLocation(Context context) {
        if (context == null) {
            return;
        }
        String apiKey = PrefHelper.getApiKeyFindLocation(context);

        // Example: on the first call with no stored key and apiKeyRequested false, requestApiKey
        // runs and this returns. After a key is saved, this test fails and the address request
        // runs.
        if (apiKey.isEmpty() && !apiKeyRequested) {
            // request api key riêng nếu chưa có
            requestApiKey(context);
            return;
        }

        DebugLog.logd("getAddressFromNetwork");
        addressRequestDone = false;
        busy = true;
        NetworkRequester networkRequester = new NetworkRequester();
        String url = UrlBuilder.buildIpFindUrl(apiKey);
        networkRequester.sendContextRequest(context, url, "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
            @Override
            public void onResult(boolean status, Object data) {
                busy = false;
                addressRequestDone = true;
                handler.removeCallbacks(addressTimeout);
                handler.removeCallbacks(keyTimeout);
                if (status) {
                    DebugLog.logd("response: " + data);
                    // A reply counts as a location only when it is non-null, non-empty and
                    // contains country_code. The raw reply string goes to onSuccess with an empty
                    // extra.
                    if (data == null || String.valueOf(data).isEmpty() || !String.valueOf(data).contains("country_code")) { // lỗi lấy location
                        if (listener != null) {
                            listener.onError(locationType, -101, "Detect current location" + " failed.");
                        }
                        return;
                    }
                    listener.onSuccess(locationType, String.valueOf(data), "");
                } else {
                    if (listener != null) {
                        listener.onError(locationType, -101, "Detect current location" + " failed.");
                    }
                }
            }
        });
        try {
            handler.removeCallbacks(addressTimeout);
            handler.removeCallbacks(keyTimeout);
            handler.postDelayed(addressTimeout, TIMEOUT_MS);// timeout get address
        } catch (Exception e) {
        }
    }
}
