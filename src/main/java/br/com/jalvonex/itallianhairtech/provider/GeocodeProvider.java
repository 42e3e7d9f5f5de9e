/*
 * Starts a geocoder lookup of a free-text query, limited to maxResults addresses, on a
 * GetAddressesFromGeocoderAsyncTask and returns at once. The addresses, or the failure, reach the
 * caller only through the listener.
 */
package br.com.jalvonex.itallianhairtech.provider;

import android.content.Context;
import android.location.Address;

import br.com.jalvonex.itallianhairtech.task.provider.geo_code.GetAddressesFromGeocoderAsyncTask;

import java.util.List;

/**
 * Looks addresses up through the platform's Geocoder off the main thread and hands them to an
 * OnGetAddressesListener.
 */
public class GeocodeProvider {

    public interface OnGetAddressesListener {
        /**
         * The list is null when the lookup failed, with the failure's message as errorMessage.
         */
        void onGetAddresses(List<Address> addressList, String errorMessage);
    }

    public static void getAddressesFromQuery(Context context, String query, int maxResults,
                                             OnGetAddressesListener listener) {
        // A new task on each call, as an AsyncTask can be executed only once.
        new GetAddressesFromGeocoderAsyncTask(context, query, maxResults, listener).execute();
    }
}
