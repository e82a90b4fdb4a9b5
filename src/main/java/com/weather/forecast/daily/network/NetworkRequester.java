/*
 * Builds Volley GET string requests and adds them to the shared BaseModule queue, in four variants
 * that differ in how results are delivered. Results go either to a ResponseCallback with a status
 * flag or to a WeatherListener with a RequestType and numeric error codes. Every variant reads the
 * body as UTF-8 in parseNetworkResponse, turns caching off and tags the request, so callers and
 * their timeout Runnables can cancel it by tag. When cancelRelated is true, queued requests with
 * the same tag are cancelled first, so only the newest request per tag stays live.
 */
package com.weather.forecast.daily.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.daily.ads.WeatherUtils;

public class NetworkRequester {
    // NORMAL GET REQUEST, return RESPONSE to ResponseCallback
    public void sendRequest(String url, String tag, boolean cancelRelated, ResponseCallback callback) {
        // The body goes through WeatherUtils.unpackAndDecode, and a null result becomes an empty
        // string, so a success always hands the callback a String.
        StringRequest valueReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String decoded = WeatherUtils.unpackAndDecode(response);

                        if (callback != null) {
                            callback.onResult(true, decoded == null ? "" : decoded);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.loge("request error: " + error);

                        // The callback gets the VolleyError object itself as data, so callers tell
                        // failures apart by the type or string form of data.
                        if (callback != null) {
                            callback.onResult(true, error);
                        }
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes the raw bytes as UTF-8 and ignores any charset in the response headers,
                // keeping the parsed cache headers with the result.
                try {
                    String json = new String(response.data, "UTF-8");

                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // 5000 ms socket timeout, zero retries and a 0 backoff multiplier: a single attempt that
        // fails with a TimeoutError after 5 s.
        valueReq.setRetryPolicy(
                new DefaultRetryPolicy(5000, 0, 0f));

        // With caching off, every call reaches the network even when the same URL is requested
        // again.
        valueReq.setShouldCache(false);

        // If enqueuing throws, nothing reaches the callback; the timeout Runnables in
        // LocationDetector and WeatherDataLoader then report the failure.
        try {
            // Adding request to volley request queue
            if (cancelRelated) {
                // Cancelling before adding means that two quick calls with the same tag leave only
                // the second request able to deliver a result.
                BaseModule.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseModule.getInstance().addToRequestQueue(valueReq, tag);
        } catch (Exception e) {
        }

        DebugLog.logd("getResponseFromRequestGet TIME: " + WeatherUtils.formatTimestamp(System.currentTimeMillis(), "HH:mm:ss"));
    }

    // REQUEST with Listener, onSuccess, onError
    public void sendTypedRequest(String url, String tag, boolean cancelRelated, WeatherListener listener, RequestType type) {
        // Same request setup as sendRequest, but results go to a WeatherListener under the given
        // type instead of a status callback.
        StringRequest valueReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The decoded text is passed to onSuccess as it is, with an empty extra.
                        String decoded = WeatherUtils.unpackAndDecode(response);

                        if (listener != null) {
                            listener.onSuccess(type, decoded, "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("VolleyError", error.toString());
                        if (listener != null) {
                            // Each Volley error class maps to a fixed code with the same message.
                            // NoConnectionError extends NetworkError in Volley, so it is tested
                            // first and gets 201 rather than 102.
                            if (error instanceof TimeoutError) {
                                listener.onError(type, 408, "Network Error");
                            } else if (error instanceof NoConnectionError) {
                                listener.onError(type, 201, "Network Error");
                            } else if (error instanceof AuthFailureError) {
                                listener.onError(type, 401, "Network Error");
                            } else if (error instanceof ServerError) {
                                listener.onError(type, 100, "Network Error");
                            } else if (error instanceof NetworkError) {
                                listener.onError(type, 102, "Network Error");
                            } else if (error instanceof ParseError) {
                                listener.onError(type, 103, "Network Error");
                            }
                        }
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, "UTF-8");

                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        valueReq.setRetryPolicy(
                new DefaultRetryPolicy(5000, 0, 0f));

        valueReq.setShouldCache(false);

        try {
            // Adding request to volley request queue
            if (cancelRelated) {
                BaseModule.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseModule.getInstance().addToRequestQueue(valueReq, tag);
        } catch (Exception e) {
        }
    }

    // REQUEST LOG with Listener, onSuccess, onError
    public void sendTaggedRequest(String url, String tag, boolean cancelRelated, WeatherListener listener, RequestType type, String extra) {
        // Differs from sendTypedRequest only in two ways: it logs the error time, and it passes
        // extra through unchanged to onSuccess so the caller can match a response to its request.
        StringRequest valueReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String decoded = WeatherUtils.unpackAndDecode(response);
                        if (listener != null) {
                            listener.onSuccess(type, decoded, extra);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("VolleyError", error.toString());
                        DebugLog.loge("TIME: " + WeatherUtils.formatTimestamp(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);
                        if (listener != null) {
                            if (error instanceof TimeoutError) {
                                listener.onError(type, 408, "Network Error");
                            } else if (error instanceof NoConnectionError) {
                                listener.onError(type, 201, "Network Error");
                            } else if (error instanceof AuthFailureError) {
                                listener.onError(type, 401, "Network Error");
                            } else if (error instanceof ServerError) {
                                listener.onError(type, 100, "Network Error");
                            } else if (error instanceof NetworkError) {
                                listener.onError(type, 102, "Network Error");
                            } else if (error instanceof ParseError) {
                                listener.onError(type, 103, "Network Error");
                            }
                        }
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, "UTF-8");

                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        valueReq.setRetryPolicy(
                new DefaultRetryPolicy(5000, 0, 0f));

        valueReq.setShouldCache(false);

        try {
            // Adding request to volley request queue
            if (cancelRelated) {
                BaseModule.getInstance().getRequestQueue().cancelAll(tag);
            }

            BaseModule.getInstance().addToRequestQueue(valueReq, tag);

            // Logged inside the try, so it appears only when enqueuing did not throw.
            DebugLog.loge("getResponseFromRequestGet TIME: " + WeatherUtils.formatTimestamp(System.currentTimeMillis(), "HH:mm:ss"));
        } catch (Exception e) {
        }
    }

    public void sendContextRequest(Context context, String url, String tag, boolean cancelRelated, ResponseCallback callback) {
        // Unlike the other variants, the raw UTF-8 body reaches the callback without
        // unpackAndDecode. Errors arrive as status false with the error's string form, and no
        // retry policy is set, so Volley's default policy applies.
        StringRequest valueReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            callback.onResult(true, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onResult(false, String.valueOf(error));
                        }
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, "UTF-8");
                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        valueReq.setShouldCache(false);

        try {
            // Adding request to volley request queue
            if (cancelRelated) {
                BaseModule.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseModule.getInstance().addToRequestQueue(valueReq, tag);
        } catch (Exception e) {
        }
    }
}
