/*
 * Stand-in for Google Maps' MarkerOptions (the Maps library needs the Google Play services app,
 * which cannot be had here).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    BitmapDescriptor mIcon;
    String mTitle;
    String mSnippet;
    LatLng mPosition;

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }
}
