/*
 * Resolves addresses on a background thread, either from a coordinate pair or from a free-text
 * place name, and hands them to a GeocodeProvider.OnGetAddressesListener on the main thread. The
 * constructor that is called decides the lookup mode. doInBackground runs the Geocoder call and
 * stores any failure message in a field, and onPostExecute then passes that message to the
 * listener together with the result list.
 */
package br.com.jalvonex.itallianhairtech.task.provider.geo_code;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Debug;

import br.com.jalvonex.itallianhairtech.provider.GeocodeProvider;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class GetAddressesFromGeocoderAsyncTask extends AsyncTask<Void, Void, List<Address>> {

    /**
     * Stays null unless the Geocoder call throws, in which case it holds the exception text sent
     * to the listener.
     */
    private String mErrorMessage = null;

    private Geocoder mGeoCoder;
    private LatLng mLatLng;
    private String mQuery;
    private int mMaxResults;

    /**
     * Held weakly so a pending lookup does not keep the listener reachable; if the listener has
     * been collected, the result is dropped.
     */
    private WeakReference<GeocodeProvider.OnGetAddressesListener> mListenerWeakReference;

    public GetAddressesFromGeocoderAsyncTask(Context context, LatLng latLng, int maxResults,
                                             GeocodeProvider.OnGetAddressesListener listener) {
        mGeoCoder = new Geocoder(context, Locale.getDefault());
        mLatLng = latLng;
        mMaxResults = maxResults;
        mListenerWeakReference = new WeakReference<>(listener);
    }

    public GetAddressesFromGeocoderAsyncTask(Context context, String query, int maxResults,
                                             GeocodeProvider.OnGetAddressesListener listener) {
        mGeoCoder = new Geocoder(context, Locale.getDefault());
        mQuery = query;
        mMaxResults = maxResults;
        mListenerWeakReference = new WeakReference<>(listener);
    }

    @Override
    protected List<Address> doInBackground(Void... voids) {
        if (Debug.isDebuggerConnected()) {
            Debug.waitForDebugger();
        }

        try {
            // Coordinates take precedence over a query, and each constructor sets only one of
            // them. With neither set, the method returns null and the error message stays null.
            if (mLatLng != null) {
                return mGeoCoder.getFromLocation(mLatLng.latitude, mLatLng.longitude, mMaxResults);
            } else if (mQuery != null) {
                return mGeoCoder.getFromLocationName(mQuery, mMaxResults);
            }
        } catch (IllegalArgumentException | IOException ex) {
            mErrorMessage = ex.getMessage();
        }

        return null;
    }

    @Override
    protected void onPostExecute(List<Address> addressList) {
        GeocodeProvider.OnGetAddressesListener listener = mListenerWeakReference.get();
        // No callback is made after cancellation or once the listener has been collected.
        if (!isCancelled() && listener != null) {
            listener.onGetAddresses(addressList, mErrorMessage);
        }
    }
}
