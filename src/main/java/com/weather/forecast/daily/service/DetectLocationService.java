/*
 * Obtains one device location through Google Play Services' fused location API and turns it into a
 * saved "current address" for the app. onHandleWork connects the client; onConnected asks for a
 * single high-accuracy fix, onLocationChanged hands it to GetDressService, and the result returns
 * through LocationResultReceiver to a LocationResultTask that either saves the address or falls
 * back to a network geocode request parsed by AddressLookupTask. Each path to success or failure
 * calls sendLocateBroadcast, which tells the app and releases the latch onHandleWork waits on, so
 * the service lives until the attempt ends or 20 s pass. A receiver for location-provider changes
 * retries while the service is alive.
 */
package com.weather.forecast.daily.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.utility.DebugLog;
import com.weather.forecast.daily.ads.PlaceRepository;
import com.weather.forecast.daily.ads.WeatherUtils;
import com.weather.forecast.daily.data.AppModule;
import com.weather.forecast.daily.data.PrefHelper;
import com.weather.forecast.daily.model.GeoPos;
import com.weather.forecast.daily.model.addr.CurrentAddr;
import com.weather.forecast.daily.model.loc.Address;
import com.weather.forecast.daily.model.loc.Geometry;
import com.weather.forecast.daily.model.loc.Position;
import com.weather.forecast.daily.network.NetworkRequester;
import com.weather.forecast.daily.network.RequestType;
import com.weather.forecast.daily.network.UrlBuilder;
import com.weather.forecast.daily.network.WeatherListener;

import java.text.DecimalFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DetectLocationService
        extends JobIntentService
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationSource.OnLocationChangedListener,
        LocationListener, WeatherListener, Response.ErrorListener {
    /**
     * Set to this service in onCreate; callbacks that arrive before onCreate see null, and
     * onConnected returns early in that case.
     */
    private Context context;
    private LocationResultReceiver resultReceiver;
    private AddressLookupTask addressTask;
    private LocationResultTask locationTask;
    /**
     * Set by retryLocation and cleared when the address result is handled; if still set when the
     * client connects, the lookup is started again with the last known location.
     */
    protected boolean locationRequested = false;
    private GoogleApiClient apiClient;
    /**
     * Written on the thread that delivers location updates and read by the AsyncTask background
     * threads when building the saved address and geocode request.
     */
    protected Location lastLocation;
    private PrefHelper prefs = new PrefHelper();
    /**
     * Volatile because it is replaced on the work thread in onHandleWork but counted down from
     * callback and AsyncTask threads; null until the first job runs.
     */
    private volatile CountDownLatch attemptEnded;

    /**
     * JobIntentService requires one fixed job id per service class for every enqueue; failures are
     * printed and dropped, so the caller gets no error.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, DetectLocationService.class, 104654, work);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        resultReceiver = new LocationResultReceiver(new Handler());
        buildApiClient();
        // Registered here and unregistered in onDestroy, so provider changes are heard only while
        // a job keeps the service alive.
        registerReceiver(gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(gpsReceiver);
        disconnectClient();
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The location comes back later through onConnected and onLocationChanged. The service is
        // destroyed when this returns, so it waits for the locate broadcast that ends the attempt,
        // at most 20 s (the fix request lapses after 10 s, then the address lookup).
        attemptEnded = new CountDownLatch(1);
        reconnectClient();
        try {
            // await returns false on timeout; the failure path then sends the same broadcast a
            // result would, so listeners always hear an end. An interrupt ends the wait without a
            // broadcast.
            if (!attemptEnded.await(20, TimeUnit.SECONDS)) {
                onLocationFailed();
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * With GPS switched on, a fresh fix is requested by reconnecting; with it off, the last known
     * location, if any, is resolved to an address again.
     */
    BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                reconnectClient();
            } else {
                handleProviderChange();
            }
        }
    };

    /**
     * Disconnecting first makes the next connect produce a fresh onConnected and a new location
     * request. A null client after the rebuild means Play Services is unavailable, and the attempt
     * ends at once.
     */
    private void reconnectClient() {
        disconnectClient();
        if (apiClient == null) {
            buildApiClient();
        }
        if (apiClient != null) {
            apiClient.connect();
        } else {
            onLocationFailed();
        }
    }

    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * setPackage limits delivery to this app's receivers. The countdown is the only thing that
     * lets onHandleWork return early.
     */
    private void sendLocateBroadcast() {
        Intent intent = new Intent("com.weather.forecast.daily.locate.service");
        intent.setPackage("com.weather.forecast.daily");
        sendBroadcast(intent);
        if (attemptEnded != null) {
            attemptEnded.countDown();
        }
    }

    private void handleProviderChange() {
        if (lastLocation != null) {
            retryLocation();
        }
    }

    private void onLocationFailed() {
        sendLocateBroadcast();
    }

    /**
     * Refreshes widgets and, if the status notification is on, restarts CurrentNotifyService as a
     * user reload so it redraws with the new place even at night.
     */
    public void notifyLocationResolved() {
        WeatherUtils.refreshWidgetsThrottled(this);
        if (prefs.getBooleanSPR("key_weather_notification_onoff", this)) {
            CurrentNotifyService.startNotifyService(this, true);
        }
    }

    public void retryLocation() {
        locationRequested = true;
        startDressService();
    }

    /**
     * Any failure reading the provider state counts as disabled.
     */
    public boolean isGpsEnabled() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * GetDressService receives the result receiver and the location as extras and answers through
     * LocationResultReceiver; if it cannot be started, the attempt ends as a failure.
     */
    protected void startDressService() {
        try {
            Intent intent = new Intent(this, GetDressService.class);
            intent.putExtra("com.weather.forecast.daily.RECEIVER", resultReceiver);
            intent.putExtra("com.weather.forecast.daily.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception ex) {
            onLocationFailed();
        }
    }

    /**
     * Runs on an AsyncTask background thread with the geocode JSON from onSuccess; the params and
     * onPostExecute are not used.
     */
    private class AddressLookupTask extends AsyncTask<String, Void, Boolean> {
        private String json;
        private Context context;

        AddressLookupTask(Context context, String json) {
            this.json = json;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            CurrentAddr addr = WeatherUtils.parseCurrentAddr(json);
	        // No parsed address or an empty result list ends the attempt with the broadcast and
	        // false.
	        if (addr == null || addr.getResults().isEmpty()) {
	        	sendLocateBroadcast();
		        return false;
	        }
        	try {
		        String addressName = addr.getAddressLevel3();
		        String shortAddress = addr.getResults().get(0).getShortAddressName();
		        boolean isGpsUse = WeatherUtils.isGpsEnabled(context);
		        // With GPS on the level-3 address name is kept; otherwise the first result's short
		        // name replaces it.
		        if (!isGpsUse) {
		        	addressName = shortAddress;
		        }
		        Address currentAddress = new Address();
		        Geometry geometry = new Geometry(new Position(lastLocation.getLatitude(), lastLocation.getLongitude()));
		        currentAddress.setFormatted_address(addressName);
		        currentAddress.setGeometry(geometry);
		        currentAddress.isCurrentAddress = true;
		        currentAddress.setUpdateTime(System.currentTimeMillis());
		        PrefHelper.saveObjectSPR(currentAddress, "key_weather_address_object", context);
		        // The address is saved and the current weather marked for update before the
		        // broadcast, so listeners reading preferences see the new place.
		        PrefHelper.saveKeyWeatherDataCurAllChange(context, AppModule.IS_NEED_UPDATE_CURRENT);
		        sendLocateBroadcast();
		        notifyLocationResolved();
		        WeatherUtils.refreshWidgetsThrottled(context);
		        // Coordinates are stored with at most four decimals, e.g. 21.028511 becomes
		        // "21.0285"; trailing zeros are dropped.
		        DecimalFormat format = new DecimalFormat("#.####");
		        GeoPos pos = new GeoPos();
		        pos.latitude = format.format(lastLocation.getLatitude());
		        pos.longitude = format.format(lastLocation.getLongitude());
		        pos.full_address_name = addressName;
		        pos.short_address_name = shortAddress;
		        PlaceRepository.savePlace(context, pos);
	        } catch (Exception ex) {
	        }
	        return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
        }
    }

    /**
     * Handles GetDressService's answer on a background thread; a result code of 0 with a message
     * saves that message as the address, while an empty message or any other code falls back to a
     * network geocode of the same location.
     */
    private class LocationResultTask extends AsyncTask<String, Void, Boolean> {
        int resultCode;
        Bundle resultData;

        LocationResultTask(int code, Bundle data) {
            this.resultCode = code;
            this.resultData = data;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            locationRequested = false;
            String message = resultData.getString("com.weather.forecast.daily.RESULT_DATA_KEY");
	        // Without a known location nothing is saved or broadcast, and the attempt ends at the
	        // 20 s timeout.
	        if (lastLocation != null) {
		        if (resultCode == 0) {
			        if (message == null || message.isEmpty()) {
				        requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
			        } else {
				        Address currentAddress = new Address();
				        currentAddress.isCurrentAddress = true;
				        currentAddress.setUpdateTime(System.currentTimeMillis());
				        currentAddress.setFormatted_address(message);
				        Geometry geometry = new Geometry(new Position(lastLocation.getLatitude(), lastLocation.getLongitude()));
				        currentAddress.setGeometry(geometry);
				        PrefHelper.saveObjectSPR(currentAddress, "key_weather_address_object", context);
				        PrefHelper.saveKeyWeatherDataCurAllChange(context, AppModule.IS_NEED_UPDATE_CURRENT);
				        sendLocateBroadcast();
				        notifyLocationResolved();
			        }
		        } else {
			        DebugLog.loge("ERROR: " + message);
			        requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
		        }
	        }
	        return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
        }
    }

    /**
     * The Handler is created in onCreate, so results are delivered on that thread and each starts
     * a new task after asking the previous one to cancel.
     */
    class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (locationTask != null) {
                locationTask.cancel(true);
                locationTask = null;
            }
            locationTask = new LocationResultTask(resultCode, resultData);
            locationTask.execute("");
        }
    }

    /**
     * ContextCompat returns granted on versions before M, where permissions are granted at
     * install.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either fine or coarse (approximate) location is enough to ask for a fix.
        return fine == PackageManager.PERMISSION_GRANTED || coarse == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for one high-accuracy update: interval 10 s, fastest 1 s, and the request expires after
     * 10 s if no fix comes. Without permission no request is made and only a pending retry can end
     * the attempt early.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (context == null) {
            return;
        }
        try {
            if (hasLocationPermission(context)) {
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(10 * 1000);
                locationRequest.setFastestInterval(1 * 1000);
                locationRequest.setNumUpdates(1);
                locationRequest.setExpirationDuration(10 * 1000);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }
            if (locationRequested) {
                retryLocation();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Ends the attempt so the waiting job returns without the 20 s wait.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        disconnectClient();
        sendLocateBroadcast();
    }

    /**
     * Reconnects the same client; a later onConnected requests a new fix.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        apiClient.connect();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onLocationFailed();
    }

    /**
     * Null updates are ignored; a real fix becomes lastLocation and starts the address lookup.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
            retryLocation();
        }
    }

    protected synchronized void buildApiClient() {
        try {
            // apiClient is built only when Play Services reports SUCCESS. Otherwise it stays null,
            // and reconnectClient then ends the attempt.
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (resultCode == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            }
        } catch (Exception e) {
            // Play Services errors while building the client end the attempt instead of leaving
            // the job waiting.
            sendLocateBroadcast();
        }
    }

    /**
     * Without a network connection no request is sent and nothing is broadcast, so the attempt
     * ends at the timeout; replies come back through onSuccess or onError tagged ADDRESS_DETAILS.
     */
    private void requestAddress(double latitude, double longitude) {
        try {
            if (WeatherUtils.isNetworkConnected(this)) {
                String url = UrlBuilder.buildGeocodeUrl(latitude, longitude);
                new NetworkRequester().sendTypedRequest(url, "GET_ADDRESS_FROM_LAT_LONG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            // An empty or null body is ignored without a broadcast; otherwise any earlier lookup
            // is asked to cancel before the new one parses this response.
            if (response != null && !response.isEmpty()) {
                if (addressTask != null) {
                    addressTask.cancel(true);
                    addressTask = null;
                }
                addressTask = new AddressLookupTask(this, response);
                addressTask.execute("");
            }
        }
    }

    /**
     * Only address-request errors end the attempt; other request types are ignored here.
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String errMsg) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            onLocationFailed();
        }
    }
}
