/*
 * Stand-in for Google Maps' CameraUpdate (the Maps library needs the Google Play services app,
 * which cannot be had here): a move to a position and zoom, or to the centre of bounds.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng mLatLng;
    final Float mZoom;
    final LatLngBounds mBounds;

    CameraUpdate(LatLng latLng, Float zoom, LatLngBounds bounds) {
        mLatLng = latLng;
        mZoom = zoom;
        mBounds = bounds;
    }
}
