/*
 * Persists weather caches, widget and notification snapshots, timing stamps and various settings
 * in several Android SharedPreferences files, one file per group. Per-location JSON goes to
 * PREF_WEATHER_DATA and PREF_HOURLY_WEATHER_DATA, and flags and settings go to PREF_ROOT.
 * Gson-serialized widget and notification objects go to PREF_WIDGET_DATA, and generic values go to
 * PREF_WEATHER_SPR. The timing checks read millisecond stamps through the SharedPreference utility
 * and compare them with the current clock. Writes use apply(), which updates the in-memory values
 * at once and writes to disk in the background. Only the boolean helpers are instance methods, and
 * they share a cached preferences handle.
 */
package com.weather.forecast.daily.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.daily.model.loc.Address;
import com.weather.forecast.daily.model.weather.WeatherObj;
import com.weather.forecast.daily.service.ForecastItem;

import java.lang.reflect.Type;

public class PrefHelper {
    public static final String PREF_ROOT = "PREF_WEATHER_ROOT";

    private static final String PREF_WEATHER_DATA = "PREF_WEATHER_DATA";

    public static final String PREF_HOURLY_WEATHER_DATA = "PREF_HOURLY_WEATHER_DATA";

    private static final String WEATHER_DATA_KEY_MAP = "key_data_map";

    private static final String WEATHER_DATA_KEY_MAP_LAST_UPDATE = "key_data_map_lastupdate";

    /**
     * Int flag written by saveKeyWeatherDataCurAllChange; Preference.saveDataBase sets it after
     * every change to the saved location list.
     */
    public static final String WEATHER_DATA_IS_NEED_UPDATE = "key_data_need_update";

    private static final String HAS_SHOW_DLG_PERMISSION = "key_has_show_dlg_permission";

    private static final String RADAR_TYPE = "key_type_radar";

    private static final String PREF_WIDGET_DATA = "PREF_WIDGET_DATA";

    private static final String PREF_WEATHER_SPR = "PREF_WEATHER_SPR";

    private static final String WIDGET_APP_IDS = "key_widget_app_ids";

    private static final String NOTIFY_DATA = "key_notify_data";

    private static final String OPA_SHOW_TIME = "key_full_ads_show_time";

    private static final String GIFT_SHOW_TIME = "key_gift_ads_show_time";

    private static final String ADS_CLICKED_TIME = "key_ads_click_time";

    /**
     * True when more than 7,200,000 ms (2 hours) have passed since the stored click time. With
     * nothing stored, the default 0 makes the gap the whole epoch time, so it returns true.
     */
    public static boolean canLoadAdsAfterClick(Context context) {
        long timePress = SharedPreference.getLong(context, ADS_CLICKED_TIME, 0);
        return System.currentTimeMillis() - timePress > 1000 * 60 * 60 * 2;
    }

    /**
     * The first check with nothing stored records now and returns false, so the earliest true
     * comes 600,000 ms (10 minutes) after that first call. Example: with a stored time t, a check
     * at t+9 min gives false and one at t+11 min gives true.
     */
    public static boolean canShowAdsOPA(Context context) {
        long timeShow = SharedPreference.getLong(context, OPA_SHOW_TIME, 0);
        if (timeShow == 0) {
            saveTimeShowAdsOPA(context, System.currentTimeMillis());
            return false;
        }
        return System.currentTimeMillis() - timeShow > 1000 * 60 * 10;
    }

    /**
     * True once more than 120,000 ms (2 minutes) have passed since the saved time. Unlike the OPA
     * check, a missing value reads as 0 and gives true at once.
     */
    public static boolean canShowAdsGift(Context context) {
        long timeShow = SharedPreference.getLong(context, GIFT_SHOW_TIME, 0);
        return System.currentTimeMillis() - timeShow > 1000 * 60 * 2;
    }

    /**
     * The caller passes the time explicitly, so it can set the start of the 10-minute window to
     * any moment.
     */
    public static void saveTimeShowAdsOPA(Context context, long millisecond) {
        SharedPreference.setLong(context, OPA_SHOW_TIME, millisecond);
    }

    public static void saveTimeShowAdsGift(Context context, long millisecond) {
        SharedPreference.setLong(context, GIFT_SHOW_TIME, millisecond);
    }

    /**
     * Stamps the current clock; canLoadAdsAfterClick measures its 2-hour gap from this value.
     */
    public static void saveTimeAdsClicked(Context context) {
        SharedPreference.setLong(context, ADS_CLICKED_TIME, System.currentTimeMillis());
    }

    /**
     * Stores raw JSON under a per-location key; a null context drops the write silently.
     */
    public static void saveWeatherData(Context context, String latLonKey, String json) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_WEATHER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(latLonKey, json);
        editor.apply();
    }

    /**
     * Deletes only the entry for this one location key and leaves the others.
     */
    public static void removeOldWeatherData(Context context, String latLonKey) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_WEATHER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(latLonKey);
        editor.apply();
    }

    /**
     * Returns null when no entry exists; there is no null-context guard here, so the caller must
     * pass a context.
     */
    public static String getWeatherData(Context context, String latLonKey) {
        SharedPreferences pref = context.getSharedPreferences(PREF_WEATHER_DATA, Context.MODE_PRIVATE);
        return pref.getString(latLonKey, null);
    }

    /**
     * Uses a separate file from saveWeatherData, so clearHourlyWeatherData can wipe hourly entries
     * without touching daily ones. Note the context argument comes last here.
     */
    public static void saveHourlyWeatherData(String latLonKey, String json, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_HOURLY_WEATHER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(latLonKey, json);
        editor.apply();
    }

    public static String getHourlyWeatherData(String latLonKey, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_HOURLY_WEATHER_DATA, Context.MODE_PRIVATE);
        return pref.getString(latLonKey, null);
    }

    public static void clearHourlyWeatherData(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_HOURLY_WEATHER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // clear() removes every key in the hourly file in a single edit.
        editor.clear().apply();
    }

    /**
     * The whole map is stored as one JSON string; the getter returns "{}" when it is missing, so
     * callers parse an empty object instead of null.
     */
    public static void saveKeyMapWeatherData(Context context, String json) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(WEATHER_DATA_KEY_MAP, json);
        editor.apply();
    }

    public static String getKeyMapWeatherData(Context context) {
        return context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE).getString(WEATHER_DATA_KEY_MAP, "{}");
    }

    /**
     * Companion timestamp for the key map; it reads as 0 when never saved.
     */
    public static void saveKeyMapLastUpdateWeatherData(Context context, long time) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(WEATHER_DATA_KEY_MAP_LAST_UPDATE, time);
        editor.apply();
    }

    public static long getKeyLastUpdateMapWeatherData(Context context) {
        return context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE).getLong(WEATHER_DATA_KEY_MAP_LAST_UPDATE, 0);
    }

    /**
     * Preference.saveDataBase writes AppModule.IS_NEED_UPDATE_ALL here; an unset value reads as 0.
     */
    public static void saveKeyWeatherDataCurAllChange(Context context, int updateType) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(WEATHER_DATA_IS_NEED_UPDATE, updateType);
        editor.apply();
    }

    public static int getKeyWeatherDataCurAllChange(Context context) {
        return context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE).getInt(WEATHER_DATA_IS_NEED_UPDATE, 0);
    }

    /**
     * Stored under the literal key "key_weather_api" in PREF_ROOT; the getter returns an empty
     * string when unset.
     */
    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("key_weather_api", apiKey);
        editor.apply();
    }

    public static String getApiKeyFindLocation(Context context) {
        return context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE).getString("key_weather_api", "");
    }

    public static void saveHasShowDlgPermission(Context context, boolean isShow) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(HAS_SHOW_DLG_PERMISSION, isShow);
        editor.apply();
    }

    /**
     * Reads false until saveHasShowDlgPermission is called with true.
     */
    public static boolean getHasShowDlgPermission(Context context) {
        return context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE)
                .getBoolean(HAS_SHOW_DLG_PERMISSION, false);
    }

    public static void setRadarType(Context context, String radarType) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(RADAR_TYPE, radarType);
        editor.apply();
    }

    /**
     * Both radar getters read the same key with the same "TEMPERATURE" default, so setRadarType
     * changes what both return.
     */
    public static String getRadarHomeScreenType(Context context) {
        return context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE)
                .getString(RADAR_TYPE, "TEMPERATURE");
    }

    public static String getRadarType(Context context) {
        return context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE)
                .getString(RADAR_TYPE, "TEMPERATURE");
    }

    /**
     * Any object can serve as key through String.valueOf; for example, Integer 5 becomes key "5".
     * A null context returns the supplied default without reading.
     */
    public static Integer getInt(Context context, Object key, Integer objDefault) {
        if (context == null) {
            return objDefault;
        }
        return context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE).getInt(String.valueOf(key), objDefault);
    }

    public static void setInt(Context context, Object key, Integer value) {
        if (context == null) {
            return;
        }
        // Exceptions from the write are logged through DebugLog instead of reaching the caller.
        try {
            SharedPreferences pref = context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(String.valueOf(key), value);
            editor.apply();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Serializes with Gson under the caller's key. A null context or object is ignored, and any
     * earlier entry stays untouched.
     */
    public static void saveWidgetWeatherData(Context context, String key, WeatherObj weatherData) {
        if (context == null || weatherData == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_WIDGET_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        editor.putString(key, gson.toJson(weatherData));
        editor.apply();
    }

    /**
     * Returns null when the key is missing or the JSON no longer parses into WeatherObj; a parse
     * failure is logged together with the raw JSON.
     */
    public static WeatherObj getWidgetWeatherData(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF_WIDGET_DATA, Context.MODE_PRIVATE);
        String json = pref.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<WeatherObj>() {
            }.getType();
            return gson.fromJson(json, type);
        } catch (Exception ex) {
            Log.d("weather app", "decode weather obj from json fail: " + json, ex);
            return null;
        }
    }

    public static void saveWidgetAddrData(Context context, String key, Address addrData) {
        if (context == null || addrData == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_WIDGET_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        // The "_addr" suffix lets one widget key hold both its weather snapshot and its address in
        // the same file without either overwriting the other.
        editor.putString(key + "_addr", gson.toJson(addrData));
        editor.apply();
    }

    public static Address getWidgetAddrData(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF_WIDGET_DATA, Context.MODE_PRIVATE);
        String json = pref.getString(key + "_addr", null);
        if (json == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<Address>() {
            }.getType();
            return gson.fromJson(json, type);
        } catch (Exception ex) {
            Log.d("weather app", "decode weather obj from json fail: " + json, ex);
            return null;
        }
    }

    /**
     * Widget ids are kept as one JSON string in PREF_ROOT; the getter returns an empty string when
     * unset.
     */
    public static void saveWidgetIDUpdateDate(Context context, String json) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(WIDGET_APP_IDS, json);
        editor.apply();
    }

    public static String getWidgetIDUpdateDate(Context context) {
        return context.getSharedPreferences(PREF_ROOT, Context.MODE_PRIVATE).getString(WIDGET_APP_IDS, "");
    }

    /**
     * A single snapshot under the fixed key NOTIFY_DATA in the widget file, so each save replaces
     * the previous one.
     */
    public static void saveNotifyWeatherData(Context context, ForecastItem weatherData) {
        if (context == null || weatherData == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_WIDGET_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        editor.putString(NOTIFY_DATA, gson.toJson(weatherData));
        editor.apply();
    }

    public static ForecastItem getNotifyWeatherData(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_WIDGET_DATA, Context.MODE_PRIVATE);
        String json = pref.getString(NOTIFY_DATA, null);
        if (json == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ForecastItem>() {
            }.getType();
            return gson.fromJson(json, type);
        } catch (Exception ex) {
            Log.d("weather app", "decode notify obj from json fail: " + json, ex);
            return null;
        }
    }

    /**
     * Generic Gson store in PREF_WEATHER_SPR. A null value or context skips the write, and
     * serialization errors are swallowed, so the previous value stays.
     */
    public static void saveObjectSPR(Object value, String key, Context context) {
        if (value == null) {
            return;
        }
        if (context == null) {
            return;
        }
        try {
            SharedPreferences sprefs = context.getSharedPreferences(PREF_WEATHER_SPR, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sprefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(value);
            if (json == null) {
                return;
            }
            editor.putString(key, json);
            editor.apply();
        } catch (Exception ignore) {
        }
    }

    /**
     * The caller supplies the Type, for example from a TypeToken, so generic collections
     * deserialize to the right element type. The JSON is trimmed before parsing, and a missing,
     * blank or unparsable value all give null.
     */
    public static Object getObjectSPR(final String key, Type type, final Context context) {
        try {
            SharedPreferences sprefs = context.getSharedPreferences(PREF_WEATHER_SPR, Context.MODE_PRIVATE);
            String json = sprefs.getString(key, null);
            if (json == null || json.trim().isEmpty()) {
                return null;
            }
            Gson gson = new Gson();
            return gson.fromJson(json.trim(), type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveStringSPR(final String key, final String value, final Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sprefs = context.getSharedPreferences(PREF_WEATHER_SPR, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A missing key returns the string "false" rather than null, so callers comparing against
     * "true" treat unset as false.
     */
    public static String getStringKey(final String key, final Context context) {
        SharedPreferences sprefs = context.getSharedPreferences(PREF_WEATHER_SPR, Context.MODE_PRIVATE);
        return sprefs.getString(key, "false");
    }

    public static void saveIntSPR(final String key, final int value, final Context context) {
        SharedPreferences sprefs = context.getSharedPreferences(PREF_WEATHER_SPR, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns 0 when the key is missing; the three-argument overload below lets callers pick
     * another default.
     */
    public static int getIntSPR(final String key, final Context context) {
        SharedPreferences sprefs = context.getSharedPreferences(PREF_WEATHER_SPR, Context.MODE_PRIVATE);
        return sprefs.getInt(key, 0);
    }

    /**
     * Filled on first use from whichever context arrives first; later calls on the same instance
     * reuse it.
     */
    SharedPreferences preferencesBooleanSPR = null;

    public void saveBooleanSPR(final String key, final boolean value, final Context context) {
        if (context == null) {
            return;
        }
        if (preferencesBooleanSPR == null) {
            preferencesBooleanSPR = context.getSharedPreferences(PREF_WEATHER_SPR, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferencesBooleanSPR.edit();
        editor.putBoolean(key, value);
        // The marker key+"_value" records that a value was explicitly saved, so getBooleanSPR can
        // tell a stored false from a key that was never set.
        editor.putBoolean(key + "_value", true);
        editor.apply();
    }

    public boolean getBooleanSPR(final String key, final Context context) {
        return getBooleanSPR(key, context, false);
    }

    /**
     * Returns the stored value only if the marker exists. Example: after saveBooleanSPR("x",
     * false), a call with defaultState true returns false, while with no prior save it returns
     * true.
     */
    public boolean getBooleanSPR(String key, Context context, boolean defaultState) {
        if (context == null) {
            return defaultState;
        }
        if (preferencesBooleanSPR == null) {
            preferencesBooleanSPR = context.getSharedPreferences(PREF_WEATHER_SPR, Context.MODE_PRIVATE);
        }
        if (preferencesBooleanSPR.getBoolean(key + "_value", false)) {
            return preferencesBooleanSPR.getBoolean(key, defaultState);
        }
        return defaultState;
    }

    /**
     * Same lookup as getIntSPR(key, context), but the caller chooses the value returned for a
     * missing key.
     */
    public static int getIntSPR(String key, Context
            context, int defaultValue) {
        SharedPreferences sprefs = context.getSharedPreferences(PREF_WEATHER_SPR, Context.MODE_PRIVATE);
        return sprefs.getInt(key, defaultValue);
    }
}
