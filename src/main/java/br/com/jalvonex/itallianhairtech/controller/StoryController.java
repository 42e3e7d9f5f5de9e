/*
 * Fetches stories for a tag from the backend and passes them to a listener as a list. It checks
 * connectivity, enqueues an asynchronous Retrofit call, then reads a JSON envelope. In that
 * envelope, a result of 1 carries the stories in response, and 0 carries an error text in message.
 * A single story object is wrapped into a one-element list. Every failure reaches the listener as
 * a null list, false and an exception.
 */
package br.com.jalvonex.itallianhairtech.controller;

import android.content.Context;

import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Story;
import br.com.jalvonex.itallianhairtech.network.ServiceFactory;
import br.com.jalvonex.itallianhairtech.network.StoryResources;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoryController {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static StoryController mInstance;

    private StoryController() {

    }

    public static StoryController getInstance() {
        if(mInstance == null) {
            mInstance = new StoryController();
        }
        return mInstance;
    }

    /**
     * The listener must be non-null, since every path calls it without a check. The tag goes
     * unchanged into the request.
     */
    public void loadStoriesWithTag(Context context, String tag, final OnLoadStoriesListener listener) {
        // No connection means an immediate, synchronous NoInternetConnectionException, and no
        // request is sent.
        if(ServiceFactory.hasInternetConnection(context)) {
            Call<JsonObject> call = ServiceFactory.createService(StoryResources.class).loadStoriesWithTag(tag);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // A result of 1 whose response is neither an array nor an object, such as
                        // JSON null, matches neither success branch and falls through to the
                        // generic failure.
                        if(response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonArray()) {
                            ArrayList<Story> stories = new Gson().fromJson(response.body().get("response"), new TypeToken<ArrayList<Story>>(){}.getType());
                            listener.onLoadStories(stories, true, null);
                        } else if(response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonObject()) {
                            // A single story object is wrapped in a one-element list, so callers
                            // always handle a list.
                            Story story = new Gson().fromJson(response.body().get("response"), Story.class);
                            ArrayList<Story> stories = new ArrayList<>();
                            stories.add(story);
                            listener.onLoadStories(stories, true, null);
                        } else if(response.isSuccessful() && response.body().get("result").getAsInt() == 0) {
                            String errorMessage = response.body().get("message").getAsString();
                            listener.onLoadStories(null, false, new RuntimeException(errorMessage));
                        } else {
                            listener.onLoadStories(null, false, new RuntimeException("Response was not successful"));
                        }
                    } catch(Exception e) {
                        // A null body or a missing field throws inside the try and ends here,
                        // where it is logged and forwarded.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        listener.onLoadStories(null, false, e);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Transport failures are wrapped, so the listener always receives an
                    // Exception.
                    listener.onLoadStories(null, false, new Exception(t));
                }
            });
        } else {
            listener.onLoadStories(null, false, new NoInternetConnectionException());
        }
    }

    /**
     * Receives the list, true and null on success, or null, false and the cause on failure.
     */
    public interface OnLoadStoriesListener {
        void onLoadStories(ArrayList<Story> stories, boolean successful, Exception exception);
    }

}
