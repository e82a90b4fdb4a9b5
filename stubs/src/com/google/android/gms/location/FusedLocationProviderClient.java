// Stand-in for Google Play services location (no Play services app on this device): hands on to
// android.location.LocationManager, so a location set on the device reaches the app. A request
// first reports the last known fix (GPS, then network) and then live fixes from the enabled GPS
// and network providers, until numUpdates fixes were reported or the request expires.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        source.setResult(lastKnown(manager(context)));
        return source.getTask();
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // The stop handle that start returns is dropped, and this client has no
        // removeLocationUpdates, so these updates end only after numUpdates fixes or at expiry;
        // the library's client can remove them at any time.
        start(context, request, looper, location -> callback.onLocationResult(new LocationResult(location)));
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location lastKnown(LocationManager lm) {
        for (String p : PROVIDERS) {
            Location l = lm.getLastKnownLocation(p);
            if (l != null) return l;
        }
        return null;
    }

    /** Starts a request; the returned Runnable stops it. */
    static Runnable start(Context context, LocationRequest request, Looper looper, LocationListener out) {
        LocationManager lm = manager(context);
        Handler handler = new Handler(looper);
        android.location.LocationListener relay = new android.location.LocationListener() {
            int left = request.numUpdates;

            @Override
            public void onLocationChanged(Location location) {
                if (left <= 0) return;
                if (--left == 0) lm.removeUpdates(this);
                out.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Location last = lastKnown(lm);
        if (last != null) handler.post(() -> relay.onLocationChanged(last));
        for (String p : PROVIDERS) {
            // Priority and interval are not applied here, unlike the fused provider: each enabled
            // provider is asked for fixes at most every fastestInterval ms, with no minimum
            // distance.
            if (lm.isProviderEnabled(p)) lm.requestLocationUpdates(p, request.fastestInterval, 0, relay, looper);
        }
        Runnable stop = () -> {
            lm.removeUpdates(relay);
            handler.removeCallbacksAndMessages(null); // a last known fix not yet reported
        };
        if (request.expirationDuration < Long.MAX_VALUE) handler.postDelayed(stop, request.expirationDuration);
        return stop;
    }
}
