/*
 * Stand-in for Google Maps' Marker (the Maps library needs the Google Play services app, which
 * cannot be had here): a pin kept on its map until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final MarkerOptions mOptions;
    private final List<Marker> mMapMarkers;
    private final Runnable mOnRemove;
    private Object mTag;

    /**
     * Made by GoogleMap.addMarker, on the map's list of markers; onRemove tells the map.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers, Runnable onRemove) {
        mOptions = options;
        mMapMarkers = mapMarkers;
        mOnRemove = onRemove;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public String getSnippet() {
        return mOptions.mSnippet;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void remove() {
        mMapMarkers.remove(this);
        mOnRemove.run();
    }
}
