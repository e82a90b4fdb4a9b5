// Stand-in for the in-house com.utility library (no registry serves it): logging through
// android.util.Log while DEBUG is on; the app switches it off at start.
package com.utility;

import android.util.Log;

public class DebugLog {
    public static boolean DEBUG = true;
    private static final String TAG = "DebugLog";

    public static void logd(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static void loge(String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }

    public static void loge(Throwable t) {
        if (DEBUG) Log.e(TAG, String.valueOf(t), t);
    }
}
