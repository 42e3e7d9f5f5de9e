/*
 * Declares Retrofit GET calls for the database version, application data, a page of news and video
 * data; each reply arrives as a raw JsonObject that the caller reads.
 */
package br.com.jalvonex.itallianhairtech.network;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CustomResources {

    @GET("database/version")
    Call<JsonObject> loadDatabaseVersion();

    @GET("application/data")
    Call<JsonObject> loadApplicationData();

    @GET("news")
    Call<JsonObject> loadNews(@Query("page_size") int pageSize, @Query("start_index") int startIndex);

    /**
     * Answers the title and thumbnail_url of a video address, not wrapped in result/response.
     */
    @GET("oembed?format=json")
    Call<JsonObject> loadVideoData(@Query("url") String url);
}
