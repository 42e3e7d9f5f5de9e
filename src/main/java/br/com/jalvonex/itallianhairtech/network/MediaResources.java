/*
 * Declares Retrofit calls that load the medias under a tag and the child medias of one media,
 * given its id in the path.
 */
package br.com.jalvonex.itallianhairtech.network;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MediaResources {

    @GET("medias")
    Call<JsonObject> loadMediasWithTag(@Query("tag") String tag);

    @GET("medias/{media_id}/children")
    Call<JsonObject> loadMediasChildMedias(@Path("media_id") long mediaId);
}
