/*
 * Keeps the user's saved locations as one Gson JSON array of Address under key_list in
 * PREF_WEATHER_LIST. Every change reads the whole list through getAddressList, edits it in memory
 * and rewrites it with saveDataBase. Each save also sets PrefHelper's need-update flag to
 * AppModule.IS_NEED_UPDATE_ALL.
 */
package com.weather.forecast.daily.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weather.forecast.daily.model.loc.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    public static final String PREFS_NAME = "PREF_WEATHER_LIST";
    public static final String WEATHER_LIST = "key_list";

    /**
     * Appends without any duplicate check, so the list keeps insertion order and may hold repeats.
     */
    public static void addDataBase(Context context, Address addr) {
        List<Address> addrList = getAddressList(context);
        if (addrList == null) addrList = new ArrayList<>();
        addrList.add(addr);
        saveDataBase(context, addrList);
    }

    /**
     * Returns a fresh mutable ArrayList on each call; a missing key or a parse failure gives an
     * empty list rather than null.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (mPrefs.contains(WEATHER_LIST)) {
                String json = mPrefs.getString(WEATHER_LIST, null);
                Gson gson = new Gson();
                List<Address> addr = Arrays.asList(gson.fromJson(json, Address[].class));
                return new ArrayList<Address>(addr);
            }
            return new ArrayList<>();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Removes only the first Address whose formatted address matches, and rewrites the list even
     * when nothing matched.
     */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        List<Address> addrList = getAddressList(context);
        if (addrList == null) {
            return;
        }
        for (int i = 0; i < addrList.size(); i++) {
            if (addrList.get(i).getFormatted_address().equals(formattedAddress)) {
                addrList.remove(i);
                break;
            }
        }
        saveDataBase(context, addrList);
    }

    public static void removeDataBase(Context context, int position) {
        List<Address> addrList = getAddressList(context);
        if (addrList == null) {
            return;
        }
        // The position must lie within 0..size-1, otherwise ArrayList.remove throws to the caller
        // before anything is saved.
        addrList.remove(position);
        saveDataBase(context, addrList);
    }

    public static void saveDataBase(Context context, List<Address> addrList) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(addrList);
            prefsEditor.putString(WEATHER_LIST, json);
            // commit() writes synchronously, so the new list is on disk before the update flag is
            // set.
            prefsEditor.commit();
            PrefHelper.saveKeyWeatherDataCurAllChange(context, AppModule.IS_NEED_UPDATE_ALL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
