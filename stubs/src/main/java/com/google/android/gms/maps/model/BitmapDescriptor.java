/*
 * Stand-in for Google Maps' BitmapDescriptor (the Maps library needs the Google Play services app,
 * which cannot be had here): the drawable resource of a marker's icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
