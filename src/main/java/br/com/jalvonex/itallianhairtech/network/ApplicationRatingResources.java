/*
 * Declares the Retrofit call that posts an app rating as a form-encoded body, with user, app
 * version, system details, rating and comment; the reply arrives as a raw JsonObject.
 */
package br.com.jalvonex.itallianhairtech.network;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApplicationRatingResources {

    @FormUrlEncoded
    @POST("application_ratings")
    Call<JsonObject> rateApp(@Field("application_user_id") long userId, @Field("application_version") String applicationVersion,
                             @Field("system_name") String systemName, @Field("system_version") String systemVersion,
                             @Field("rating") float rating, @Field("comment") String comment);
}
