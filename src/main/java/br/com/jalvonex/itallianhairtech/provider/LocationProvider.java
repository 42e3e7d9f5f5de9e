/*
 * Wraps a Google Play services client to get the device location and pass it to a
 * LocationProviderListener. The Activity and Fragment constructors first check the fine-location
 * permission, and build the client only if it is held. The host must forward onStart, onStop,
 * onActivityResult and onRequestPermissionsResult so the client connects, disconnects and resumes
 * after the permission or settings dialogs. On connection, onConnected reports the last known
 * location, checks location settings for a high-accuracy request and starts updates when the check
 * passes. Each new fix is stored in mLastLocation and sent on, and mRequestingLocationUpdates
 * stops onConnected from registering updates while some are already registered.
 */
package br.com.jalvonex.itallianhairtech.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import br.com.jalvonex.itallianhairtech.utils.permission.PermissionsHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class LocationProvider
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = "LocationProvider";

    /**
     * Request code for the permission dialog; the host must pass it to onRequestPermissionsResult
     * unchanged, or the grant is ignored.
     */
    public static final int REQUEST_PERMISSION_LOCATION = 9000;

    /**
     * Request code for the location settings dialog; onActivityResult only acts on results that
     * carry this code.
     */
    public static final int REQUEST_LOCATION_SETTINGS_CHANGE = 9001;

    /**
     * Given in seconds: onConnected converts mInterval to milliseconds, so 5 becomes 5000 ms.
     */
    public static final long DEFAULT_UPDATE_INTERVAL = 5;

    /**
     * Events for the host. Every call site checks mListener for null first, so with a null
     * listener the events are dropped.
     */
    public interface LocationProviderListener {
        void onGotLocation(Location location);
        void onPermissionDenied();
        void onSettingsChangeUnavailable();
        void onConnectionSuspended(int i);
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    /**
     * The constructor sets one of mFragment, mActivity and mContextWeakReference.
     * createGoogleApiClient and the settings dialog try the activity first, then the fragment.
     */
    private Fragment mFragment;

    private Activity mActivity;

    /**
     * Held weakly so this provider does not keep the context reachable on its own.
     */
    private WeakReference<Context> mContextWeakReference;

    private LocationProviderListener mListener;

    private LocationRequest mLocationRequest;

    /**
     * Set when startLocationUpdates registers updates; cleared by stopLocationUpdates and by
     * onStop's disconnect. While it is set, onConnected skips the settings check.
     */
    private boolean mRequestingLocationUpdates = false;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Latest fix, from getLastLocation on connect or from onLocationChanged; null until one
     * arrives.
     */
    private Location mLastLocation;

    private long mInterval = DEFAULT_UPDATE_INTERVAL;

    /**
     * Without permission no client is built here; a permission dialog is shown, and
     * onRequestPermissionsResult builds and connects the client after a grant.
     */
    public LocationProvider(Fragment fragment, long interval, LocationProviderListener listener) {
        mFragment = fragment;
        mInterval = interval;
        mListener = listener;
        if (requestPermission()) {
            createGoogleApiClient();
        }
    }

    public LocationProvider(Activity activity, long interval, LocationProviderListener listener) {
        mActivity = activity;
        mInterval = interval;
        mListener = listener;
        if (requestPermission()) {
            createGoogleApiClient();
        }
    }

    /**
     * This form skips requestPermission, which needs an activity or fragment to show the dialog. A
     * missing permission then shows up as the SecurityException caught in onConnected or
     * startLocationUpdates.
     */
    public LocationProvider(Context context, long interval, LocationProviderListener listener) {
        mContextWeakReference = new WeakReference<>(context);
        mInterval = interval;
        mListener = listener;
        createGoogleApiClient();
    }

    public LocationProviderListener getListener() {
        return mListener;
    }

    public void setListener(LocationProviderListener listener) {
        mListener = listener;
    }

    /**
     * Returns true when fine location is already granted. Otherwise it starts the system request
     * through the activity, or else the fragment, and returns false so the caller waits for
     * onRequestPermissionsResult.
     */
    private boolean requestPermission() {
        if (!hasLocationPermission()) {
            if (mActivity != null) {
                ActivityCompat.requestPermissions(
                        mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSION_LOCATION);
            } else {
                mFragment.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSION_LOCATION);
            }
            return false;
        }
        return true;
    }

    /**
     * Reconnecting runs onConnected again, which repeats the settings check and starts updates
     * once settings allow it. A cancelled result tells the listener that the settings stay
     * unchanged. Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOCATION_SETTINGS_CHANGE:
                if (resultCode == Activity.RESULT_OK) {
                    mGoogleApiClient.reconnect();
                } else if (mListener != null) {
                    // The user left the settings as they were.
                    mListener.onSettingsChangeUnavailable();
                }
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION: {
                // An empty grantResults array counts as a denial, which covers an interrupted
                // request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The client is built here because the constructor skipped it. connect is
                    // called directly because the host's onStart may already have run while there
                    // was no client.
                    createGoogleApiClient();
                    if (mGoogleApiClient != null) {
                        mGoogleApiClient.connect();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onPermissionDenied();
                    }
                }
                return;
            }
        }
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    /**
     * Call from the host's onStart; does nothing until a client exists.
     */
    public void onStart() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Disconnecting drops the location updates, so the next onConnected requests them again.
     */
    public void onStop() {
        // Call from the host's onStop.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            mRequestingLocationUpdates = false;
        }
    }

    /**
     * Builds the client from the activity, else from the fragment's context if it has one, else
     * from the weakly held context. If none applies, only an error is logged and mGoogleApiClient
     * keeps its old value. Building does not connect.
     */
    private void createGoogleApiClient() {
        if (mActivity != null) {
            mGoogleApiClient = new GoogleApiClient
                    .Builder(mActivity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } else if (mFragment != null && mFragment.getContext() != null) {
            mGoogleApiClient = new GoogleApiClient
                    .Builder(mFragment.getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } else if (mContextWeakReference != null) {
            Context context = mContextWeakReference.get();
            mGoogleApiClient = new GoogleApiClient
                    .Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } else {
            Log.e(TAG, "createGoogleApiClient: ",
                    new NullPointerException("Activity or Fragment context cannot be null"));
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // A cached fix is reported at once, before any fresh update, so the first location the
            // listener gets may be old.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                onGotLocation();
            }

            if (!mRequestingLocationUpdates) {
                mLocationRequest = new LocationRequest();

                // The normal and fastest intervals get the same value, so with mInterval 5 updates
                // are asked for every 5000 ms and none faster.
                mLocationRequest.setInterval(TimeUnit.SECONDS.toMillis(mInterval));
                mLocationRequest.setFastestInterval(TimeUnit.SECONDS.toMillis(mInterval));
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(mLocationRequest);

                PendingResult<LocationSettingsResult> result =
                        LocationServices.SettingsApi.checkLocationSettings(
                                mGoogleApiClient, builder.build());
                // The result arrives later. If the client has disconnected by then,
                // startLocationUpdates reconnects instead of registering updates.
                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult locationSettingsResult) {
                        final Status status = locationSettingsResult.getStatus();
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                startLocationUpdates();
                                break;
                            // Shows the system dialog that turns location on. Its result has to
                            // reach onActivityResult with REQUEST_LOCATION_SETTINGS_CHANGE to be
                            // handled.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    if (mActivity != null) {
                                        status.startResolutionForResult(mActivity, REQUEST_LOCATION_SETTINGS_CHANGE);
                                        break;
                                    } else if (mFragment != null && mFragment.getActivity() != null) {
                                        status.startResolutionForResult(mFragment.getActivity(), REQUEST_LOCATION_SETTINGS_CHANGE);
                                        break;
                                    } else {
                                        Log.e(TAG, "onConnected: ", new NullPointerException("Fragment activity cannot be null"));
                                    }
                                } catch (IntentSender.SendIntentException e) {
                                    Log.e(TAG, "onConnected: ", e);
                                }
                                // falls through when the dialog could not be shown
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                if (mListener != null) {
                                    mListener.onSettingsChangeUnavailable();
                                }
                                break;
                        }
                    }
                });

            }

        } catch (SecurityException e) {
            // getLastLocation or the settings call throws this when the location permission is not
            // granted.
            if (mListener != null) {
                mListener.onPermissionDenied();
            }
            Log.e(TAG, "onConnected: ", e);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (mListener != null) {
            mListener.onConnectionSuspended(i);
        }
        Log.d(TAG, "onConnectionSuspended: Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mListener != null) {
            mListener.onConnectionFailed(connectionResult);
        }
        if (connectionResult.getErrorMessage() != null) {
            Log.d(TAG, "onConnectionFailed: Connection failed ("
                    .concat(Integer.toString(connectionResult.getErrorCode()))
                    .concat(": ")
                    .concat(connectionResult.getErrorMessage()));
        } else {
            Log.d(TAG, "onConnectionFailed: Connection failed");
        }
    }

    /**
     * Shared by onConnected and the first onLocationChanged. When no activity, fragment or context
     * is held, it stops updates and disconnects after delivering the fix.
     */
    private void onGotLocation() {
        if (mListener != null) {
            mListener.onGotLocation(mLastLocation);
        }

        if (mActivity == null && mFragment == null && mContextWeakReference == null) {
            stopLocationUpdates();
            onStop();
        }
    }

    /**
     * When the client is not connected, this only connects it, or builds it without connecting.
     * Updates then start later, through onConnected's settings check, not here.
     */
    public void startLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            try {
                mRequestingLocationUpdates = true;

                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);

            } catch (SecurityException e) {
                if (mListener != null) {
                    mListener.onPermissionDenied();
                }
                Log.e(TAG, "startLocationUpdates: ", e);
            }
        } else {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            } else {
                createGoogleApiClient();
            }
        }
    }

    /**
     * The flag is cleared even when the client is not connected, so the next onConnected runs the
     * settings check again.
     */
    public void stopLocationUpdates() {
        mRequestingLocationUpdates = false;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix goes through onGotLocation so the case with no host can stop updates;
        // later fixes go straight to the listener.
        if (mLastLocation == null) {
            mLastLocation = location;
            onGotLocation();
        } else {
            mLastLocation = location;
            if (mListener != null) {
                mListener.onGotLocation(location);
            }
        }
    }

    /**
     * Checks the activity when there is one, otherwise the fragment's activity.
     */
    public boolean hasLocationPermission() {
        return mActivity != null
                ? PermissionsHelper.hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                : PermissionsHelper.hasPermission(mFragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
