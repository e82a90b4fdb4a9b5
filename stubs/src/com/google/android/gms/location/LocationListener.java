// Stand-in for Google Play services location (no Play services app on this device): the listener
// FusedLocationApi reports fixes to.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
