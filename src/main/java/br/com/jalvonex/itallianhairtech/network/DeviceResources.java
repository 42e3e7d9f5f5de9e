/*
 * Declares Retrofit form posts that register the device with its identity and system details, and
 * that send a push token. Both posts carry unique_identifier, so the token is sent against the
 * identifier the device was registered with.
 */
package br.com.jalvonex.itallianhairtech.network;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeviceResources {

    @FormUrlEncoded
    @POST("devices")
    Call<JsonObject> registerDevice(@Field("unique_identifier") String uniqueIdentifier, @Field("name") String name,
                                    @Field("type") int type, @Field("model") String model,
                                    @Field("system_name") String systemName, @Field("system_version") int systemVersion);

    @FormUrlEncoded
    @POST("devices/push_token")
    Call<JsonObject> registerPushToken(@Field("unique_identifier") String uniqueIdentifier, @Field("push_token") String pushToken);
}
