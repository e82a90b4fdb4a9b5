/*
 * Caches places in shared preferences and fills the famous and local city tables from delimited
 * text. All places live in one JSON object under the "GEO_PLACES" preference, keyed by a
 * "latitude,longitude" string built the same way on save and on lookup. A lookup only hits when
 * its two strings match how the saved coordinates were printed. City text is split into records on
 * "[dev]" and into fields on ";", with quotes stripped, and each parsed list goes to AppModule in
 * one call. loadLocalCitiesIfNeeded reads and inserts a country's city asset only when the local
 * table is empty.
 */
package com.weather.forecast.daily.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.daily.data.AppModule;
import com.weather.forecast.daily.model.CommonCity;
import com.weather.forecast.daily.model.GeoPos;
import com.weather.forecast.daily.model.LocalCity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlaceRepository {
    public static void savePlace(Context context, GeoPos place) {
        // Runs on AsyncTask's serial executor, one save after another, so the caller returns before
        // the place is stored. A getSavedPlace call made right after may still miss it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String json = SharedPreference.getString(context, "GEO_PLACES", "{}");

                try {
                    JSONObject geo = new JSONObject(json);

                    StringBuilder sb = new StringBuilder();
                    sb.append(place.latitude).append(",").append(place.longitude); // key: "lat,lng"
                    String key = sb.toString().trim();

                    // An existing key is left alone, so the first save for a coordinate wins and
                    // later saves of the same coordinate never overwrite it.
                    if (!geo.has(key)) {
                        Gson gson = new Gson();
                        // The place is turned into JSON text by Gson and then parsed again, so it
                        // is stored as a nested object rather than as a quoted string.
                        JSONObject obj = new JSONObject(gson.toJson(place));
                        DebugLog.loge("Save Place:\n" + obj.toString());

                        geo.put(key, obj);
                        // The whole map is read, changed and written back on each save. The serial
                        // executor keeps two saves made through this method from interleaving and
                        // losing one another's entries.
                        SharedPreference.setString(context, "GEO_PLACES", geo.toString());
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public static void insertFamousCities(final Context context, String cities) {
        try {
            DebugLog.logd("insertFamousCities: \n" + cities);
            if (context == null || cities == null || cities.isEmpty())
                return;

            // Each record uses fields 1 to 4 as country, city, latitude and longitude, and field 0
            // is ignored. For example, the record "x";"France";"Paris";"48.85";"2.35" gives the
            // address "Paris, France".
            String[] readLines = cities.split("\\[dev\\]");
            List<CommonCity> sortedFamousCities = new ArrayList<>();
            for (int i = 0; i < readLines.length; i++) {
                try {
                    String[] fields = readLines[i].split("\\;");
                    String countryName = fields[1].replaceAll("\"", "");
                    String cityName = fields[2].replaceAll("\"", "");
                    String addressName = cityName + ", " + countryName;
                    double latitude = Double.parseDouble(fields[3].replaceAll("\"", ""));
                    double longitude = Double.parseDouble(fields[4].replaceAll("\"", ""));
                    // When the city and country names are the same, as in "Singapore;Singapore",
                    // the address is just the country, so the name is not shown twice.
                    if (cityName.equals(countryName))
                        addressName = countryName;

                    CommonCity city = new CommonCity();
                    city.address_name = addressName;
                    city.search_name = WeatherUtils.removeDiacritics(addressName);
                    city.city_name = cityName;
                    city.country_name = countryName;
                    city.latitude = latitude;
                    city.longitude = longitude;

                    sortedFamousCities.add(city);

                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    DebugLog.loge(e);
                }
            }

            // The list is inserted even if every record failed to parse and the list is empty.
            AppModule.getInstance().insertFamousCity(context, sortedFamousCities);

        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public static void insertLocalCities(final Context context, String data) {
        try {
            if (context == null || data == null || data.isEmpty())
                return;

            String[] readLines = data.split("\\[dev\\]");
            List<LocalCity> sortedLocalCities = new ArrayList<>();
            for (int i = 0; i < readLines.length; i++) {
                try {
                    String[] fields = readLines[i].split("\\;");
                    String countryName = fields[1].replaceAll("\"", "");
                    String cityName = fields[2].replaceAll("\"", "");
                    // Unlike the famous-city parser, this one has no same-name check, so a city
                    // named like its country gets "X, X".
                    String addressName = cityName + ", " + countryName;
                    double latitude = Double.parseDouble(fields[3].replaceAll("\"", ""));
                    double longitude = Double.parseDouble(fields[4].replaceAll("\"", ""));

                    LocalCity city = new LocalCity();
                    city.address_name = addressName;
                    city.search_name = WeatherUtils.removeDiacritics(addressName);
                    city.city_name = cityName;
                    city.country_name = countryName;
                    city.latitude = latitude;
                    city.longitude = longitude;

                    sortedLocalCities.add(city);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    DebugLog.loge(e);
                }
            }

            AppModule.getInstance().insertLocalCities(context, sortedLocalCities);

        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Returns null when the key is missing or the stored JSON can't be parsed. The strings must be
     * formatted exactly as at save time: "10.5" and "10.50" give different keys.
     */
    public static GeoPos getSavedPlace(Context context, String latitude, String longitude) {
        StringBuilder sb = new StringBuilder();
        String json = SharedPreference.getString(context, "GEO_PLACES", "{}");
        sb.append(latitude).append(",").append(longitude); // key: "lat,lng"

        try {
            JSONObject geo = new JSONObject(json);
            String key = sb.toString().trim();

            if (geo.has(key)) {
                JSONObject obj = geo.getJSONObject(key);
                GeoPos geoPos;
                Type type = new TypeToken<GeoPos>() {
                }.getType();
                Gson gson = new Gson();

                // String.valueOf turns the nested object back into JSON text for Gson.
                geoPos = gson.fromJson(String.valueOf(obj), type);
                DebugLog.loge("Get Place:\n" + obj);
                return geoPos;
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return null;
    }

    public static void loadLocalCitiesIfNeeded(Context context, String currentCountryName) {
        try {
            if (context == null || currentCountryName == null || currentCountryName.isEmpty())
                return;

            // index only records whether a match was found. The country name is matched against
            // CountryList ignoring case, and an unknown country loads nothing.
            int index = -1;
            for (int i = 0; i < CountryList.countries.length; i++) {
                if (CountryList.countries[i].equalsIgnoreCase(currentCountryName)) {
                    index = i;
                    break;
                }
            }

            if (index == -1)
                return;

            List<LocalCity> localCities = AppModule.getInstance().getLocalCities(context);
            // A null or empty table counts as not loaded yet, so the asset is read at most until
            // the first insert succeeds.
            if (localCities == null || localCities.isEmpty()) {
                String data = WeatherUtils.readCityAsset(context, currentCountryName);
                insertLocalCities(context, data);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }
}
