/*
 * Stand-in for Google Maps' GoogleMap (the Maps library needs the Google Play services app, which
 * cannot be had here): keeps its markers, its camera and its UI settings, and gives them back as
 * the screen would show them; its fragment's placeholder lists the markers' titles.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2.0F);
    private boolean mMyLocationEnabled;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private TextView mView;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers, this::show);
        mMarkers.add(marker);
        show();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        show();
    }

    /**
     * The placeholder that shows the map: it lists the markers' titles.
     */
    void setView(TextView view) {
        mView = view;
        show();
    }

    private void show() {
        if (mView == null)
            return;
        StringBuilder titles = new StringBuilder();
        for (Marker marker : mMarkers)
            titles.append(marker.getTitle()).append('\n');
        mView.setText(titles);
    }

    public void animateCamera(CameraUpdate update) {
        // The camera moves at once and keeps its zoom for bounds, unlike the real map, which
        // animates and picks the zoom that fits the bounds and padding.
        if (update.mBounds != null)
            mCameraPosition = new CameraPosition(update.mBounds.getCenter(), mCameraPosition.zoom);
        else
            mCameraPosition = new CameraPosition(update.mLatLng, update.mZoom);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The flag is only stored, with no permission check, unlike the real map, which throws
        // SecurityException without location permission.
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /**
     * A tap on the marker's info window, as a user gives it.
     */
    public void performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null)
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
    }

    /**
     * The markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }
}
