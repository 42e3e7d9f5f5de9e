/*
 * Robolectric tests for push support: device registration and received push messages. Registration
 * is covered by launching the app and running the NotificationIntentService it requested. Its
 * results are checked in the shared preferences and in the fake server's device records (through
 * `server`), including runs where the token is rejected or the device is offline. Received
 * messages are covered by feeding intents to GcmListenerService and reading the posted
 * notification; the activity in its tap intent follows the type and id in the "extras" JSON.
 * DeviceController is a singleton, so it is cleared before each test and again mid-test to act as
 * a new process.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.com.jalvonex.itallianhairtech.activity.course.CourseDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.intro.SplashActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.video.VideoPlayerActivity;
import br.com.jalvonex.itallianhairtech.config.Constants;
import br.com.jalvonex.itallianhairtech.controller.DeviceController;
import br.com.jalvonex.itallianhairtech.gcm.GcmListenerService;
import br.com.jalvonex.itallianhairtech.gcm.NotificationIntentService;
import br.com.jalvonex.itallianhairtech.model.Course;
import br.com.jalvonex.itallianhairtech.model.Device;
import br.com.jalvonex.itallianhairtech.model.Product;
import br.com.jalvonex.itallianhairtech.model.Video;
import br.com.jalvonex.itallianhairtech.storage.SharedPreferencesUtils;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /**
     * Without the reset, a DeviceController left from an earlier test could answer with that
     * test's device.
     */
    @Before
    public void setUp() throws Exception {
        restart();
    }

    @Test
    public void startRegistersTheDeviceThenItsTokenAndKeepsItAcrossARestart() throws Exception {
        // Registration is asynchronous: the server first records the device, then its token, and
        // the current device is stored locally.
        String id = startNotificationService();
        AppHost.idleUntil(() -> server.getDevice(id) != null && server.getDevice(id).has("push_token")
                && preference(DeviceController.SHARED_PREFERENCES_KEY_CURRENT_DEVICE) != null);
        String token = preference(DeviceController.SHARED_PREFERENCES_KEY_PUSH_TOKEN);
        JsonObject device = server.getDevice(id);
        assertEquals(token, device.get("push_token").getAsString());
        assertEquals("Android", device.get("system_name").getAsString());

        // The locally stored device must carry the server's device_id together with the same
        // instance id and token.
        Device current = currentDevice();
        assertEquals(device.get("device_id").getAsLong(), current.getId());
        assertEquals(id, current.getUniqueIdentifier());
        assertEquals(token, current.getPushToken());

        // With the controller instance dropped, the matching values show the device outlives it,
        // as after a process restart.
        restart();
        current = currentDevice();
        assertEquals(id, current.getUniqueIdentifier());
        assertEquals(token, current.getPushToken());
    }

    @Test
    public void aRejectedTokenStillKeepsTheDeviceWithItsToken() {
        // The token endpoint answers HTTP 200 with result 0 and a message, so the server reports
        // the request as refused, not as failed.
        server.override("/devices/push_token", 200, "{\"result\": 0, \"message\": \"Token recusado\"}");
        String id = startNotificationService();
        AppHost.idleUntil(() -> preference(DeviceController.SHARED_PREFERENCES_KEY_CURRENT_DEVICE) != null);
        // The refused token is absent on the server, yet the local device still holds it.
        assertFalse(server.getDevice(id).has("push_token"));
        assertEquals(preference(DeviceController.SHARED_PREFERENCES_KEY_PUSH_TOKEN), currentDevice().getPushToken());
    }

    @Test
    public void offlineTheIdsAreKeptButNoDeviceIsRegistered() {
        // Offline, startNotificationService still returns because the instance id and token are
        // kept locally.
        AppHost.goOffline();
        String id = startNotificationService();
        assertNull(server.getDevice(id));
        assertNull(currentDevice());
    }

    @Test
    public void aProductMessageOpensTheProduct() {
        AppHost.home();
        // The id arrives as a string here and as a number in the course test, and both forms are
        // accepted.
        Intent tap = receive("Novidade", "Conheça o produto", "{\"type\": \"product\", \"id\": \"1\"}");
        assertEquals(ProductDetailsActivity.class.getName(), tap.getComponent().getClassName());
        Product product = tap.getParcelableExtra(Product.ARG);
        assertEquals(1, product.getId());
    }

    @Test
    public void aCourseMessageOpensTheCourse() {
        AppHost.home();
        Intent tap = receive("Inscrições abertas", "Vagas limitadas", "{\"type\": \"course\", \"id\": 1}");
        assertEquals(CourseDetailsActivity.class.getName(), tap.getComponent().getClassName());
        Course course = tap.getParcelableExtra(Course.ARG);
        assertEquals(1, course.getId());
    }

    @Test
    public void aVideoMessageOpensThePlayer() {
        // The video id is taken from the link in the "name" field, here "abc123" after "v=".
        Intent tap = receive("Vídeo novo", "Assista", "{\"type\": \"video\", \"id\": \"1300\", \"name\": \"https://www.youtube.com/watch?v=abc123\"}");
        assertEquals(VideoPlayerActivity.class.getName(), tap.getComponent().getClassName());
        Video video = tap.getParcelableExtra(Video.ARG);
        assertEquals(1300, video.getId());
        assertEquals("abc123", video.getVideoYoutubeId());
    }

    @Test
    public void withoutTitleMessageOrExtrasTheAppNameShowsAndTheTapOpensTheLauncher() {
        // Title and text fall back to the app name, checked inside receive.
        Intent tap = receive(null, null, null);
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void unknownMissingOrBadExtrasOpenTheLauncher() {
        AppHost.home();
        // Each case has an unknown type, an id not resolved to an item, a non-numeric id, a video
        // without a link, no type, or non-JSON text, and must fall back to the launcher.
        for (String extras : new String[]{"{\"type\": \"brand\", \"id\": 1}", "{\"type\": \"product\", \"id\": 1399}",
                "{\"type\": \"course\", \"id\": 1399}", "{\"type\": \"product\", \"id\": \"x\"}", "{\"type\": \"video\", \"id\": 1300}",
                "{\"id\": 1}", "not json"}) {
            Intent tap = receive("Aviso", "Texto", extras);
            // The extras string is the assertion message, so a failure names the case that broke.
            assertEquals(extras, SplashActivity.class.getName(), tap.getComponent().getClassName());
        }
    }

    private Intent receive(String title, String message, String extras) {
        Intent intent = new Intent(app, GcmListenerService.class).putExtra("from", "sender");
        if (title != null)
            intent.putExtra("title", title);
        if (message != null)
            intent.putExtra("message", message);
        if (extras != null)
            intent.putExtra("extras", extras);
        // The service runs one start command synchronously, so the notification exists when the
        // lines below read it.
        Robolectric.buildService(GcmListenerService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected under id 1, the same for every message.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(Constants.NOTIFICATION_CHANNEL_ID_COMMON, notification.getChannelId());
        assertEquals(title != null ? title : app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(message != null ? message : app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TEXT));
        // Robolectric's PendingIntent shadow gives the intent that a tap would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Launches the app and runs the service its splash starts, as the platform would, until the
     * instance id and the push token are kept; gives the instance id.
     */
    private String startNotificationService() {
        // Robolectric records started services without running them. The queue is drained until
        // the notification service's intent appears, and then that service is run by hand.
        AppHost.launch();
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && !NotificationIntentService.class.getName().equals(intent.getComponent().getClassName()))
            intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        Robolectric.buildService(NotificationIntentService.class, intent).create().startCommand(0, 1);
        // Both values are stored asynchronously, so this waits for both before the instance id is
        // read.
        AppHost.idleUntil(() -> preference(DeviceController.SHARED_PREFERENCES_KEY_INSTANCE_ID) != null
                && preference(DeviceController.SHARED_PREFERENCES_KEY_PUSH_TOKEN) != null);
        return preference(DeviceController.SHARED_PREFERENCES_KEY_INSTANCE_ID);
    }

    private String preference(String key) {
        return SharedPreferencesUtils.getString(app, key);
    }

    /**
     * A separate answered flag is needed because the callback may deliver null, as in the offline
     * test.
     */
    private Device currentDevice() {
        Device[] device = new Device[1];
        boolean[] answered = new boolean[1];
        DeviceController.getInstance().getCurrentDevice(app, d -> {
            device[0] = d;
            answered[0] = true;
        });
        AppHost.idleUntil(() -> answered[0]);
        return device[0];
    }

    /**
     * What a new start of the app's process has: no DeviceController yet.
     */
    private static void restart() throws Exception {
        // Setting the static mInstance field to null makes the next getInstance build a new
        // controller; this depends on that private field name.
        Field instance = DeviceController.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
