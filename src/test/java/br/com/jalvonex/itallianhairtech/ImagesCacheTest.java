/*
 * Checks the image cache service that the home screen starts. A run emits progress events numbered
 * 0 up to the maximum, one per step, then a finish event, while the download notification's text
 * follows along. A Recorder subscribed to ImageCacheEventBus captures each event together with the
 * notification text at that moment. run registers it and builds the service, waitForFinish waits
 * for the finish event and unregisters it, and tearDown unregisters it again and clears sticky
 * events so nothing carries over into the next test. The keep-medias-finished preference must end
 * true only after a successful run.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import br.com.jalvonex.itallianhairtech.bus.cache.ImageCacheEventBus;
import br.com.jalvonex.itallianhairtech.bus.cache.event.OnImageCacheUpdateEvent;
import br.com.jalvonex.itallianhairtech.config.Constants;
import br.com.jalvonex.itallianhairtech.database.dao.ProductDao;
import br.com.jalvonex.itallianhairtech.model.Product;
import br.com.jalvonex.itallianhairtech.service.ImagesCacheService;
import br.com.jalvonex.itallianhairtech.storage.SharedPreferencesUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagesCacheTest extends AppTest {

    /**
     * One recorder per test instance; each run registers it, and both waitForFinish and tearDown
     * remove it.
     */
    private final Recorder recorder = new Recorder();

    /**
     * Records each event with the download notification's text at that moment.
     */
    public static class Recorder {
        final List<OnImageCacheUpdateEvent> events = new ArrayList<>();
        /**
         * The two lists line up: notifications.get(i) is the text showing when events.get(i)
         * arrived, or null if no notification was posted.
         */
        final List<String> notifications = new ArrayList<>();

        @Subscribe
        public void onEvent(OnImageCacheUpdateEvent event) {
            events.add(event);
            // Reads the notification posted under the service's id at the moment of the event, so
            // the recorded text is the progress it showed then.
            Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(Constants.SERVICE_ID_IMAGES_CACHE);
            notifications.add(notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
    }

    @After
    public void tearDown() {
        ImageCacheEventBus.getInstance().unregister(recorder);
        ImageCacheEventBus.getInstance().removeAllStickyEvents();
    }

    @Test
    public void theHomeScreenStartsARunThatDownloadsEachMissingFileOnceWithProgress() {
        AppHost.home();
        Intent started = startedService();
        // a second start while it runs is ignored
        run(started).startCommand(0, 2);
        waitForFinish();

        // The first event carries the total. Event i must be progress i with the text formatted
        // from (i, max), so with max 3 there are four progress events, 0 through 3.
        int max = recorder.events.get(0).getMax();
        assertTrue(max > 0);
        for (int i = 0; i <= max; i++) {
            assertEquals(OnImageCacheUpdateEvent.TYPE_PROGRESS, recorder.events.get(i).getType());
            assertEquals(i, recorder.events.get(i).getProgress());
            assertEquals(app.getString(R.string.service_download_images_downloading_x_of_x, i, max), recorder.notifications.get(i));
        }
        // That makes max + 1 progress events plus one finish, so max + 2 in all, and the last must
        // report success.
        assertEquals(max + 2, recorder.events.size());
        assertTrue(recorder.events.get(max + 1).isSuccess());
        assertTrue(SharedPreferencesUtils.getBoolean(app, Constants.SHARED_PREFERENCES_KEY_KEEP_MEDIAS_FINISHED));
        // Every product whose picture URL starts with http must now have a cached picture.
        for (Product product : ProductDao.loadProducts(app))
            assertTrue(product.getPictureUrl() == null || !product.getPictureUrl().startsWith("http") || product.hasPictureCache(app));

        // nothing missing: the next run finishes at once
        recorder.events.clear();
        // A fresh service built from the same intent, with nothing left to download.
        run(started);
        waitForFinish();
        assertEquals(1, recorder.events.size());
        assertTrue(recorder.events.get(0).isSuccess());
    }

    @Test
    public void aFailedDownloadEndsTheRunWithTheFlagFalse() {
        AppHost.home();
        // One file answers with status 500, so the run must end unsuccessfully and leave no file
        // for that brand behind.
        server.override("/files/brand_1.png", 500, "no");
        run(startedService());
        waitForFinish();

        assertFalse(recorder.events.get(recorder.events.size() - 1).isSuccess());
        assertFalse(SharedPreferencesUtils.getBoolean(app, Constants.SHARED_PREFERENCES_KEY_KEEP_MEDIAS_FINISHED));
        assertFalse(app.getFileStreamPath("brand_1_content").exists());
    }

    @Test
    public void destroyingTheServiceMidRunCancelsTheDownload() throws Exception {
        AppHost.home();
        ServiceController<ImagesCacheService> service = run(startedService());
        // Reads the running task through reflection on the field named mTask, so renaming that
        // field breaks this test.
        Field field = ImagesCacheService.class.getDeclaredField("mTask");
        field.setAccessible(true);
        AsyncTask<?, ?, ?> download = (AsyncTask<?, ?, ?>) field.get(service.get());
        service.destroy();
        assertTrue(download.isCancelled());
        // the download's thread ends, and what it hands back is run
        AppHost.idleUntil(() -> download.getStatus() == AsyncTask.Status.FINISHED);

        // A cancelled task must post no finish event and must leave the flag unset.
        assertTrue(recorder.events.stream().noneMatch(event -> event.getType() == OnImageCacheUpdateEvent.TYPE_FINISH));
        assertFalse(SharedPreferencesUtils.getBoolean(app, Constants.SHARED_PREFERENCES_KEY_KEEP_MEDIAS_FINISHED));
    }

    private Intent startedService() {
        // Drains the queue of started services until one for ImagesCacheService appears; any
        // others are discarded, and finding none fails the test.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            if (intent.getComponent().getClassName().equals(ImagesCacheService.class.getName()))
                return intent;
        throw new AssertionError("ImagesCacheService was not started");
    }

    private ServiceController<ImagesCacheService> run(Intent intent) {
        ImageCacheEventBus.getInstance().register(recorder);
        // The recorder is registered before create, so no event from the start is missed; the
        // first command uses start id 1.
        return Robolectric.buildService(ImagesCacheService.class, intent).create().startCommand(0, 1);
    }

    private void waitForFinish() {
        // Done once the last recorded event is a finish; unregistering here lets the next run
        // register again from a clean state.
        AppHost.idleUntil(() -> !recorder.events.isEmpty() && recorder.events.get(recorder.events.size() - 1).getType() == OnImageCacheUpdateEvent.TYPE_FINISH);
        ImageCacheEventBus.getInstance().unregister(recorder);
    }
}
