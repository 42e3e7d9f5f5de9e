/*
 * Stand-in for Google Play services' fused LocationListener (the fused location provider runs
 * inside the Google Play services app, which cannot be had here).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
