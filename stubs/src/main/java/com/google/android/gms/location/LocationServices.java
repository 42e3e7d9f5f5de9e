/*
 * Stand-in for Google Play services' LocationServices (the fused location provider and the
 * settings check run inside the Google Play services app, which cannot be had here): both hand on
 * to the platform's LocationManager, so a position set on the device reaches the app, and the
 * settings check answers from the device's location setting.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static final class FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();
        private final Map<LocationListener, GoogleApiClient> mClients = new HashMap<>();

        /**
         * The newest position any enabled provider of the device knows, or null.
         */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime()))
                    last = location;
            }
            return last;
        }

        /**
         * Positions of the GPS for high accuracy, else of the network, on the calling thread.
         */
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // The fastest interval is ignored and the client's connection is not checked, unlike
            // the fused provider, which honours setFastestInterval and throws
            // IllegalStateException for a client that is not connected; the platform call here
            // also throws IllegalArgumentException when the device lacks the chosen provider.
            locationManager(client).requestLocationUpdates(provider, request.getInterval(), 0, platformListener, Looper.myLooper());
            mListeners.put(listener, platformListener);
            mClients.put(listener, client);
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener = mListeners.remove(listener);
            mClients.remove(listener);
            if (platformListener != null)
                locationManager(client).removeUpdates(platformListener);
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        /**
         * The updates requested through the client end when it disconnects.
         */
        public void removeLocationUpdates(GoogleApiClient client) {
            for (LocationListener listener : new ArrayList<>(mClients.keySet()))
                if (mClients.get(listener) == client)
                    removeLocationUpdates(client, listener);
        }
    }

    public static final class SettingsApi {

        /**
         * Location on: success; off: a resolution that opens the device's location settings.
         */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            // The request is ignored, unlike Google Play services, which checks what its location
            // requests need.
            if (LocationManagerCompat.isLocationEnabled(locationManager(client)))
                return new PendingResult<>(new LocationSettingsResult(Status.RESULT_SUCCESS));
            PendingIntent settings = PendingIntent.getActivity(client.getContext(), 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return new PendingResult<>(new LocationSettingsResult(
                    new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, settings)));
        }
    }
}
