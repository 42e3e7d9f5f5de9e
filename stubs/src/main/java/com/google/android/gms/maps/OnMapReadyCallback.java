/*
 * Stand-in for Google Maps' OnMapReadyCallback (the Maps library needs the Google Play services
 * app, which cannot be had here): told when a map fragment's map can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
