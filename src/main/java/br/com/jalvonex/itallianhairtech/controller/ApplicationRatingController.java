/*
 * Sends a user's app rating to the server through Retrofit and keeps a local per-user flag that
 * records whether they have rated. rateApplication checks for a connection and then enqueues
 * rateApp. A response with result 1 calls ratedApplication, which writes 1 under both a versioned
 * and an unversioned shared-preference key. shouldRateApplication reads only the versioned key.
 * Outcomes are reported through OnRateAppListener when a listener is given.
 */
package br.com.jalvonex.itallianhairtech.controller;

import android.content.Context;
import android.os.Build;

import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.ApplicationRating;
import br.com.jalvonex.itallianhairtech.model.User;
import br.com.jalvonex.itallianhairtech.network.ApplicationRatingResources;
import br.com.jalvonex.itallianhairtech.network.ServiceFactory;
import br.com.jalvonex.itallianhairtech.storage.SharedPreferencesUtils;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplicationRatingController {

    private static final String LOG_TAG = "ApplicationRating";

    private static final String SHARED_PREFERENCES_KEY_HAS_RATED = "ApplicationRatingController.SHARED_PREFERENCES_KEY_HAS_RATED_";
    private static ApplicationRatingController mInstance;

    public static ApplicationRatingController getInstance() {
        if (mInstance == null) {
            mInstance = new ApplicationRatingController();
        }
        return mInstance;
    }

    private ApplicationRatingController() {
    }

    /**
     * For user 42, noVersion gives the prefix plus "42". Otherwise it gives the prefix plus
     * "2.2.0_71_42", so the versioned flag only counts for that version string.
     */
    private String getSharedPreferencesUserKey(long userId, boolean noVersion) {
        if (noVersion) {
            return SHARED_PREFERENCES_KEY_HAS_RATED + Long.toString(userId);
        } else {
            return SHARED_PREFERENCES_KEY_HAS_RATED + "2.2.0_" + Integer.toString(71) + "_" + Long.toString(userId);
        }
    }

    public void ratedApplication(Context context, long userId) {
        // Both keys are set, but this class only ever reads the versioned one.
        SharedPreferencesUtils.putInt(context, getSharedPreferencesUserKey(userId, true), 1, null);
        SharedPreferencesUtils.putInt(context, getSharedPreferencesUserKey(userId, false), 1, null);
    }

    public boolean shouldRateApplication(Context context, long userId) {
        // Any stored value other than 1, including whatever getInt returns for a missing key,
        // means the user should be asked to rate.
        int hasRated = SharedPreferencesUtils.getInt(context, getSharedPreferencesUserKey(userId, false));
        return hasRated != 1;
    }

    public void rateApplication(Context context, User user, float rating, String description, OnRateAppListener listener) {
        // Without a connection nothing is sent; the listener, if any, gets a
        // NoInternetConnectionException.
        if (ServiceFactory.hasInternetConnection(context)) {
            ApplicationRatingResources resources = ServiceFactory.createService(ApplicationRatingResources.class);

            resources.rateApp(
                    user.getId(),
                    "2.2.0_" + Integer.toString(71),
                    ApplicationRating.SYSTEM_NAME_ANDROID,
                    Integer.toString(Build.VERSION.SDK_INT),
                    rating,
                    description
            ).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // With a null listener only a successful rating is acted on: it is recorded
                    // locally all the same.
                    if (listener == null && response.isSuccessful() && response.body() != null && response.body().has("result")
                            && response.body().get("result").getAsInt() == 1) {
                        ratedApplication(context, user.getId());
                    }
                    if (listener != null) {
                        // Success requires all three: an HTTP success, a non-null body and a
                        // "result" field. Result 1 saves the rating locally and reports success.
                        // Any other result reports failure with the body's "message" text.
                        if (response.isSuccessful() && response.body() != null && response.body().has("result")) {
                            if (response.body().get("result").getAsInt() == 1) {
                                ratedApplication(context, user.getId());
                                listener.onRateApp(true, null);
                            } else {
                                String message = response.body().get("message").getAsString();
                                listener.onRateApp(false, new RuntimeException(message));
                            }
                        } else {
                            listener.onRateApp(false, new RuntimeException("Response was not successful"));
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (listener != null) {
                        // Network errors and errors converting the response arrive here, wrapped
                        // in an Exception. Nothing is saved locally.
                        listener.onRateApp(false, new Exception(t));
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onRateApp(false, new NoInternetConnectionException());
            }
        }
    }

    /**
     * On success, exception is null. On failure, success is false and exception carries the cause.
     */
    public interface OnRateAppListener {
        void onRateApp(boolean success, Exception exception);
    }
}
