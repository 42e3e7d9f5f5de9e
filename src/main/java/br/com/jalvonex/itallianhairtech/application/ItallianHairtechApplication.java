/*
 * When the process starts, this turns on AppCompat's loading of vector drawables from resources.
 * On API 26 and above it also registers two notification channels, one common and one for image
 * downloads. Both channels use IDs from Constants and default importance. The two setup methods
 * repeat the same steps, differing only in their ID and string resources. getFirebaseAnalytics
 * gives out the FirebaseAnalytics instance tied to this application context.
 */
package br.com.jalvonex.itallianhairtech.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.config.Constants;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ItallianHairtechApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // This must run before any view inflates a vector resource through AppCompat, which is why
        // it sits here at process start.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Create the NotificationChannel, but only on API 26+ because the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setUpCommonChannelNotificationChannel();
            setUpDownloadChannelNotificationChannel();
        }
    }

    private void setUpCommonChannelNotificationChannel() {
        CharSequence name = getString(R.string.notification_channel_name_common);
        String description = getString(R.string.notification_channel_description_common);
        // Notifications must be posted with this same channel ID to appear in this channel.
        // Creating a channel that already exists does not reset its importance, so running this at
        // every start is harmless.
        NotificationChannel channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID_COMMON, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(description);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getSystemService can return null, and in that case the channel is just not created.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void setUpDownloadChannelNotificationChannel() {
        CharSequence name = getString(R.string.notification_channel_name_download_images);
        String description = getString(R.string.notification_channel_description__download_images);
        // Same steps as the common channel, but with the image download ID and strings.
        NotificationChannel channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID_DOWNLOAD_IMAGES, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(description);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Synchronized on the application object, so concurrent callers enter this method one at a
     * time.
     */
    synchronized public FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }
}
