/*
 * Application subclass that owns the one process-wide Volley request queue and a static on/off
 * switch. onCreate stores the running application in the static instance, and network helpers
 * reach it through getInstance. They then add requests with addToRequestQueue, which tags each
 * request so it can later be cancelled as a group.
 */
package com.weather.forecast.daily.network;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.utility.DebugLog;

import androidx.multidex.MultiDexApplication;

public class BaseModule extends MultiDexApplication {

    public static final String TAG = BaseModule.class.getSimpleName();
    private static boolean enabled = true;
    private static BaseModule instance;
    private RequestQueue requestQueue;

    public static void disable() {
        enabled = false;
    }

    public static void enable() {
        enabled = true;
    }

    public static synchronized BaseModule getInstance() {
        if (instance == null) {
            instance = new BaseModule();
        }
        return instance;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The queue is created on first use from the application context and reused after that, so
     * every request shares one queue and cancelAll by tag reaches all of them.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any network call, since getInstance returns this stored application.
        instance = this;
        DebugLog.DEBUG = false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
