package br.com.jalvonex.itallianhairtech.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Debug;

import br.com.jalvonex.itallianhairtech.controller.DeviceController;
import br.com.jalvonex.itallianhairtech.storage.SharedPreferencesUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * A {@link IntentService} extension.
 */
public class NotificationIntentService extends IntentService {

    // Tag for logging
    private static final String TAG = "NotificationIntent";

    /**
     * Creates an IntentService with a name.
     *
     * @see IntentService
     */
    public NotificationIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Only when a debugger is already connected, this blocks the worker until it finishes
        // attaching.
        if (Debug.isDebuggerConnected()) {
            Debug.waitForDebugger();
        }

        // Register the device on GCM
        registerGCM();
    }

    private void registerGCM() {
        // Any failure, including from getToken, is reported and swallowed. In that case nothing is
        // persisted.
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());

            // getToken blocks on network I/O. That is acceptable here because onHandleIntent runs
            // on the worker thread.
            String gcmToken = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // Persists token
            SharedPreferencesUtils.putString(this, DeviceController.SHARED_PREFERENCES_KEY_PUSH_TOKEN, gcmToken, null);

            // Persists instance id
            SharedPreferencesUtils.putString(this, DeviceController.SHARED_PREFERENCES_KEY_INSTANCE_ID, instanceID.getId(), null);

            // Tries to register the new device on server
            DeviceController.getInstance().attemptDeviceRegister(this, instanceID.getId(), gcmToken, null);

        } catch (Exception e) {

            // Report to crashlytics
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
