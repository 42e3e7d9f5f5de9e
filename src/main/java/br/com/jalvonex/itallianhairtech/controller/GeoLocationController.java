/*
 * Fetches the list of states, and the cities within a state, from the backend and hands them to a
 * listener. Both methods follow one pattern: check connectivity, enqueue an asynchronous Retrofit
 * call, then unpack a JSON envelope. In that envelope, a result of 1 means success and 0 means a
 * server-side failure, with text in message. A success payload may be an array or a single object;
 * a single object is wrapped into a one-element list, so listeners always receive a list. Every
 * failure reaches the listener as a null list, false and an exception.
 */
package br.com.jalvonex.itallianhairtech.controller;

import android.content.Context;

import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.City;
import br.com.jalvonex.itallianhairtech.model.State;
import br.com.jalvonex.itallianhairtech.network.GeoLocationResources;
import br.com.jalvonex.itallianhairtech.network.ServiceFactory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeoLocationController {

    /**
     * Created on the first getInstance call. The class keeps no other state.
     */
    private static GeoLocationController mInstance;

    private GeoLocationController() {

    }

    public static GeoLocationController getInstance() {
        if(mInstance == null)
            mInstance = new GeoLocationController();
        return mInstance;
    }

    /**
     * The listener must be non-null, because every path calls it without a check.
     */
    public void loadStates(Context context, final OnLoadStatesListener listener) {
        // With no connection, the listener is called synchronously with a
        // NoInternetConnectionException and no request is sent.
        if(ServiceFactory.hasInternetConnection(context)) {
            Call<JsonObject> call = ServiceFactory.createService(GeoLocationResources.class).loadStates();
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // One Gson instance serves whichever branch parses the payload.
                        Gson gson = new Gson();

                        // Branch order matters. A result of 1 whose response is neither an array
                        // nor an object, such as JSON null, skips both success branches and the
                        // result-0 branch and ends in the generic failure. A missing response
                        // field throws instead and is caught below.
                        if(response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonArray()) {
                            ArrayList<State> states = gson.fromJson(response.body().get("response"), new TypeToken<ArrayList<State>>(){}.getType());
                            listener.onLoadStates(states, true, null);
                        } else if(response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonObject()) {
                            State state = gson.fromJson(response.body().get("response"), State.class);
                            ArrayList<State> states = new ArrayList<>();
                            states.add(state);
                            listener.onLoadStates(states, true, null);
                        } else if(response.isSuccessful() && response.body().get("result").getAsInt() == 0) {
                            String message = response.body().get("message").getAsString();
                            listener.onLoadStates(null, false, new RuntimeException(message));
                        } else {
                            listener.onLoadStates(null, false, new RuntimeException("Response was not successful"));
                        }
                    } catch(Exception e) {
                        // A null body or a missing field throws while the envelope is read; the
                        // error is logged and passed on.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        listener.onLoadStates(null, false, e);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network-level failures are wrapped in an Exception for the listener.
                    listener.onLoadStates(null, false, new Exception(t));
                }
            });
        } else {
            listener.onLoadStates(null, false, new NoInternetConnectionException());
        }
    }

    /**
     * Same flow as loadStates, except that stateId is passed unchanged into the cities request.
     */
    public void loadCities(Context context, String stateId, final OnLoadCitiesListener listener) {
        if(ServiceFactory.hasInternetConnection(context)) {
            Call<JsonObject> call = ServiceFactory.createService(GeoLocationResources.class).loadCities(stateId);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        Gson gson = new Gson();

                        if(response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonArray()) {
                            ArrayList<City> cities = gson.fromJson(response.body().get("response"), new TypeToken<ArrayList<City>>(){}.getType());
                            listener.onLoadCities(cities, true, null);
                        } else if(response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonObject()) {
                            // A single city object is wrapped in a one-element list, as for
                            // states.
                            City city = gson.fromJson(response.body().get("response"), City.class);
                            ArrayList<City> cities = new ArrayList<>();
                            cities.add(city);
                            listener.onLoadCities(cities, true, null);
                        } else if(response.isSuccessful() && response.body().get("result").getAsInt() == 0) {
                            String message = response.body().get("message").getAsString();
                            listener.onLoadCities(null, false, new RuntimeException(message));
                        } else {
                            listener.onLoadCities(null, false, new RuntimeException("Response was not successful"));
                        }
                    } catch(Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        // Any error while the envelope is read is logged and forwarded with a null
                        // list.
                        listener.onLoadCities(null, false, e);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    listener.onLoadCities(null, false, new Exception(t));
                }
            });
        } else {
            listener.onLoadCities(null, false, new NoInternetConnectionException());
        }
    }

    /**
     * Receives the list, true and null on success, or null, false and the cause on failure.
     */
    public interface OnLoadStatesListener {
        void onLoadStates(ArrayList<State> states, boolean successful, Exception exception);
    }

    public interface OnLoadCitiesListener {
        void onLoadCities(ArrayList<City> cities, boolean successful, Exception exception);
    }

}
