/*
 * Keeps app data in shared preferences: the list of saved and current addresses, cached daily and
 * hourly weather as Gson JSON, the famous and local city lists, and a history of search results
 * indexed by address name and by search text. getAddressList holds a static cached list and
 * rebuilds it according to an update flag, which it resets after each rebuild. Local search runs
 * in the background and merges history matches with matches from both city lists. Weather saves
 * run on an AsyncTask and record each key's save time in a JSON map. Entries older than seven days
 * are pruned from that map only after more than seven days have passed since the last prune.
 */
package com.weather.forecast.daily.data;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.model.AddressSearch;
import com.weather.forecast.daily.model.AddressSearchResult;
import com.weather.forecast.daily.model.CommonCity;
import com.weather.forecast.daily.model.LocalCity;
import com.weather.forecast.daily.model.loc.Address;
import com.weather.forecast.daily.model.loc.Geometry;
import com.weather.forecast.daily.model.loc.Position;
import com.weather.forecast.daily.model.weather.WeatherObj;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModule {

    /**
     * Saved addresses read from Preference, kept between calls and reused when only the current
     * address changed.
     */
    private static List<Address> listAddress;
    /**
     * List handed to callers: the current address first when the current-location setting is on,
     * then every saved address.
     */
    private static List<Address> mListAddress;

    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String WEATHER_DATA = "WEATHER_DATA";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String WEATHER_DATA_IS_FIRST_TIME = "WEATHER_DATA_IS_FIRST_TIME";
    private static final String WEATHER_DATA_IS_FIRST_TIME_V3 = "WEATHER_DATA_IS_FIRST_TIME_V3";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "HOURLY_WEATHER_DATA_BY_TIME";

    /**
     * Seven days in milliseconds; the age beyond which stored weather entries are pruned, and the
     * gap between pruning passes.
     */
    private static final long defaultDayToDel = DateUtils.DAY_IN_MILLIS * 7;
    /**
     * Values of the update flag read through PrefHelper: nothing changed, only the current address
     * changed, or all addresses changed.
     */
    public static int IS_NO_UPDATE = 0;
    public static int IS_NEED_UPDATE_CURRENT = 1;
    public static int IS_NEED_UPDATE_ALL = 2;
    /**
     * Current address cached across calls; when none is found, it becomes an empty Address flagged
     * as current.
     */
    private static Address currentAddress;

    /**
     * Receives the searched text together with its results, on the main thread.
     */
    public interface SearchLocalListener {
        void onSuccess(String key, List<Address> listAddressSearch);
    }

    // true if any word of s starts with pattern
    private boolean isMatch(String s, String pattern) {
        // The leading space anchors the match to a word start, and only the pattern is trimmed:
        // "new york" with "yo" checks " new york" for " yo", which is true, while "ork" gives
        // false.
        return (" "+s.toLowerCase()).contains((" "+pattern.toLowerCase().trim()));
    }

    /**
     * Matches the exact formatted address, or the "CURRENT_ADDRESS" marker for the address flagged
     * current, which is the same id getAddressId builds. Null input, an empty list or no match
     * gives null.
     */
    public static Address getAddressByName(Context context, String formatted_address) {
        if (context == null || formatted_address == null) return null;
        List<Address> locationList = getAddressList(context);
        if (locationList == null || locationList.isEmpty()) return null;
        for (Address address : locationList) {
            if (address.getFormatted_address().equals(formatted_address) || (address.isCurrentAddress && formatted_address.equals("CURRENT_ADDRESS"))) {
                return address;
            }
        }
        return null;
    }

    /**
     * Gives an empty object when context is null or the stored text fails to parse.
     */
    public JSONObject getAddressSearched(Context context) {
        if (context != null) {
            try {

                String content = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                return new JSONObject(content);
            } catch (Exception e) {
            }
        }
        return new JSONObject();
    }

    /**
     * Builds the lookup id that getAddressByName accepts; any exception, such as one from a null
     * address, is logged and yields an empty string.
     */
    public static String getAddressId(Address address) {
        try {
            StringBuilder builder = new StringBuilder();
            if (address.isCurrentAddress) {
                builder.append("CURRENT_ADDRESS");
            } else {
                builder.append(address.getFormatted_address());
            }
            return builder.toString().trim();
        }catch (Exception e){
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Works under a class-wide lock. With the no-update flag and a non-empty cache, it returns the
     * cached list itself. The current flag re-reads only the current address and loads saved ones
     * only if they were never loaded. The all flag reloads saved ones and keeps a held current
     * address. Any other value, including no-update with an empty cache, rebuilds everything.
     * Every rebuild resets the flag to no-update.
     */
    public static List<Address> getAddressList(Context context) {
        synchronized (AppModule.class) {
            PrefHelper shareSetting = new PrefHelper();
            int updateType = PrefHelper.getKeyWeatherDataCurAllChange(context);
            if (updateType == IS_NO_UPDATE && mListAddress != null && mListAddress.size() != 0) {
                return mListAddress;
            }
            if (updateType == IS_NEED_UPDATE_CURRENT || updateType == IS_NEED_UPDATE_ALL) {
                if (mListAddress != null) {
                    mListAddress.clear();
                }
                mListAddress = new ArrayList<>();
                if (updateType == IS_NEED_UPDATE_CURRENT) {
                    // A stored address without geometry counts as missing here and is replaced by
                    // the placeholder.
                    currentAddress = getCurrentAddress(context);
                    if (currentAddress != null && currentAddress.getGeometry() != null) {
                    } else {
                        currentAddress = new Address();
                        currentAddress.isCurrentAddress = true;
                    }
                    if (listAddress == null) {
                        listAddress = new ArrayList<>();
                        listAddress.addAll(Preference.getAddressList(context));
                    }
                }
                if (updateType == IS_NEED_UPDATE_ALL) {
                    if (listAddress != null) {
                        listAddress.clear();
                    }
                    listAddress = new ArrayList<>();
                    listAddress.addAll(Preference.getAddressList(context));
                    // Saved addresses are reloaded; the current address is read only if none is
                    // held, and is a placeholder flagged as current if none is stored.
                    if (currentAddress == null) currentAddress = getCurrentAddress(context);
                    if (currentAddress == null) {
                        currentAddress = new Address();
                        currentAddress.isCurrentAddress = true;
                    }
                }

            } else {
                // Full rebuild. It returns on its own path, so the shared tail below runs only for
                // the two update flags; any failure is logged and gives a fresh empty list.
                try {
                    if (listAddress != null) {
                        listAddress.clear();
                    }
                    listAddress = new ArrayList<>();
                    mListAddress = new ArrayList<>();
                    if (shareSetting.getBooleanSPR("key_weather_current_loc", context)) {
                        currentAddress = getCurrentAddress(context);
                        if (currentAddress != null && currentAddress.getGeometry() != null) {
                        } else {
                            currentAddress = new Address();
                            currentAddress.isCurrentAddress = true;
                        }
                        mListAddress.add(currentAddress);
                    }
                    listAddress.addAll(Preference.getAddressList(context));
                    mListAddress.addAll(listAddress);
                    PrefHelper.saveKeyWeatherDataCurAllChange(context, IS_NO_UPDATE);
                    return mListAddress;
                } catch (Exception e) {
                    DebugLog.loge(e);
                    return new ArrayList<>();
                }
            }
            // Tail shared by both update flags; the current address is added only while the
            // current-location setting is on.
            if (shareSetting.getBooleanSPR("key_weather_current_loc", context)) {
                mListAddress.add(currentAddress);
            }
            mListAddress.addAll(listAddress);
            PrefHelper.saveKeyWeatherDataCurAllChange(context, IS_NO_UPDATE);
            return mListAddress;
        }
    }

    private static AppModule instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AppModule getInstance() {
        if (instance == null) {
            instance = new AppModule();
        }
        return instance;
    }

    /**
     * Reads the Address stored as JSON under the preference key, using a Gson type token; any
     * failure is logged and gives null.
     */
    public static Address getCurrentAddress(Context context) {
        try {
            Type type = new TypeToken<Address>() {
            }.getType();
            return (Address) PrefHelper.getObjectSPR("key_weather_address_object", type, context);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }

    /**
     * Runs on AsyncTask's thread pool, so several searches can run at once. The results arrive on
     * the main thread along with the original text, which tells the listener which query they
     * answer.
     */
    public void searchLocal(final Context context, final String txt, final SearchLocalListener listener) {
        new AsyncTask<Object, Object, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Object... params) {
                List<Address> listAddressSearch = new ArrayList<>();
                // Results come in this order: history matches, then famous cities, then local
                // cities; a place found in more than one source appears more than once.
                searchAddressHaveBeenSearchedInLocal(context, txt, listAddressSearch);
                List<CommonCity> listCities = getFamousCities(context);
                List<LocalCity> listCitiesLocal = getLocalCities(context);

                for (int i = 0; i < listCities.size(); i++) {
                    // Diacritics are removed from the query before matching, while search_name is
                    // used as stored.
                    if (isMatch(listCities.get(i).search_name, WeatherUtils.removeDiacritics(txt))) {
                        Address address = new Address();
                        Position position = new Position(listCities.get(i).latitude, listCities.get(i).longitude);
                        address.setFormatted_address(listCities.get(i).address_name);
                        address.setGeometry(new Geometry(position));
                        listAddressSearch.add(address);
                    }

                }
                for (int i = 0; i < listCitiesLocal.size(); i++) {
                    if (isMatch(listCitiesLocal.get(i).search_name, WeatherUtils.removeDiacritics(txt))) {
                        Address address = new Address();
                        Position position = new Position(listCitiesLocal.get(i).latitude, listCitiesLocal.get(i).longitude);
                        address.setFormatted_address(listCitiesLocal.get(i).address_name);
                        address.setGeometry(new Geometry(position));
                        listAddressSearch.add(address);
                    }

                }
                return listAddressSearch;
            }

            @Override
            protected void onPostExecute(List<Address> list) {
                super.onPostExecute(list);
                if (listener != null) {
                    listener.onSuccess(txt, list);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Collects the ids whose stored address name or original search text matches the key. A set
     * keeps an id found both ways from being added twice. Each stored result is then turned into
     * an Address with its name and position. An id missing from the root map is logged and
     * skipped, while any other failure ends the search, keeping what was already added.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String key, List<Address> listAddressSearch) {
        try {
            JSONObject rootData = getAddressSearched(context);
            Set<String> hashSet = new HashSet<>();
            String mapAddressNameContent = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String mapKeySearchContent = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
            JSONObject mapAddressName = new JSONObject(mapAddressNameContent);
            JSONObject mapKeySearch = new JSONObject(mapKeySearchContent);
            for (Iterator iterator = mapAddressName.keys(); iterator.hasNext(); ) {
                String k = (String) iterator.next();
                if (isMatch(k, WeatherUtils.removeDiacritics(key))) {
                    hashSet.add(mapAddressName.getString(k));
                }
            }
            for (Iterator iterator = mapKeySearch.keys(); iterator.hasNext(); ) {
                String k = (String) iterator.next();
                if (isMatch(k, WeatherUtils.removeDiacritics(key))) {
                    hashSet.add(mapKeySearch.getString(k));
                }
            }
            DebugLog.loge("hashSet: " + hashSet);
            for (String id : hashSet) {
                try {
                    Type type = new TypeToken<AddressSearch>() {
                    }.getType();
                    AddressSearch addressSearch = new Gson().fromJson(String.valueOf(rootData.getJSONObject(id)), type);
                    Address address = new Address();
                    Position position = new Position(addressSearch.latitude, addressSearch.longitude);
                    address.setFormatted_address(addressSearch.address_name);
                    address.setGeometry(new Geometry(position));
                    listAddressSearch.add(address);
                } catch (JSONException e) {
                    DebugLog.loge(e);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Each result is keyed by latitude + "ll" + longitude, so 21.03 and 105.85 give
     * "21.03ll105.85". Its JSON is stored under that key, and both the diacritic-free address name
     * and the diacritic-free search text map to the key. The search text is written once per
     * result, so it ends up pointing at the last result only.
     */
    public void saveAddressSearched(Context context, AddressSearchResult addressSearch) {
        try {
            if (context != null && addressSearch != null&& addressSearch.results != null) {
                String contentAddressSearch = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                String mapAddressNameContent = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                String mapKeySearchContent = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
                JSONObject mapAddressName = new JSONObject(mapAddressNameContent);
                JSONObject rootData = new JSONObject(contentAddressSearch);
                JSONObject mapKeySearch = new JSONObject(mapKeySearchContent);

                for (int i = 0; i < addressSearch.results.size(); i++) {
                    String content = new Gson().toJson(addressSearch.results.get(i));
                    StringBuilder keyBuilder = new StringBuilder();
                    keyBuilder.append(addressSearch.results.get(i).latitude);
                    keyBuilder.append("ll");
                    keyBuilder.append(addressSearch.results.get(i).longitude);
                    rootData.put(keyBuilder.toString().trim(), new JSONObject(content));
                    mapAddressName.put(WeatherUtils.removeDiacritics(addressSearch.results.get(i).address_name), keyBuilder.toString().trim());
                    mapKeySearch.put(WeatherUtils.removeDiacritics(addressSearch.key), keyBuilder.toString().trim());
                }
                DebugLog.logd("rootData: " + rootData);
                DebugLog.logd("mapAddressName: " + mapAddressName);
                DebugLog.logd("mapKeySearch: " + mapKeySearch);
                // The three maps are written only after every result is added, so an exception in
                // the loop leaves the stored maps unchanged.
                SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        catch (OutOfMemoryError ignored){

        }
    }

    /**
     * Gives an empty list when context is null, nothing is stored, or reading or parsing throws;
     * such failures are logged.
     */
    public List<CommonCity> getFamousCities(Context context) {
        if (context != null) {
            try {
                String content = SharedPreference.getString(context, FAMOUS_CITIES, "");
                if (!content.isEmpty()) {
                    List<CommonCity> list = new ArrayList<>();
                    if (!content.isEmpty()) {
                        Type type = new TypeToken<List<CommonCity>>() {
                        }.getType();
                        list = new Gson().fromJson(content, type);
                    }
                    return list;
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Replaces the whole stored list with the JSON of the given one; a null context or list does
     * nothing.
     */
    public void insertFamousCity(Context context, List<CommonCity> cities) {
        if (context != null && cities != null) {
            try {
                String jsonCities = new Gson().toJson(cities);
                DebugLog.logd("cities: " + cities.size());
                SharedPreference.setString(context, FAMOUS_CITIES, jsonCities);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives an empty list when context is null, nothing is stored, or the JSON is malformed; only
     * JsonSyntaxException is caught, so other exceptions reach the caller.
     */
    public List<LocalCity> getLocalCities(Context context) {
        if (context != null) {
            try {
                String content = SharedPreference.getString(context, LOCAL_CITIES, "");
                if (!content.isEmpty()) {
                    List<LocalCity> list = new ArrayList<>();
                    if (!content.isEmpty()) {
                        Type type = new TypeToken<List<LocalCity>>() {
                        }.getType();
                        list = new Gson().fromJson(content, type);
                    }
                    return list;
                }
            } catch (JsonSyntaxException e) {
            }
        }
        return new ArrayList<>();
    }

    /**
     * Delegates to PrefHelper; any exception is logged and ignored.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        try {
            PrefHelper.clearHourlyWeatherData(context);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Replaces the stored local city list with the JSON of the given one; a null context or list
     * does nothing.
     */
    public void insertLocalCities(Context context, List<LocalCity> cities) {
        if (context != null && cities != null) {
            try {
                String jsonCities = new Gson().toJson(cities);
                SharedPreference.setString(context, LOCAL_CITIES, jsonCities);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The key is the formatted address plus the device language, e.g. "Paris-en", the same key
     * getWeatherData builds. execute runs the write on AsyncTask's serial executor, one task after
     * another.
     */
    public void saveWeatherData(Context context, WeatherObj weatherEntity) {
        try {
                synchronized (this) {
                    AsyncTaskSaveWeatherData taskSaveWeatherData = new AsyncTaskSaveWeatherData(context, weatherEntity.getAddressFormatted() + "-" + WeatherUtils.getDeviceLanguage(), weatherEntity);
                    taskSaveWeatherData.execute("");
                }
        } catch (Exception e) {
        }
    }

    /**
     * Gives null when context is null, nothing is stored under the language-suffixed key, or the
     * JSON fails to parse.
     */
    public WeatherObj getWeatherData(Context context, String key) {
        if (context != null) {
            String dataString = PrefHelper.getWeatherData(context, key + "-" + WeatherUtils.getDeviceLanguage());
            if (dataString != null) {
                WeatherObj weatherObj = null;
                Type type = new TypeToken<WeatherObj>() {
                }.getType();
                try {
                    weatherObj = new Gson().fromJson(dataString, type);
                } catch (Exception ignored) {

                }
                return weatherObj;
            }
        }
        return null;
    }

    /**
     * Background writer that stores one weather object, then updates the key-to-save-time map.
     */
    private class AsyncTaskSaveWeatherData extends AsyncTask<String, Void, String> {
        private Context context;
        private String key;
        private WeatherObj weatherEntity;

        public AsyncTaskSaveWeatherData(Context context, String key, WeatherObj weatherEntity) {
            this.context = context;
            this.key = key;
            this.weatherEntity = weatherEntity;
        }

        @Override
        protected String doInBackground(String... params) {
            if (context != null && weatherEntity != null) {
                try {
                    long timeNow = System.currentTimeMillis();
                    // The save time is set on the passed object itself before it is serialised, so
                    // the caller's WeatherObj carries it too.
                    weatherEntity.setUpdatedTime(timeNow);
                    String content = new Gson().toJson(weatherEntity);
                    PrefHelper.saveWeatherData(context, key, content);
                    long lastTimeInsertWeatherData = PrefHelper.getKeyLastUpdateMapWeatherData(context);
                    boolean isClearOldData = false;
                    // A zero last-prune time means no prune has been recorded, so it is set to now
                    // and nothing is pruned. Otherwise pruning runs once more than seven days have
                    // passed, e.g. eight days later.
                    if (lastTimeInsertWeatherData == 0) {
                        isClearOldData = false;
                        PrefHelper.saveKeyMapLastUpdateWeatherData(context, timeNow);
                    } else {
                        long diff = timeNow - lastTimeInsertWeatherData;
                        isClearOldData = diff > defaultDayToDel;
                    }
                    saveMapKey(context, key, timeNow, isClearOldData);
                } catch (Exception ignored) {
                }
                catch (OutOfMemoryError ignored){

                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String results) {

        }
    }

    /**
     * Rewrites the key-to-save-time map. When clearing, each entry more than seven days older than
     * timeInsert has its weather data removed and is dropped. The inserted key is then put with
     * timeInsert, replacing any earlier time. If reading or parsing fails, it returns false and
     * the stored map stays unchanged.
     */
    private boolean saveMapKey(Context context, String insertKey, long timeInsert, boolean isNeedToClear) {
        Map<String, Long> newMap = new HashMap<>();
        try {
            String keyMapWeatherData = PrefHelper.getKeyMapWeatherData(context);
            JSONObject jsonObject = new JSONObject(keyMapWeatherData);
            for (Iterator iter = jsonObject.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                long keyValue = (long) jsonObject.get(key);
                if ((isNeedToClear && (timeInsert - keyValue) > defaultDayToDel)) {
                    PrefHelper.removeOldWeatherData(context, key);
                } else {
                    newMap.put(key, keyValue);
                }
            }
            if (isNeedToClear) {
                // Only a pass that pruned moves the last-prune time forward.
                PrefHelper.saveKeyMapLastUpdateWeatherData(context, timeInsert);
            }
            newMap.put(insertKey, timeInsert);
            PrefHelper.saveKeyMapWeatherData(context, new JSONObject(newMap).toString());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Hourly data is keyed by String.valueOf(time), so a Long 5 and a String "5" reach the same
     * entry; a null context or object does nothing.
     */
    public void saveHourlyWeatherData(Context context, Object time, WeatherObj weatherObj) {
        if (context != null && weatherObj != null) {
            try {
                String content = new Gson().toJson(weatherObj);
                PrefHelper.saveHourlyWeatherData(String.valueOf(time), content, context);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Read side of saveHourlyWeatherData: gives null when context is null, no entry exists for the
     * time, or the JSON fails to parse.
     */
    public WeatherObj getHourlyWeatherData(Context context, Object time) {
        if (context != null) {
            String dataString = PrefHelper.getHourlyWeatherData(String.valueOf(time), context);
            if (dataString != null) {
                WeatherObj weatherObj = null;
                Type type = new TypeToken<WeatherObj>() {
                }.getType();
                try {
                    weatherObj = new Gson().fromJson(dataString, type);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return weatherObj;
            }
        }
        return null;
    }

}
