/*
 * Declares Retrofit calls for the states and one state's cities; the path takes the state id as
 * text.
 */
package br.com.jalvonex.itallianhairtech.network;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface GeoLocationResources {

    @GET("states")
    Call<JsonObject> loadStates();

    @GET("states/{state_id}/cities")
    Call<JsonObject> loadCities(@Path("state_id") String stateId);
}
