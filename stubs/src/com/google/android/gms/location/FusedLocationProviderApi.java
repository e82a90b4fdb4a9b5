// Stand-in for Google Play services location (no Play services app on this device): location
// updates through a GoogleApiClient, on the main looper, until the client disconnects.
package com.google.android.gms.location;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        // Starts even when the client is not connected, where the library's FusedLocationApi
        // throws IllegalStateException.
        client.addOnDisconnect(FusedLocationProviderClient.start(client.context, request, Looper.getMainLooper(), listener));
    }
}
