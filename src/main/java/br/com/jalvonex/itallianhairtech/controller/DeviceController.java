/*
 * Keeps the device record the backend returns on registration, and registers the device's push
 * token. One shared instance holds the last Device in a weak reference and also stores it as JSON
 * in shared preferences under the current-device key. getCurrentDevice answers from memory while
 * that reference is still live, and otherwise reads and parses the stored JSON.
 * attemptDeviceRegister sends the model, device type, system name and SDK level, then saves the
 * returned device. When a push token is given, it chains into attemptDeviceTokenRegister, so the
 * listener hears one outcome for the whole chain.
 */
package br.com.jalvonex.itallianhairtech.controller;

import android.content.Context;
import android.os.Build;

import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Device;
import br.com.jalvonex.itallianhairtech.network.DeviceResources;
import br.com.jalvonex.itallianhairtech.network.ServiceFactory;
import br.com.jalvonex.itallianhairtech.storage.SharedPreferencesUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceController {

    /**
     * Created on the first getInstance call and kept in this static field from then on.
     */
    private static DeviceController mInstance;

    /**
     * Each preference key is the fully qualified class name plus the field name, which keeps it
     * distinct from keys built the same way in other classes.
     */
    public static final String SHARED_PREFERENCES_KEY_CURRENT_DEVICE = "br.com.jalvonex.itallianhairtech.controller.DeviceController.SHARED_PREFERENCES_KEY_CURRENT_DEVICE";
    public static final String SHARED_PREFERENCES_KEY_PUSH_TOKEN = "br.com.jalvonex.itallianhairtech.controller.DeviceController.SHARED_PREFERENCES_KEY_PUSH_TOKEN";
    public static final String SHARED_PREFERENCES_KEY_INSTANCE_ID = "br.com.jalvonex.itallianhairtech.controller.DeviceController.SHARED_PREFERENCES_KEY_INSTANCE_ID";

    /**
     * Fixed device-type code sent with every registration request.
     */
    private static final int DEVICE_TYPE = 2;
    private static final String SYSTEM_NAME = "Android";

    /**
     * In-memory copy of the current device. Because the reference is weak, the garbage collector
     * may clear it at any time, and getCurrentDevice then falls back to the stored JSON.
     */
    private WeakReference<Device> mDeviceWeakReference = null;

    private DeviceController() {

    }

    public static DeviceController getInstance() {
        if(mInstance == null)
            mInstance = new DeviceController();
        return mInstance;
    }

    /**
     * Hands the current device to the listener, either at once from the cache or after the
     * asynchronous preferences read. The listener receives null when nothing is stored or when the
     * stored JSON cannot be parsed.
     */
    public void getCurrentDevice(Context context, final OnGetCurrentDeviceListener listener) {
        if(mDeviceWeakReference != null && mDeviceWeakReference.get() != null) {
            listener.onGetCurrentDevice(mDeviceWeakReference.get());
        } else {
            SharedPreferencesUtils.getString(context, SHARED_PREFERENCES_KEY_CURRENT_DEVICE, new SharedPreferencesUtils.OnReadOperationListener<String>() {
                @Override
                public void onReadOperation(String returnValue) {
                    Device device = null;
                    // setCurrentDevice writes an empty string for a null device. Gson returns null
                    // for empty input, so that case also reaches the listener as null.
                    if(returnValue != null) {
                        try {
                            device = new Gson().fromJson(returnValue, Device.class);
                            // Refills the cache so that later calls skip the preferences read.
                            mDeviceWeakReference = new WeakReference<>(device);
                            listener.onGetCurrentDevice(device);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            listener.onGetCurrentDevice(null);
                        }
                    } else {
                        listener.onGetCurrentDevice(null);
                    }
                }
            });
        }
    }

    /**
     * Updates the cache and the stored copy together so both sources agree. A null device is
     * stored as an empty string rather than removed.
     */
    private void setCurrentDevice(Context context, Device device) {
        mDeviceWeakReference = new WeakReference<>(device);

        SharedPreferencesUtils.putString(context, SHARED_PREFERENCES_KEY_CURRENT_DEVICE, device != null ? new Gson().toJson(device) : "", null);
    }

    /**
     * Registers this device with the backend and, when pushToken is non-null, its push token as
     * well. Build.MODEL is sent in both the second and the fourth request parameters. The listener
     * may be null, and every path checks it before calling.
     */
    public void attemptDeviceRegister(final Context context, String uniqueIdentifier, final String pushToken, final OnRegisterDeviceListener listener) {
        // Without a connection no request is made, and the listener gets a
        // NoInternetConnectionException synchronously.
        if(ServiceFactory.hasInternetConnection(context)) {
            Call<JsonObject> call = ServiceFactory.createService(DeviceResources.class).registerDevice(uniqueIdentifier, Build.MODEL, DEVICE_TYPE, Build.MODEL, SYSTEM_NAME, Build.VERSION.SDK_INT);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // The response is an envelope with an integer result. A result of 1 means
                        // success, with the device in response; 0 means a server-reported failure,
                        // with text in message. A null body or a missing field throws, and the
                        // catch below handles it.
                        if(response.isSuccessful() && response.body().get("result").getAsInt() == 1) {
                            Device device = new Gson().fromJson(response.body().get("response"), Device.class);
                            // With a token, the device is saved with the token already set, and
                            // the outcome is left to attemptDeviceTokenRegister. This listener is
                            // therefore called once, after the second request finishes.
                            if(pushToken != null) {
                                device.setPushToken(pushToken);
                                setCurrentDevice(context, device);
                                attemptDeviceTokenRegister(context, device, pushToken, listener);
                            } else {
                                setCurrentDevice(context, device);

                                if(listener != null)
                                    listener.onRegisterDevice(true, null);
                            }
                        } else if(response.isSuccessful() && response.body().get("result").getAsInt() == 0) {
                            String message = response.body().get("message").getAsString();

                            if(listener != null)
                                listener.onRegisterDevice(false, new RuntimeException(message));
                        } else {
                            // Covers HTTP error statuses and any result value other than 0 or 1.
                            if(listener != null)
                                listener.onRegisterDevice(false, new RuntimeException("Response was not successful"));
                        }
                    } catch(Exception e) {
                        // Parsing and field errors are logged and passed to the listener as the
                        // cause of failure.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if(listener != null)
                            listener.onRegisterDevice(false, e);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A transport failure, where no response arrived at all, is wrapped so the
                    // listener always receives an Exception rather than a Throwable.
                    if(listener != null)
                        listener.onRegisterDevice(false, new Exception(t));
                }
            });
        } else {
            if(listener != null)
                listener.onRegisterDevice(false, new NoInternetConnectionException());
        }
    }

    /**
     * Sends the push token for a device, identified by its unique identifier, and reads the result
     * envelope the same way as registration. device must be non-null. The cached and stored device
     * are not changed here.
     */
    public void attemptDeviceTokenRegister(final Context context, Device device, String token, final OnRegisterDeviceListener listener) {
        if(ServiceFactory.hasInternetConnection(context)) {
            Call<JsonObject> call = ServiceFactory.createService(DeviceResources.class).registerPushToken(device.getUniqueIdentifier(), token);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if(response.isSuccessful() && response.body().get("result").getAsInt() == 1) {
                            if(listener != null)
                                listener.onRegisterDevice(true, null);
                        } else if(response.isSuccessful() && response.body().get("result").getAsInt() == 0) {
                            String message = response.body().get("message").getAsString();

                            if(listener != null)
                                listener.onRegisterDevice(false, new RuntimeException(message));
                        } else {
                            if(listener != null)
                                listener.onRegisterDevice(false, new RuntimeException("Response was not successful"));
                        }
                    } catch(Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if(listener != null)
                            listener.onRegisterDevice(false, e);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if(listener != null)
                        listener.onRegisterDevice(false, new Exception(t));
                }
            });
        } else {
            if(listener != null)
                listener.onRegisterDevice(false, new NoInternetConnectionException());
        }
    }

    /**
     * Receives true with a null exception on success, or false with the cause on failure.
     */
    public interface OnRegisterDeviceListener {
        void onRegisterDevice(boolean successful, Exception exception);
    }

    public interface OnGetCurrentDeviceListener {
        void onGetCurrentDevice(Device device);
    }

}
