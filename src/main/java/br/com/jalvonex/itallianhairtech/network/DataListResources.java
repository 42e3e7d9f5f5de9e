/*
 * Declares two Retrofit overloads that load a data list, one by numeric id in the path and one by
 * tag query.
 */
package br.com.jalvonex.itallianhairtech.network;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DataListResources {

    @GET("data_lists/{list_id}")
    Call<JsonObject> loadDataList(@Path("list_id") long listId);

    @GET("data_lists")
    Call<JsonObject> loadDataList(@Query("tag") String tag);
}
