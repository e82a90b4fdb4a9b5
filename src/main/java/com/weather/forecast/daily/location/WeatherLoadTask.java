/*
 * Picks an address and hands its weather to a WeatherCallback. The address comes from a fresh
 * location fix, a saved valid address, the last known location turned into an address by a geocode
 * request, or the first entry of the custom address list. Weather is read from the database when
 * it is under 30 minutes old; otherwise it is fetched, and the replies arrive through onSuccess
 * and onError, which hand the JSON to WeatherParseTask or AddressParseTask. When doInBackground
 * settles the result at once it sets done, and onPostExecute delivers. Every asynchronous path
 * calls onWeatherReady itself. The fields address, location and weatherData are shared by all
 * these steps.
 */
package com.weather.forecast.daily.location;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.reflect.TypeToken;
import com.utility.RuntimePermissions;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.data.AppModule;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.data.Preference;
import com.weather.forecast.daily.model.addr.CurrentAddr;
import com.weather.forecast.daily.model.loc.Address;
import com.weather.forecast.daily.model.loc.Geometry;
import com.weather.forecast.daily.model.loc.Position;
import com.weather.forecast.daily.model.weather.WeatherObj;
import com.weather.forecast.daily.network.UrlBuilder;
import com.weather.forecast.daily.network.NetworkRequester;
import com.weather.forecast.daily.network.WeatherListener;
import com.weather.forecast.daily.network.RequestType;
import com.weather.forecast.daily.network.WeatherDataLoader;

import java.util.List;

public class WeatherLoadTask extends AsyncTask<Void, Void, Void> implements WeatherListener {
    private Context context;
    private WeatherCallback callback;
    /**
     * Set by doInBackground, by the fallbacks and by AddressParseTask. It is read by
     * fetchWeatherIfNeeded, and by WeatherParseTask to label and save the result.
     */
    private Address address;
    /**
     * Kept by requestAddressForLocation so that AddressParseTask can build the new address's
     * geometry from it.
     */
    private Location location;
    /**
     * When true, a fresh fix is requested, and a failed geocode reply delivers null instead of
     * falling back to the saved address.
     */
    private boolean realtimeLocation;
    private WeatherObj weatherData;
    /**
     * True only when doInBackground settled the result with no pending request, so that
     * onPostExecute delivers. It stays false when a callback will deliver instead.
     */
    private boolean done = false;

    public WeatherLoadTask(Context context, WeatherCallback callback, boolean realtimeLocation) {
        this.context = context;
        this.callback = callback;
        this.realtimeLocation = realtimeLocation;
    }

    /**
     * Reads the Address stored under the same key that AddressParseTask writes; the TypeToken
     * supplies the type for deserializing it.
     */
    private Address loadSavedAddress() {
        return (Address) PrefHelper.getObjectSPR("key_weather_address_object", new TypeToken<Address>() {
        }.getType(), context);
    }

    public void deliverIfDone(Void unused) {
        if (done) {
            callback.onWeatherReady(weatherData);
        }
    }

    /**
     * A failed weather request delivers weatherData as it stands. A failed address request
     * delivers null in realtime mode; otherwise it falls back to the saved address, and a new
     * weather request started there delivers on its own. Other request types deliver nothing.
     */
    private void handleRequestError(RequestType requestType, int statusCode, String response) {
        if (requestType == RequestType.WIDGET_WEATHER) {
            callback.onWeatherReady(weatherData);
        } else {
            if (requestType == RequestType.ADDRESS_DETAILS) {
                // get address fail
                // try get address in db to show
                if (realtimeLocation) {
                    callback.onWeatherReady(null);
                } else {
                    address = loadSavedAddress();
                    if (fetchWeatherIfNeeded()) {
                        callback.onWeatherReady(weatherData);
                    }
                }
            }
        }
    }

    @Override
    public Void doInBackground(Void... params) {
        boolean showForCurrentLocation = new PrefHelper().getBooleanSPR("key_weather_current_loc", context);
        // Reset so that a null address at the check below means no source produced one.
        address = null;
        if (showForCurrentLocation) {
            Log.d("weather app", "show info for current location");
            if (RuntimePermissions.checkAccessLocationPermission(context)) {
                if (realtimeLocation) {
                    Log.d("weather app", "get realtime location");
                    if (isAirplaneModeOn(context)) {
                        Log.d("weather app", "airplane mode is on, abort");
                        // No fix is possible in airplane mode, so null is delivered on the main
                        // thread after 1 s. done stays false, so onPostExecute stays silent.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onWeatherReady(null), 1000);
                        return null;
                    } else {
                        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                        // One high-accuracy update, with the request expiring after 10 s.
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setInterval(10000);
                        locationRequest.setFastestInterval(1000);
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        locationRequest.setNumUpdates(1);
                        locationRequest.setExpirationDuration(10000);
                        LocationResultCallback locationCallback = new LocationResultCallback();
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                        // No fix before the request expires ends the run as a missing fix does.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> locationCallback.onLocationResult(null), 10000);
                        // done stays false; LocationResultCallback delivers.
                        return null;
                    }
                }

                // In non-realtime mode a saved valid address skips the location lookup entirely.
                Address oldAddr = loadSavedAddress();
                if (oldAddr != null && oldAddr.isValid()) {
                    Log.d("weather app", "old addr is valid. use it");
                    address = oldAddr;
                    done = fetchWeatherIfNeeded();
                    return null;
                }
                // has location permission.
                // get long, lat
                Log.d("weather app", "has location permission. Get long,lat");
                // The last known location arrives asynchronously, and requestAddressForLocation
                // also handles a null location there. done stays false, so that path delivers.
                LocationServices.getFusedLocationProviderClient(context)
                        .getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                requestAddressForLocation(location);
                            }
                        });
                return null;
            } else {
                Log.d("weather app", "don't has location permission. get address manual 0");

                // Without permission, the first custom address is used, else the saved address.
                List<Address> addressList = Preference.getAddressList(context);
                if (addressList != null && addressList.size() > 0) {
                    address = addressList.get(0);
                } else {
                    address = loadSavedAddress();
                }
            }
        } else {
            // get address manual...
            Log.d("weather app", "show info for address 0 in custom list");
            // If the custom list is empty, address stays null and the run ends below.
            List<Address> addressList = Preference.getAddressList(context);
            if (addressList != null && addressList.size() != 0) {
                address = addressList.get(0);
            }
        }

        // done is set with weatherData still null, so onPostExecute delivers null.
        if (address == null) {
            Log.d("weather app", "no address. abort");
            done = true;
            return null;
        }

        done = fetchWeatherIfNeeded();
        return null;
    }

    /**
     * Returns true when the result is settled now: fresh cached data, or no coordinates to fetch
     * for. Returns false when a network request was started and onSuccess or onError will
     * deliver.
     */
    private boolean fetchWeatherIfNeeded() {
        // All of address, geometry and position must be non-null; otherwise the method returns
        // true and leaves weatherData unchanged.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();

            //get data in database
            String key = address.getLocationKey();
            Log.d("weather app", "Get weather data in db: " + key);

            WeatherObj weatherObj = AppModule.getInstance().getWeatherData(context, key);

            // Fresh means under 30 * 60 * 1000 = 1,800,000 ms. Data updated 20 minutes ago
            // (1,200,000 ms) is used; data updated 40 minutes ago is fetched again.
            if (weatherObj != null && (System.currentTimeMillis() - weatherObj.getUpdatedTime()) < 30 * 60 * 1000) {
                Log.d("weather app", "weather data is still valid. Use it");
                this.weatherData = weatherObj;
                return true;
            }

            Log.d("weather app", "DB is out of date, get weather data from: " + lat + "," + lng);
            // The reply comes back to onSuccess or onError tagged WIDGET_WEATHER.
            new WeatherDataLoader(RequestType.WIDGET_WEATHER, this).getWeatherData(lat, lng, 0);
            return false;
        } else {
            Log.d("weather app", "No weather data. abort");
            return true;
        }
    }

    /**
     * Called on the main thread with a location from getLastLocation or LocationResultCallback. A
     * sent geocode request returns early so that its reply delivers. A null location, or an
     * exception while building or sending the request, falls back to the saved address, even in
     * realtime mode.
     */
    private void requestAddressForLocation(Location location) {
        if (location != null) {
            Log.d("weather app", "Got long,lat=" + location.getLongitude() + "," + location.getLatitude());
            this.location = location;
            //get address for the location
            try {
                NetworkRequester requester = new NetworkRequester();
                // The tag adds the current milliseconds, so each request gets its own tag.
                requester.sendTypedRequest(UrlBuilder.buildGeocodeUrl(location.getLatitude(), location.getLongitude()), "widget-" + System.currentTimeMillis(), true, this, RequestType.ADDRESS_DETAILS);
                return;
            } catch (Exception e) {
                Log.d("weather app", "make volley request err: " + e.getMessage());
            }
        }

        Log.d("weather app", "Can't get long/lat. Try get current loc in db");
        address = loadSavedAddress();
        if (fetchWeatherIfNeeded()) {
            callback.onWeatherReady(weatherData);
        }
    }

    /**
     * Runs on the main thread after doInBackground and delivers only the settled case.
     */
    @Override
    protected void onPostExecute(Void unused) {
        if (done) {
            callback.onWeatherReady(weatherData);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        // Routes by request type: weather JSON to WeatherParseTask and geocode JSON to
        // AddressParseTask, both parsed off the main thread. Other types are ignored.
        if (requestType.equals(RequestType.WIDGET_WEATHER)) {
            Log.d("weather app", "success get weather data");
            new WeatherParseTask().execute(response);
        } else {
            if (requestType == RequestType.ADDRESS_DETAILS) {
                Log.d("weather app", "success get address data");
                new AddressParseTask().execute(response);
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String response) {
        Log.d("weather app", "onError: " + requestType.name() + "," + statusCode + "," + response);
        handleRequestError(requestType, statusCode, response);
    }

    /**
     * A nonzero value of AIRPLANE_MODE_ON means on, with 0 as the default; any exception reads as
     * off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } catch (Exception e) {
            Log.d("weather app", "check airplane mode err", e);
        }
        return false;
    }

    private class WeatherParseTask extends AsyncTask<String, Void, WeatherObj> {

        @Override
        protected WeatherObj doInBackground(String... strings) {

            WeatherObj weatherObj = WeatherUtils.parseWeather(strings[0]);

            if (weatherObj != null) {
                Log.d("weather app", "parse weather json success");
                // Stamping the time lets the 30-minute check in fetchWeatherIfNeeded apply to this
                // data later.
                weatherObj.setUpdatedTime(System.currentTimeMillis());
                // The data is saved only when an address is known; a failed save is logged and the
                // result is still returned.
                if (address != null) {
                    Log.d("weather app", "save weather data");
                    weatherObj.setAddressFormatted(address.getFormatted_address());
                    try {
                        AppModule.getInstance().saveWeatherData(context, weatherObj);
                    } catch (Exception e) {
                        Log.d("weather app", "save weather data fail: " + e.getMessage());
                    }
                }
            }

            return weatherObj;
        }

        @Override
        protected void onPostExecute(WeatherObj result) {
            // Delivers even when parsing returned null.
            weatherData = result;
            callback.onWeatherReady(weatherData);
        }
    }

    private class AddressParseTask extends AsyncTask<String, Void, Address> {

        @Override
        protected Address doInBackground(String... strings) {
            Address address = null;
            CurrentAddr currentAddr = WeatherUtils.parseCurrentAddr(strings[0]);
            // A null parse or an empty result list yields null, and onPostExecute then falls back.
            if (currentAddr == null || currentAddr.getResults().isEmpty()) {
                Log.d("weather app", "parse address fail");
                return null;
            }

            try {
                String formatted;
                String level3 = currentAddr.getAddressLevel3();

                // With GPS off, the first result's short name is used; with GPS on, the level-3
                // address.
                if (!WeatherUtils.isGpsEnabled(context)) {
                    formatted = currentAddr.getResults().get(0).getShortAddressName();
                } else {
                    formatted = level3;
                }

                address = new Address();
                // Built from the location that requestAddressForLocation stored.
                Geometry geometry = new Geometry(new Position(location.getLatitude(), location.getLongitude()));
                address.setFormatted_address(formatted);
                address.setGeometry(geometry);
                address.isCurrentAddress = true;
                address.setUpdateTime(System.currentTimeMillis());

                // Saved under the key that loadSavedAddress reads, so later runs can reuse this
                // address.
                PrefHelper.saveObjectSPR(address, "key_weather_address_object", context);
            } catch (Exception e) {
                Log.d("weather app", "process address data has error: " + e.getMessage());
                return null;
            }

            return address;
        }

        @Override
        protected void onPostExecute(Address result) {
            // On null, realtime mode delivers null; otherwise the saved address is used. A weather
            // request started by fetchWeatherIfNeeded delivers on its own.
            if (result == null) {
                Log.d("weather app", "get address fail. try get in db");
                if (realtimeLocation) {
                    callback.onWeatherReady(null);
                    return;
                }
                address = loadSavedAddress();
            } else {
                address = result;
            }

            if (fetchWeatherIfNeeded()) {
                callback.onWeatherReady(weatherData);
            }
        }

    }

    private class LocationResultCallback extends LocationCallback {
        /**
         * Guards against handling both the single update and the 10-s expiry call, so only the
         * first of them proceeds.
         */
        private boolean answered = false;

        @Override
        public void onLocationResult(LocationResult result) {
            // Only the first answer counts: the fix, or the expiry when none came.
            if (answered) return;
            answered = true;
            if (result != null) {
                Log.d("weather app", "got location result");
                Location location = result.getLastLocation();
                if (location != null) {
                    requestAddressForLocation(location);
                    return;
                }
            }

            // Reached by the expiry call, which passes null, or by a result with no location; both
            // deliver null.
            callback.onWeatherReady(null);
        }
    }
}
