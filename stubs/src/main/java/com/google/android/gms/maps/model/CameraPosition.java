/*
 * Stand-in for Google Maps' CameraPosition (the Maps library needs the Google Play services app,
 * which cannot be had here): where the map's camera points, and its zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
