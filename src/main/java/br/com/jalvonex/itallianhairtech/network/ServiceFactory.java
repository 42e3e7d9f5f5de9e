/*
 * Builds Retrofit services whose base address is read from a system property on each call, and
 * checks whether the device has a connected network. createService makes a new Retrofit instance
 * every time, so a property set between calls takes effect on the next service built. Every
 * instance posts its callbacks through one shared main-looper Handler, so callers get their
 * answers on the main thread.
 */
package br.com.jalvonex.itallianhairtech.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app's server. Every answer is a JSON object, either
 * {"result": 1, "response": ...} or {"result": 0, "message": "..."}.
 */
public class ServiceFactory {

    /**
     * The server's address is read from this system property on every call, with one default.
     */
    public static final String SERVER_URL_PROPERTY = "itallianhairtech.server.url";
    public static final String DEFAULT_SERVER_URL = "https://api.cosmetics.example/";

    /**
     * One Handler on the main looper, shared by every Retrofit built here; posting a callback to
     * it runs that callback on the main thread.
     */
    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, as the callers update views from them.
                .callbackExecutor(MAIN_THREAD_HANDLER::post)
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * Gives true only when a ConnectivityManager exists and reports an active network that is
     * connected; a null manager or no active network gives false.
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }
}
