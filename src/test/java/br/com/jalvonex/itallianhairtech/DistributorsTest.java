/*
 * Drives the distributors screen under Robolectric, opened from the home screen's drawer, and
 * checks its map pins, camera target, list order and distances, the address search pin, the
 * permission-denied paths and the load error, plus the location provider's settings-dialog and
 * restart handling. Each test opens the screen through open, then waits through map or loadedMap
 * before acting. Searched positions are read back through searchedPin, and list contents through
 * rows, which forces a layout so every row has a view holder. Tests that want a user position call
 * setPosition before the screen opens.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.activity.distributor.DistributorDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.distributor.DistributorsActivity;
import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.database.dao.VenueDao;
import br.com.jalvonex.itallianhairtech.model.Venue;
import br.com.jalvonex.itallianhairtech.provider.LocationProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DistributorsTest extends AppTest {

    /** In the address book of the stub data, which the geocoder's stand-in answers from. */
    private static final String COPACABANA = "avenida atlântica";
    /**
     * The exact point the COPACABANA search is expected to resolve to; it is compared with
     * LatLng.equals against both the pin and the camera target, so it must match the geocoder's
     * answer to the last digit.
     */
    private static final LatLng COPACABANA_POSITION = new LatLng(-22.9711, -43.1822);
    /** Near the Campinas venues of the stub data. */
    private static final LatLng CAMPINAS_POSITION = new LatLng(-22.9070, -47.0630);

    @Before
    public void setUp() throws Exception {
        // Granted before every test so the screen can ask for a position; the permission-denied
        // tests revoke it again as their first step.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void theDrawerOpensTheMapWithAPinForEachActiveVenueWithCoordinates() {
        DistributorsActivity activity = open();
        // Waits for the map and at least one marker, so the pins have been added before they are
        // compared.
        GoogleMap map = loadedMap(activity);

        List<String> expected = new ArrayList<>();
        // The expected titles keep the order VenueDao returns, filtered to venues with both
        // coordinates; comparing lists therefore also checks that the markers were added in that
        // order.
        for (Venue venue : VenueDao.loadVenues(app))
            if (venue.getLatitude() != null && venue.getLongitude() != null)
                expected.add(venue.getName());
        assertEquals(expected, titles(map));
        assertFalse(titles(map).contains("Distribuidora Sem Mapa"));
        // These two hold on their own, whatever the loaded list holds, so a venue without
        // coordinates or a closed one can never slip onto the map.
        assertFalse(titles(map).contains("Distribuidora Fechada"));
        // the phone, else the WhatsApp user when the phone is blank
        assertEquals("(19) 3232-1000", marker(map, "Distribuidora Campinas Centro").getSnippet());
        assertEquals("19988881001", marker(map, "Distribuidora Cambuí").getSnippet());
        // no position: the camera shows all the pins
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        // With no user position, the expected camera target is the centre of the bounds spanning
        // every marker, rebuilt here from the markers themselves.
        for (Marker marker : map.getMarkers())
            bounds.include(marker.getPosition());
        assertEquals(bounds.build().getCenter(), map.getCameraPosition().target);

        // An info window tap opens the details screen, and with no user position its distance line
        // stays hidden.
        map.performInfoWindowClick(marker(map, "Distribuidora Copacabana"));
        DistributorDetailsActivity details = AppHost.next(activity, DistributorDetailsActivity.class);
        assertEquals("Distribuidora Copacabana", details.getTitle().toString());
        assertEquals(View.GONE, details.findViewById(R.id.activity_distributor_details_distance_text_view).getVisibility());
    }

    @Test
    public void theListSortsTheVenuesNearestFirstFromTheUserPositionWithoutCoordinatesLast() {
        // Set before the home screen starts, so the last known GPS location is already in place
        // when the distributors screen asks for it.
        setPosition(CAMPINAS_POSITION);
        MainActivity main = AppHost.home();
        // the venues come by name: one with coordinates after the one without
        SQLiteDatabase database = new DatabaseHelper(app).getWritableDatabase();
        // Without this rename, the venue lacking coordinates could end up last by name alone, and
        // the final assertion would pass even if the list never sorted by distance.
        database.execSQL("UPDATE venue SET name = ? WHERE name = ?", new Object[]{"Distribuidora Zona Sul", "Distribuidora Copacabana"});
        database.close();
        DistributorsActivity activity = open(main);
        GoogleMap map = loadedMap(activity);
        // Waits for the camera to reach the user position rather than the pins' bounds centre,
        // then checks the close zoom used for it.
        AppHost.idleUntil(() -> CAMPINAS_POSITION.equals(map.getCameraPosition().target));
        assertEquals(14.0F, map.getCameraPosition().zoom, 0);

        shadowOf(activity).clickMenuItem(R.id.action_as_list);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_distributors_map_container_view).getVisibility());
        List<String[]> rows = rows(activity);
        // Unlike the map, the list holds every loaded venue, including the ones without
        // coordinates.
        assertEquals(VenueDao.loadVenues(app).size(), rows.size());
        assertEquals("Distribuidora Campinas Centro", rows.get(0)[0]);
        // The expected text is formatted from km, which recomputes the distance with
        // Location.distanceBetween, so the screen must show the same figure through the same
        // string resource.
        assertEquals(app.getString(R.string.common_text_distance, km(CAMPINAS_POSITION, "Distribuidora Campinas Centro")), rows.get(0)[1]);
        assertEquals("Distribuidora Cambuí", rows.get(1)[0]);
        float last = 0;
        // Skips the last row, whose distance is null. Each shown distance is parsed back from its
        // text, so "12,5 km" becomes "12,5", then "12.5", then 12.5, and it must not be smaller
        // than the one before.
        for (String[] row : rows.subList(0, rows.size() - 1)) {
            float km = Float.parseFloat(row[1].replace(" km", "").replace(',', '.'));
            assertTrue(km >= last);
            last = km;
        }
        // no coordinates, no distance: last
        assertArrayEquals(new String[]{"Distribuidora Sem Mapa", null}, rows.get(rows.size() - 1));
    }

    @Test
    public void aFoundAddressIsPinnedAndTheListSortsFromIt() {
        DistributorsActivity activity = open();
        GoogleMap map = loadedMap(activity);
        // The pin arrives after the search, hence the wait on searchedPin before checking its
        // position.
        search(activity, COPACABANA);
        AppHost.idleUntil(() -> searchedPin(map) != null);
        assertEquals(COPACABANA_POSITION, searchedPin(map).getPosition());
        assertEquals(COPACABANA_POSITION, map.getCameraPosition().target);

        shadowOf(activity).clickMenuItem(R.id.action_as_list);
        // From the searched point the Copacabana venue comes first, showing the list now sorts
        // from the search instead of from no position.
        assertEquals("Distribuidora Copacabana", rows(activity).get(0)[0]);
    }

    @Test
    public void aSearchKeepsItsPinWhenTheUserComesBackToTheScreen() {
        setPosition(CAMPINAS_POSITION);
        MainActivity main = AppHost.home();
        AppHost.openDrawerItem(main, R.id.nav_distributors);
        // The controller is kept so the same screen can be driven through its lifecycle later.
        ActivityController<DistributorsActivity> controller = AppHost.nextController(main, DistributorsActivity.class);
        DistributorsActivity activity = controller.get();
        GoogleMap map = loadedMap(activity);
        search(activity, COPACABANA);
        AppHost.idleUntil(() -> searchedPin(map) != null);

        // Simulates the user leaving and coming back. The same map object is read afterwards, and
        // its pin and camera must still be on the searched address, not reset to the Campinas
        // position set earlier.
        controller.pause().stop().restart().start().resume();
        // Runs whatever the restart posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(COPACABANA_POSITION, searchedPin(map).getPosition());
        assertEquals(COPACABANA_POSITION, map.getCameraPosition().target);
        shadowOf(activity).clickMenuItem(R.id.action_as_list);
        assertEquals("Distribuidora Copacabana", rows(activity).get(0)[0]);
    }

    @Test
    public void anAddressNotFoundShowsItsAlertAndDropsThePreviousSearch() {
        DistributorsActivity activity = open();
        GoogleMap map = loadedMap(activity);
        search(activity, COPACABANA);
        AppHost.idleUntil(() -> searchedPin(map) != null);

        // A second search that finds nothing: the earlier pin must disappear and an alert must
        // explain why.
        search(activity, "Rua que não existe, 0");
        AppHost.idleUntil(() -> searchedPin(map) == null);
        Dialog alert = AppHost.waitForAlert();
        assertEquals(app.getString(R.string.dialog_message_could_not_find_address), AppHost.message(alert));
    }

    @Test
    public void clearingTheSearchRemovesItsPinAndGoesBackToTheUserPosition() {
        setPosition(CAMPINAS_POSITION);
        DistributorsActivity activity = open();
        GoogleMap map = loadedMap(activity);
        search(activity, COPACABANA);
        AppHost.idleUntil(() -> searchedPin(map) != null);

        // The search action icon clears an active search. The pin, the text and the camera are
        // checked straight after the click, so all three must change within the click itself.
        activity.findViewById(R.id.activity_distributors_search_action_image_view).performClick();
        assertNull(searchedPin(map));
        assertEquals("", ((EditText) activity.findViewById(R.id.activity_distributors_search_edit_text)).getText().toString());
        assertEquals(CAMPINAS_POSITION, map.getCameraPosition().target);
        shadowOf(activity).clickMenuItem(R.id.action_as_list);
        // With the search cleared, the list sorts from the user position again.
        assertEquals("Distribuidora Campinas Centro", rows(activity).get(0)[0]);
    }

    @Test
    public void withTheLocationPermissionDeniedAPendingSearchRunsAgain() {
        // Denied before the screen opens, so the screen asks for the permission, as the next check
        // shows.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DistributorsActivity activity = open();
        // Uses map rather than loadedMap, so the search below is made without waiting for venue
        // markers while the permission request is still unanswered.
        GoogleMap map = map(activity);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        search(activity, "Rua que não existe, 0");
        // the text changes before the first answer: the search run again reads it
        ((EditText) activity.findViewById(R.id.activity_distributors_search_edit_text)).setText(COPACABANA);
        // The denial is delivered by hand, and it is what lets the pending search run; the
        // expected pin proves that run used the text set just above.
        activity.onRequestPermissionsResult(LocationProvider.REQUEST_PERMISSION_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idleUntil(() -> searchedPin(map) != null);
        assertEquals(COPACABANA_POSITION, searchedPin(map).getPosition());
    }

    @Test
    public void withTheLocationPermissionDeniedTheMapStillPinsTheVenuesAndOpensThem() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DistributorsActivity activity = open();
        // Using loadedMap here proves the venue markers still appear without the permission.
        GoogleMap map = loadedMap(activity);
        map.performInfoWindowClick(marker(map, "Distribuidora Copacabana"));
        assertEquals("Distribuidora Copacabana", AppHost.next(activity, DistributorDetailsActivity.class).getTitle().toString());
    }

    @Test
    public void theLocationProviderWaitsForTheSettingsDialogAndResumesUpdatesAfterAStop() {
        DistributorsActivity activity = open();
        loadedMap(activity);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location is switched off so that starting the provider opens the settings-change dialog
        // instead of giving a fix.
        shadowOf(locationManager).setLocationEnabled(false);
        List<String> told = new ArrayList<>();
        // A separate provider built directly on the activity; its listener records each callback
        // as a string, either the latitude, "denied" or "unavailable", so the order and count of
        // callbacks can be compared.
        LocationProvider provider = new LocationProvider(activity, 1, new LocationProvider.LocationProviderListener() {
            @Override
            public void onGotLocation(Location location) {
                told.add(location.getLatitude() + "");
            }

            @Override
            public void onPermissionDenied() {
                told.add("denied");
            }

            @Override
            public void onSettingsChangeUnavailable() {
                told.add("unavailable");
            }

            @Override
            public void onConnectionSuspended(int i) {
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
            }
        });
        provider.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        // the settings dialog is open: nothing to tell until the user answers it
        assertEquals(new ArrayList<>(), told);
        // Cancelling the dialog must report the change as unavailable exactly once.
        provider.onActivityResult(LocationProvider.REQUEST_LOCATION_SETTINGS_CHANGE, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("unavailable"), told);

        shadowOf(locationManager).setLocationEnabled(true);
        // Location is back on and the dialog is accepted, so updates start; what was recorded so
        // far is cleared next, so that only callbacks after the stop and start count.
        provider.onActivityResult(LocationProvider.REQUEST_LOCATION_SETTINGS_CHANGE, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        told.clear();
        // the host stops and starts again: the updates go on
        provider.onStop();
        provider.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        // A fix at the Campinas latitude is pushed through the location manager, and the last
        // recorded callback must carry it, showing that updates were requested again after onStop.
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(CAMPINAS_POSITION.latitude);
        moved.setLongitude(CAMPINAS_POSITION.longitude);
        shadowOf(locationManager).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CAMPINAS_POSITION.latitude + "", told.get(told.size() - 1));
    }

    @Test
    public void aRowTapOpensTheDetailsWithTheDistanceFromTheSearchedAddress() {
        DistributorsActivity activity = open();
        GoogleMap map = loadedMap(activity);
        search(activity, COPACABANA);
        AppHost.idleUntil(() -> searchedPin(map) != null);
        shadowOf(activity).clickMenuItem(R.id.action_as_list);
        // Called for its wait and layout, so the row view holders exist before one is clicked.
        rows(activity);

        RecyclerView recycler = activity.findViewById(R.id.activity_distributors_recycler_view);
        // Row 0 is Copacabana, the venue nearest the searched address, and its details must show
        // the distance from that address, formatted from the same km figure.
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        DistributorDetailsActivity details = AppHost.next(activity, DistributorDetailsActivity.class);
        assertEquals("Distribuidora Copacabana", details.getTitle().toString());
        assertEquals(app.getString(R.string.activity_distributor_details_text_distance, km(COPACABANA_POSITION, "Distribuidora Copacabana")),
                ((TextView) details.findViewById(R.id.activity_distributor_details_distance_text_view)).getText().toString());
    }

    @Test
    public void venuesThatCannotBeLoadedShowTheErrorAndCloseTheScreen() {
        MainActivity main = AppHost.home();
        SQLiteDatabase database = new DatabaseHelper(app).getWritableDatabase();
        // With the venue table gone, loading venues fails when the screen opens.
        database.execSQL("DROP TABLE venue");
        database.close();

        DistributorsActivity activity = open(main);
        Dialog alert = AppHost.waitForAlert();
        assertEquals(app.getString(R.string.error_message_could_not_load_venues_please_try_again_later), AppHost.message(alert));
        AppHost.dismiss(alert);
        // Dismissing the alert must also finish the screen.
        assertTrue(activity.isFinishing());
    }

    private DistributorsActivity open() {
        return open(AppHost.home());
    }

    /**
     * Opens the screen through the home screen's drawer item and returns the activity it started.
     * This overload lets a test change the database after home starts but before the screen opens.
     */
    private DistributorsActivity open(MainActivity main) {
        AppHost.openDrawerItem(main, R.id.nav_distributors);
        return AppHost.next(main, DistributorsActivity.class);
    }

    private void setPosition(LatLng latLng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix, stamped with the current time, is handed to the shadow location manager as its
        // last known GPS location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * The screen's map, once it is ready.
     */
    private GoogleMap map(DistributorsActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_distributors_map_fragment);
        // A single-element array lets the callback store the map, since a Java lambda cannot
        // assign a local variable; the wait covers getMapAsync answering later.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        AppHost.idleUntil(() -> map[0] != null);
        return map[0];
    }

    /**
     * The screen's map, once the stored venues are pinned on it (the location permission held).
     */
    private GoogleMap loadedMap(DistributorsActivity activity) {
        GoogleMap map = map(activity);
        // A non-empty marker list is taken to mean the venues have been pinned.
        AppHost.idleUntil(() -> !map.getMarkers().isEmpty());
        return map;
    }

    private void search(DistributorsActivity activity, String query) {
        EditText searchEditText = activity.findViewById(R.id.activity_distributors_search_edit_text);
        searchEditText.setText(query);
        // Sends the keyboard's search action after setting the text; the tests always submit a
        // search this way.
        searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private Marker searchedPin(GoogleMap map) {
        // The searched pin is found by its title, the string resource for the user's search; null
        // means no such pin is on the map.
        return marker(map, app.getString(R.string.activity_distributors_my_search));
    }

    private static Marker marker(GoogleMap map, String title) {
        // Scans linearly and returns the first marker with an equal title, or null; with duplicate
        // titles only the first is ever seen.
        for (Marker marker : map.getMarkers())
            if (marker.getTitle().equals(title))
                return marker;
        return null;
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers())
            titles.add(marker.getTitle());
        return titles;
    }

    /**
     * Each row of the list as it shows: name, and distance or null when hidden.
     */
    private List<String[]> rows(DistributorsActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.activity_distributors_recycler_view);
        // Waits for the adapter to fill, then measures and lays out the recycler at 1080 by 20000
        // pixels, tall enough that every row gets a view holder; rows left off screen would return
        // null from findViewHolderForAdapterPosition.
        AppHost.idleUntil(() -> recycler.getAdapter().getItemCount() > 0);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            // text_1 holds the name and text_3 the distance; a distance view that is not VISIBLE
            // yields null.
            TextView distance = row.findViewById(R.id.text_3);
            rows.add(new String[]{((TextView) row.findViewById(R.id.text_1)).getText().toString(),
                    distance.getVisibility() == View.VISIBLE ? distance.getText().toString() : null});
        }
        return rows;
    }

    private float km(LatLng from, String venueName) {
        // Finds the venue by name and returns the metres from Location.distanceBetween divided by
        // 1000, so 2500 m gives 2.5. An unknown name fails the test with that name as the message.
        for (Venue venue : VenueDao.loadVenues(app)) {
            if (venue.getName().equals(venueName)) {
                float[] metres = new float[1];
                Location.distanceBetween(from.latitude, from.longitude, venue.getLatitude(), venue.getLongitude(), metres);
                return metres[0] / 1000;
            }
        }
        throw new AssertionError(venueName);
    }
}
