// Stand-in for Google Play services location (no Play services app on this device): the callback
// FusedLocationProviderClient reports fixes to.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
