/*
 * Turns each incoming push message into a notification whose tap opens a screen chosen from the
 * message's JSON extras. onMessageReceived reads title, message and extras, using the app name
 * when title or message is missing. When extras carry a known type and an id, it loads a product
 * or course from the local database, or builds a video from the id and name, and asks the matching
 * activity for its start intent. A parse or lookup failure is reported to Crashlytics with the raw
 * fields and falls back to the app's launch intent, as do an unknown type, a missing record and a
 * video without a name. sendNotification then shows the notification, with or without a tap
 * action.
 */
package br.com.jalvonex.itallianhairtech.gcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.course.CourseDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.video.VideoPlayerActivity;
import br.com.jalvonex.itallianhairtech.config.Constants;
import br.com.jalvonex.itallianhairtech.database.dao.CourseDao;
import br.com.jalvonex.itallianhairtech.database.dao.ProductDao;
import br.com.jalvonex.itallianhairtech.model.Course;
import br.com.jalvonex.itallianhairtech.model.DataList;
import br.com.jalvonex.itallianhairtech.model.Product;
import br.com.jalvonex.itallianhairtech.model.Video;
import br.com.jalvonex.itallianhairtech.utils.notification.NotificationUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A {@link com.google.android.gms.gcm.GcmListenerService} extension.
 */
public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

    // Types
    private static final String TYPE_PRODUCT = "product";
    /**
     * Accepted values of the extras' type field. Any other value falls through the switch to the
     * launch intent.
     */
    private static final String TYPE_COURSE = "course";
    private static final String TYPE_VIDEO = "video";

    // Message
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Get data
        String title = data.getString("title", getApplicationContext().getString(R.string.app_name));
        String message = data.getString("message", getApplicationContext().getString(R.string.app_name));
        // Null when absent, which skips JSON parsing altogether.
        String extrasString = data.getString("extras", null);

        // Prepare notification to be shown
        Intent notificationIntent = null;
        // Stays true unless a branch below builds a target intent.
        boolean showDefaultIntent = true;

        // Read extras
        if (extrasString != null) {

            try {

                // Parse Json
                JsonParser jsonParser = new JsonParser();
                // Throws when extras is not valid JSON, or is valid JSON but not an object, such
                // as an array. The catch below handles both alike.
                JsonObject extrasObject = jsonParser.parse(extrasString).getAsJsonObject();
                if (extrasObject.has("type") && extrasObject.has("id")) {

                    // Get type and id
                    String type = extrasObject.get("type").getAsString();
                    // Read as a string and parsed per type, so both "42" and 42 are accepted. A
                    // non-numeric id makes Long.parseLong throw into the catch.
                    String id = extrasObject.get("id").getAsString();
                    String name = extrasObject.has("name") ? extrasObject.get("name").getAsString() : null;

                    // Build the intent for the given type
                    switch (type) {
                        case TYPE_PRODUCT:
                            // Null when no product with this id is stored locally, which leaves
                            // the default intent.
                            Product product = ProductDao.loadProductWithId(this, Long.parseLong(id));
                            if (product != null) {
                                notificationIntent = ProductDetailsActivity.getStartIntent(this, product);
                                showDefaultIntent = false;
                            }
                            break;
                        case TYPE_COURSE:
                            Course course = CourseDao.loadCourseWithId(this, Long.parseLong(id));
                            if (course != null) {
                                notificationIntent = CourseDetailsActivity.getStartIntent(this, course);
                                showDefaultIntent = false;
                            }
                            break;
                        case TYPE_VIDEO:
                            // Videos are not looked up. The name is required and is passed twice
                            // to the constructor.
                            if (name != null) {
                                Video video = new Video(Long.parseLong(id), name, null, -1L, DataList.UNLOCKED, DataList.ACTIVE, name, "");
                                notificationIntent = VideoPlayerActivity.getStartIntent(this, video);
                                showDefaultIntent = false;
                            }
                            break;
                    }
                }
            } catch (Exception e) {

                // Report error
                FirebaseCrashlytics.getInstance().setCustomKey("title", title);
                FirebaseCrashlytics.getInstance().setCustomKey("message", message);
                FirebaseCrashlytics.getInstance().setCustomKey("extras", extrasString);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // If not specified then directs to default launcher
        if (showDefaultIntent) {
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            // sendNotification then shows the notification without a tap action.
            notificationIntent = getPackageManager().getLaunchIntentForPackage("br.com.jalvonex.itallianhairtech");
        }

        // Show notification
        sendNotification(title, message, notificationIntent);
    }

    private void sendNotification(String title, String message, @Nullable Intent intent) {

        // Build notification
        if (intent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes PendingIntents for intents that differ
            // only in extras share one entry, whose extras are replaced by the latest message's.
            NotificationUtils.show(this, Constants.NOTIFICATION_CHANNEL_ID_COMMON, Constants.NOTIFICATION_ID_COMMON, R.drawable.ic_notification, title, message, PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            NotificationUtils.show(this, Constants.NOTIFICATION_CHANNEL_ID_COMMON, Constants.NOTIFICATION_ID_COMMON, R.drawable.ic_notification, title, message);
        }
    }
}
