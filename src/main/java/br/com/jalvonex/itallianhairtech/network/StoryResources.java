/*
 * Retrofit interface asking the server for its stories with one tag, sent as a query parameter,
 * answered as a raw JsonObject.
 */
package br.com.jalvonex.itallianhairtech.network;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StoryResources {

    @GET("stories")
    Call<JsonObject> loadStoriesWithTag(@Query("tag") String tag);
}
