/*
 * Stand-in for Google Maps' SupportMapFragment (the Maps library needs the Google Play services
 * app, which cannot be had here): a fragment whose view is a plain placeholder, a solid green with
 * the titles of the map's markers, and whose GoogleMap keeps what it is given. As the real
 * fragment does, it hands its map on the main thread once its view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();
    private final List<OnMapReadyCallback> mCallbacks = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mCallbacks.add(callback);
        if (getView() != null)
            getView().post(this::notifyReady);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(0xFFC8E6C9);
        view.setTextColor(0xFF1B5E20);
        view.setPadding(32, 32, 32, 32);
        mMap.setView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.post(this::notifyReady);
    }

    private void notifyReady() {
        List<OnMapReadyCallback> callbacks = new ArrayList<>(mCallbacks);
        mCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks)
            callback.onMapReady(mMap);
    }
}
