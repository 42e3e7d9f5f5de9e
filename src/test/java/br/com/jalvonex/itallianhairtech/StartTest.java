/*
 * Drives the splash-to-home start path against the stub server. The tests cover the catalogue sync
 * and where its banners end up, the offline and failed-sync alerts, the version check that decides
 * whether to sync, and the storing task's all-or-nothing write. The server, the app context and
 * the row-counting helper come from AppTest. Each test steers the server with overrides, and a
 * body of null clears an override. Tests that need stored data first call AppHost.home(), so a
 * later offline or failed launch can fall back to it. The stored data version in shared
 * preferences is the value most tests check last.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.activity.intro.SplashActivity;
import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.database.dao.BrandDao;
import br.com.jalvonex.itallianhairtech.gcm.NotificationIntentService;
import br.com.jalvonex.itallianhairtech.model.ApplicationData;
import br.com.jalvonex.itallianhairtech.storage.SharedPreferencesUtils;
import br.com.jalvonex.itallianhairtech.task.StoreApplicationDataAsyncTask;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void launchSyncsTheCatalogueAndOpensHomeWithTheStoredBanners() {
        SplashActivity splash = AppHost.launch();
        MainActivity main = AppHost.next(splash, MainActivity.class);
        // Splash must finish once it has started MainActivity, and the notification service must
        // be among the services started on the way.
        assertTrue(splash.isFinishing());
        assertTrue(startedServices().contains(NotificationIntentService.class.getName()));

        ViewPager pager = main.findViewById(R.id.activity_main_banner_view_pager);
        // Banners are loaded asynchronously, so the adapter count is read only once it is
        // non-zero.
        AppHost.idleUntil(() -> pager.getAdapter().getCount() > 0);
        // the active children of the banner media, the inactive ones left out
        assertEquals(count("media WHERE parent_media_id = 1 AND active = 1"), pager.getAdapter().getCount());
        assertTrue(count("media WHERE parent_media_id = 1 AND active = 0") > 0);
        assertTrue(count("product") > 0);
        // 3 is the version the stub reports: checkVersion with nothing stored answers "true 3".
        assertEquals(3, SharedPreferencesUtils.getInt(app, CustomController.SHARED_PREFERENCES_KEY_DATA_VERSION));
    }

    @Test
    public void offlineWithoutDataSaysSoAndCloses() {
        AppHost.goOffline();
        SplashActivity splash = AppHost.launch();
        Dialog alert = AppHost.waitForAlert();
        // With no connection and nothing stored, the splash has nothing to show, so it alerts,
        // finishes on dismiss and starts no next activity.
        assertEquals(app.getString(R.string.error_message_you_must_be_connected_to_proceed), AppHost.message(alert));
        AppHost.dismiss(alert);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineWithStoredDataOpensHome() {
        // The first launch is online and stores the catalogue. The second, offline, can only reach
        // home from what the first stored.
        AppHost.home();
        AppHost.goOffline();
        AppHost.home();
    }

    @Test
    public void aFailedSyncFallsBackToStoredDataElseShowsTheSyncError() {
        // A status-200 answer with result 0 still counts as a failed sync. With nothing stored,
        // the splash alerts and closes instead of opening home.
        server.override("/application/data", 200, "{\"result\": 0, \"message\": \"Em manutenção\"}");
        SplashActivity splash = AppHost.launch();
        Dialog alert = AppHost.waitForAlert();
        assertEquals(app.getString(R.string.dialog_message_could_not_sync_database_please_try_again), AppHost.message(alert));
        AppHost.dismiss(alert);
        assertTrue(splash.isFinishing());

        // Clearing the override lets this launch sync normally and store version 3.
        server.override("/application/data", 200, null);
        AppHost.home();
        // a newer version on the server, whose catalogue then fails with a server error
        server.override("/database/version", 200, "{\"result\": 1, \"response\": 4}");
        // The server now advertises version 4 but the catalogue fetch fails. Home still opens on
        // stored data, and the stored version is not advanced to 4.
        server.override("/application/data", 500, "{}");
        AppHost.home();
        assertEquals(3, SharedPreferencesUtils.getInt(app, CustomController.SHARED_PREFERENCES_KEY_DATA_VERSION));
    }

    @Test
    public void theDataVersionDecidesTheUpdateUnlessTheDatabaseVersionIsAboveTwo() {
        // Each case is (stored database version, stored data version) giving "shouldUpdate
        // serverVersion". With nothing stored (-1, -1), it updates. At (2, 3) the data version
        // equals the server's 3, so no update. At (2, 2) the data version is behind, so it
        // updates. At (3, 3) the database version is above two, so it updates even though the data
        // version matches.
        assertEquals("true 3", checkVersion(-1, -1));
        assertEquals("false 3", checkVersion(2, 3));
        assertEquals("true 3", checkVersion(2, 2));
        assertEquals("true 3", checkVersion(3, 3));
        // When the version request itself fails with result 0, the check still asks for an update,
        // and the version it passes is 0.
        server.override("/database/version", 200, "{\"result\": 0, \"message\": \"no\"}");
        assertEquals("true 0", checkVersion(2, 3));
    }

    @Test
    public void storingRollsBackEverythingWhenOneListFailsToInsert() {
        AppHost.home();
        long products = count("product");
        long banners = count("media WHERE parent_media_id = 1");
        // Both banners carry media_id 50, so the second insert of that list fails. Everything
        // written before it, including the earlier lists, must be rolled back.
        String catalogue = "{\"colors\": [], \"banners\": [{\"media_id\": 50, \"active\": 1}, {\"media_id\": 50, \"active\": 1}],"
                + " \"brands\": [], \"categories\": [], \"products\": [], \"product_related\": [], \"courses\": [], \"venues\": []}";
        ApplicationData data = new GsonBuilder().create().fromJson(catalogue, ApplicationData.class);
        // A one-element array lets the callback lambda hand its result out. It stays null until
        // the task reports, which is what idleUntil waits for.
        Boolean[] result = new Boolean[1];
        // Version 9 is passed to the task, yet after the failure the stored version is still 3.
        // The task's version is written only with a successful store.
        new StoreApplicationDataAsyncTask(app, 9, data, (successful, exception) -> result[0] = successful).execute();
        AppHost.idleUntil(() -> result[0] != null);

        assertFalse(result[0]);
        assertEquals(products, count("product"));
        assertEquals(banners, count("media WHERE parent_media_id = 1"));
        assertEquals(3, SharedPreferencesUtils.getInt(app, CustomController.SHARED_PREFERENCES_KEY_DATA_VERSION));
    }

    @Test
    public void aBrandWithoutACreateDateIsStoredAndReadBack() {
        // The brand JSON has no create-date field at all. The store must still succeed, and
        // loading brands must return it with its title.
        String catalogue = "{\"colors\": [], \"banners\": [], \"brands\": [{\"brand_id\": 650, \"parent_media_id\": 0, \"title\": \"Sem Data\","
                + " \"active\": 1, \"description\": \"\", \"usage\": \"professional\"}],"
                + " \"categories\": [], \"products\": [], \"product_related\": [], \"courses\": [], \"venues\": []}";
        ApplicationData data = new GsonBuilder().create().fromJson(catalogue, ApplicationData.class);
        Boolean[] result = new Boolean[1];
        new StoreApplicationDataAsyncTask(app, 9, data, (successful, exception) -> result[0] = successful).execute();
        AppHost.idleUntil(() -> result[0] != null);

        assertTrue(result[0]);
        assertEquals("Sem Data", BrandDao.loadBrands(app).get(0).getTitle());
    }

    /**
     * Seeds both stored versions, runs the controller's check and returns its callback's answer as
     * "shouldUpdate version". commit() writes synchronously, so the controller reads the seeded
     * values.
     */
    private String checkVersion(int databaseVersion, int dataVersion) {
        // The same preference file SharedPreferencesUtils reads, so getInt elsewhere in this test
        // sees these values.
        SharedPreferences preferences = app.getSharedPreferences(SharedPreferencesUtils.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        preferences.edit().putInt(CustomController.SHARED_PREFERENCES_KEY_DATABASE_VERSION, databaseVersion)
                .putInt(CustomController.SHARED_PREFERENCES_KEY_DATA_VERSION, dataVersion).commit();
        String[] answer = new String[1];
        CustomController.getInstance().checkDatabaseVersion(app, (shouldUpdate, version) -> answer[0] = shouldUpdate + " " + version);
        AppHost.idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Drains Robolectric's queue of started-service intents. Each getNextStartedService call
     * removes one, so a second call returns an empty list.
     */
    private java.util.List<String> startedServices() {
        java.util.List<String> services = new java.util.ArrayList<>();
        for (android.content.Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            services.add(intent.getComponent().getClassName());
        return services;
    }
}
