/*
 * Shows distributor venues either as pins on a Google map or as a list, and lets the user geocode
 * a typed address to use as a reference point. onCreate builds the views and asks for the map
 * asynchronously. Venues load when the navigation drawer reports an update, and populateMap draws
 * them only once both the map and the venue list exist. A LocationProvider, started in onResume
 * and stopped in onPause, feeds device positions to the camera and the list adapter. Searches go
 * through GeocodeProvider, and mPendingQuery plus mSearchedAddressMarker are the shared state
 * linking search, location callbacks, map and list.
 */
package br.com.jalvonex.itallianhairtech.activity.distributor;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.DistributorsAdapter;
import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.model.Venue;
import br.com.jalvonex.itallianhairtech.provider.GeocodeProvider;
import br.com.jalvonex.itallianhairtech.provider.LocationProvider;
import br.com.jalvonex.itallianhairtech.utils.permission.PermissionsHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own callback for map readiness, info-window clicks, location events,
 * geocoding results and list item clicks, so every one of those paths reads and writes the fields
 * below.
 */
public class DistributorsActivity extends BaseActivity
        implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, LocationProvider.LocationProviderListener,
        GeocodeProvider.OnGetAddressesListener, DistributorsAdapter.OnAdapterInteractionListener
{
    /**
     * Passed unchanged to the LocationProvider constructor as its update interval; that class
     * decides the unit.
     */
    public static final int LOCATION_UPDATE_INTERVAL = 15;

    private static final int MODE_MAP = 0;
    private static final int MODE_LIST = 1;
    /**
     * Picks which container is visible, which menu is inflated and how onGotLocation reacts to the
     * first fix; the screen starts in map mode.
     */
    private int mMode = MODE_MAP;

    private View mMapContainerView;
    private ImageView mSearchImageView;
    private EditText mSearchEditText;
    private View mListContainerView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private DistributorsAdapter mAdapter;

    private GoogleMap mGoogleMap = null;
    private LocationProvider mLocationProvider = null;
    /**
     * Latest device position from onGotLocation, null until the first fix; used for the camera and
     * the list's reference point when no address has been searched.
     */
    private LatLng mLastLatLng = null;
    /**
     * Stays null until a successful load, and populateMap does nothing while it is null.
     */
    private ArrayList<Venue> mVenues = null;

    /**
     * When true, the next location fix moves the camera or refreshes the list. onGotLocation
     * clears it and updateViews sets it again on each mode switch, so later periodic fixes only
     * update mLastLatLng.
     */
    private boolean firstUpdate = true;
    /**
     * Non-null means a search has been started but its result has not been applied to the map;
     * location callbacks rerun the search while it is set, and onGetAddresses resets it once the
     * map exists.
     */
    private String mPendingQuery = null;
    /**
     * Pin for the last geocoded address. While set, its position wins over the device location for
     * the camera, the list's reference point and the detail screen.
     */
    private Marker mSearchedAddressMarker = null;

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if an instance already sits in the task, the activities above
     * it are cleared instead of another copy being stacked on top.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, DistributorsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Only builds the views here; venues load from onNavigationDrawerUpdated and location updates
     * start in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_distributors);

        sendAnalyticData("Distribuidores");

        prepareViews();
    }

    /**
     * Rebuilt after every supportInvalidateOptionsMenu call, so the menu resource always matches
     * the current mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (mMode == MODE_MAP)
        {
            getMenuInflater().inflate(R.menu.activity_distributors_map, menu);
        }
        else
        {
            getMenuInflater().inflate(R.menu.activity_distributors_list, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the two mode items are handled here; any other item goes to the base class and
        // skips the refresh below.
        switch (item.getItemId())
        {
            case R.id.action_as_map:
                mMode = MODE_MAP;
                break;
            case R.id.action_as_list:
                mMode = MODE_LIST;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        supportInvalidateOptionsMenu();
        updateViews();

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result can arrive before onResume has created the provider, so one is built first to
        // avoid dereferencing null.
        if (mLocationProvider == null)
        {
            prepareForLocationUpdates();
        }

        mLocationProvider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Same guard as onActivityResult, so the permission result always reaches a provider.
        if (mLocationProvider == null)
        {
            prepareForLocationUpdates();
        }

        mLocationProvider.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // An existing provider is resumed with onStart; on the first resume startLocationUpdates
        // builds and starts one. prepareMap then reruns map setup so a permission granted while
        // paused enables the blue dot.
        if (mLocationProvider != null)
        {
            mLocationProvider.onStart();
        }
        else
        {
            startLocationUpdates();
        }

        prepareMap();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stops the provider without discarding it, so the next onResume resumes the same
        // instance.
        if (mLocationProvider != null)
        {
            mLocationProvider.onStop();
        }
    }

    private void prepareViews()
    {
        // setSupportActionBar must come before prepareNavigationDrawer, which receives the same
        // toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        mMapContainerView = findViewById(R.id.activity_distributors_map_container_view);
        mSearchImageView = findViewById(R.id.activity_distributors_search_action_image_view);
        mSearchEditText = findViewById(R.id.activity_distributors_search_edit_text);
        mListContainerView = findViewById(R.id.activity_distributors_list_container_view);
        mRecyclerView = findViewById(R.id.activity_distributors_recycler_view);

        setSupportActionBar(toolbar);
        prepareNavigationDrawer(toolbar);

        setSearchEnabled(false);

        mSearchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            // Any edit, including clearing the field, turns the search icon into a close button
            // bound to clearSearch.
            @Override
            public void afterTextChanged(Editable s)
            {
                mSearchImageView.setImageDrawable(ContextCompat.getDrawable(DistributorsActivity.this, R.drawable.ic_close_white_24px));
                mSearchImageView.setOnClickListener(mClearSearchClickListener);
            }
        });

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                // Only the keyboard's search action runs a search; returning false lets other
                // actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    performSearch();
                    return true;
                }

                return false;
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        // mVenues and mLastLatLng are both still null here; real data reaches the adapter later
        // through setDataSet.
        mAdapter = new DistributorsAdapter(this, mVenues, mLastLatLng, this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        SupportMapFragment fragment = SupportMapFragment.newInstance();
        // The map fragment is added here, and getMapAsync later delivers the map to onMapReady.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_distributors_map_fragment, fragment).commit();
        fragment.getMapAsync(this);
    }

    private void updateViews()
    {
        // Resetting this makes the next location fix recenter the map or refresh the list for the
        // newly chosen mode.
        firstUpdate = true;

        switch (mMode)
        {
            case MODE_MAP:
            {
                mMapContainerView.setVisibility(View.VISIBLE);
                mListContainerView.setVisibility(View.GONE);

                break;
            }
            case MODE_LIST:
            {
                mListContainerView.setVisibility(View.VISIBLE);
                mMapContainerView.setVisibility(View.GONE);

                // The list's reference point is the searched address if any, else the device
                // location, which may still be null.
                if (mSearchedAddressMarker != null)
                {
                    mAdapter.setDataSet(mVenues, mSearchedAddressMarker.getPosition());
                }
                else
                {
                    mAdapter.setDataSet(mVenues, mLastLatLng);
                }

                break;
            }
        }
    }

    @Override
    public void onNavigationDrawerUpdated()
    {
        // An empty list counts as not loaded and triggers another load; otherwise the markers are
        // just redrawn.
        if (mVenues == null || mVenues.size() == 0)
        {
            attemptVenuesLoad();
        }
        else
        {
            populateMap();
        }
    }

    private void attemptVenuesLoad()
    {
        // On success the progress dialog is dismissed and markers drawn; on failure or a null list
        // an error dialog is shown and dismissing it closes the activity.
        showIndeterminateProgressDialog();

        CustomController.getInstance().loadVenues(this, new CustomController.OnLoadVenuesListener()
        {
            @Override
            public void onLoadVenues(ArrayList<Venue> venues, boolean success, Exception e)
            {
                if (success && venues != null)
                {
                    dismissDialogs();

                    mVenues = venues;
                    populateMap();
                }
                else
                {
                    showAlertDialog(R.string.dialog_title_error, R.string.error_message_could_not_load_venues_please_try_again_later, new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Only stores the map; prepareMap then draws markers if venues are already loaded.
        mGoogleMap = googleMap;

        prepareMap();
    }

    private void prepareMap()
    {
        // The map is set up and filled once it is ready; the device's position shows on it only
        // when fine location is granted. This runs from both onMapReady and onResume because
        // either may happen first.
        if (mGoogleMap != null)
        {
            // The check and the try cover permission changing between check and call; if the call
            // throws, the map just lacks the device dot.
            if (PermissionsHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                try
                {
                    mGoogleMap.setMyLocationEnabled(true);
                }
                catch (SecurityException e)
                {

                }
            }

            // The built-in map toolbar and my-location button are turned off; this class moves the
            // camera itself.
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.setOnInfoWindowClickListener(this);

            populateMap();
        }
    }

    private void populateMap()
    {
        if (mGoogleMap != null && mVenues != null)
        {
            // Removes every marker so repeated calls do not stack duplicates. The searched address
            // keeps its pin, put back in place.
            mGoogleMap.clear();
            if (mSearchedAddressMarker != null)
            {
                // clear() has already removed the old pin, so a new one is added at its saved
                // position and replaces the field.
                mSearchedAddressMarker = mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_2_36dp)).title(getString(R.string.activity_distributors_my_search)).position(mSearchedAddressMarker.getPosition()));
            }

            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            CameraUpdate cameraUpdate = null;

            // count tracks venues with coordinates, and latLng ends as the last such venue's
            // position, used when exactly one venue can be shown.
            int count = 0;
            LatLng latLng = null;

            for (Venue venue : mVenues)
            {
                // A venue missing either coordinate gets no marker and does not widen the bounds.
                if (venue.getLatitude() != null && venue.getLongitude() != null)
                {
                    latLng = new LatLng(venue.getLatitude(), venue.getLongitude());
                    boundsBuilder.include(latLng);
                    count++;

                    String snippet = null;

                    // The info-window snippet prefers a non-blank first phone, then a non-blank
                    // WhatsApp user, else none.
                    if (venue.getPhone1() != null && !venue.getPhone1().trim().isEmpty())
                    {
                        snippet = venue.getPhone1();
                    }
                    else if (venue.getWhatsappUser() != null && !venue.getWhatsappUser().trim().isEmpty())
                    {
                        snippet = venue.getWhatsappUser();
                    }

                    Marker marker = mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_1_36dp)).title(venue.getName()).snippet(snippet).position(latLng));
                    // The tag lets onInfoWindowClick recover the Venue; the searched-address pin
                    // has no tag.
                    marker.setTag(venue);
                }
            }

            // Camera priority: searched address, then device location, then bounds of all venues
            // when there are two or more, then the single venue. Bounds padding is 10% of screen
            // width, e.g. 1080 px gives 108 px.
            if (mSearchedAddressMarker != null)
            {
                cameraUpdate = getCameraUpdateForLatLng(mSearchedAddressMarker.getPosition());
            }
            else if (mLastLatLng != null)
            {
                cameraUpdate = getCameraUpdateForLatLng(mLastLatLng);
            }
            else if (count > 1)
            {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), (int) (getResources().getDisplayMetrics().widthPixels * 0.1));
            }
            else if (latLng != null)
            {
                cameraUpdate = getCameraUpdateForLatLng(latLng);
            }

            if (cameraUpdate != null)
            {
                updateCamera(cameraUpdate);
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // Fails for the untagged searched-address pin, so tapping its info window does nothing.
        if (marker.getTag() instanceof Venue)
        {
            Venue venue = (Venue) marker.getTag();
            // The detail screen gets the searched position or null, never the device location.
            DistributorDetailsActivity.start(this, venue, (mSearchedAddressMarker != null ? mSearchedAddressMarker.getPosition() : null));
        }
    }

    private CameraUpdate getCameraUpdateForLatLng(LatLng latLng)
    {
        // Every single-point view uses the same zoom level of 14.
        return CameraUpdateFactory.newLatLngZoom(latLng, 14.0F);
    }

    private void updateCamera(CameraUpdate cameraUpdate)
    {
        if (mGoogleMap != null)
        {
            mGoogleMap.animateCamera(cameraUpdate);
        }
    }

    private void prepareForLocationUpdates()
    {
        // Any existing provider is stopped and dropped first, so only one provider exists at a
        // time; the new one is not started here.
        stopLocationUpdates();

        mLocationProvider = new LocationProvider(this, LOCATION_UPDATE_INTERVAL, this);
    }

    private void startLocationUpdates()
    {
        if (mLocationProvider == null)
        {
            prepareForLocationUpdates();
        }

        mLocationProvider.startLocationUpdates();
    }

    private void stopLocationUpdates()
    {
        if (mLocationProvider != null)
        {
            // Stops updates and runs the provider's onStop before the reference is cleared.
            mLocationProvider.stopLocationUpdates();
            mLocationProvider.onStop();
        }

        mLocationProvider = null;
    }

    @Override
    public void onPermissionDenied()
    {
        // When location cannot be used, a pending search runs anyway, so searching never waits on
        // location.
        if (mPendingQuery != null)
        {
            performSearch();
        }
    }

    @Override
    public void onSettingsChangeUnavailable()
    {
        // Same fallback as onPermissionDenied when location settings cannot be changed.
        if (mPendingQuery != null)
        {
            performSearch();
        }
    }

    /**
     * A suspension is ignored; a pending search waits for another callback.
     */
    @Override
    public void onConnectionSuspended(int i)
    {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        // A failed location connection also reruns a pending search.
        if (mPendingQuery != null)
        {
            performSearch();
        }
    }

    @Override
    public void onGotLocation(Location location)
    {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Every fix updates mLastLatLng, but only the first fix after creation or a mode switch
        // does anything more.
        mLastLatLng = latLng;

        if (firstUpdate)
        {
            firstUpdate = false;

            switch (mMode)
            {
                case MODE_MAP:
                {
                    // With a search pending it is rerun instead of moving the camera, so the view
                    // ends on the searched address rather than the device.
                    if (mPendingQuery == null)
                    {
                        updateCamera(getCameraUpdateForLatLng(latLng));
                    }
                    else
                    {
                        performSearch();
                    }

                    break;
                }
                case MODE_LIST:
                {
                    // In list mode the searched address still wins over the fresh fix as the
                    // reference point.
                    if (mSearchedAddressMarker != null)
                    {
                        mAdapter.setDataSet(mVenues, mSearchedAddressMarker.getPosition());
                    }
                    else
                    {
                        mAdapter.setDataSet(mVenues, latLng);
                    }

                    break;
                }
            }
        }
    }

    private void performSearch()
    {
        hideKeyboard();

        // The query is reread from the field each time, so a rerun from a location callback uses
        // the current text, not what was typed first.
        mPendingQuery = mSearchEditText.getText().toString();
        showIndeterminateProgressDialog();

        // At most one address is requested; the result comes back through onGetAddresses.
        GeocodeProvider.getAddressesFromQuery(this, mPendingQuery, 1, this);
    }

    @Override
    public void onGetAddresses(List<Address> addressList, String errorMessage)
    {
        // The progress dialog closes on every result. If the map is not ready yet, the result is
        // dropped and mPendingQuery stays set for later location callbacks to retry.
        dismissDialogs();

        if (mGoogleMap != null)
        {
            mPendingQuery = null;

            // The old pin is removed before the result is checked, so a failed search leaves no
            // pin.
            if (mSearchedAddressMarker != null)
            {
                mSearchedAddressMarker.remove();
                mSearchedAddressMarker = null;
            }

            if (addressList != null && addressList.size() > 0)
            {
                // Only the first address is used, and the camera moves to it at the fixed zoom.
                Address address = addressList.get(0);
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());

                mSearchedAddressMarker = mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_2_36dp)).title(getString(R.string.activity_distributors_my_search)).position(latLng));
                updateCamera(getCameraUpdateForLatLng(latLng));

                if (mSearchedAddressMarker != null)
                {
                    mAdapter.setDataSet(mVenues, mSearchedAddressMarker.getPosition());
                }
                else
                {
                    mAdapter.setDataSet(mVenues, mLastLatLng);
                }
            }
            else
            {
                // The provider's errorMessage is not shown; every failure gets the same dialog.
                showAlertDialog(R.string.dialog_title_attention, R.string.dialog_message_could_not_find_address);
            }
        }
    }

    /**
     * Bound to the search icon by clearSearch; the two listeners take turns on the same ImageView.
     */
    private View.OnClickListener mPerformSearchClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            performSearch();
        }
    };

    /**
     * Bound by the text watcher whenever the field changes.
     */
    private View.OnClickListener mClearSearchClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            clearSearch();
        }
    };

    private void clearSearch()
    {
        // setText fires afterTextChanged, which sets the close icon; the next two lines must run
        // after it to restore the search icon and listener.
        mSearchEditText.setText(null);
        mSearchImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_white_24px));
        mSearchImageView.setOnClickListener(mPerformSearchClickListener);

        if (mGoogleMap != null)
        {
            if (mSearchedAddressMarker != null)
            {
                mSearchedAddressMarker.remove();
                mSearchedAddressMarker = null;
            }

            // The camera returns to the device position only when one is known; otherwise it stays
            // where it is.
            if (mLastLatLng != null)
            {
                updateCamera(getCameraUpdateForLatLng(mLastLatLng));
            }
        }

        // Once the pin has been removed above, the list is reset to the device location, which may
        // still be null.
        if (mSearchedAddressMarker != null)
        {
            mAdapter.setDataSet(mVenues, mSearchedAddressMarker.getPosition());
        }
        else
        {
            mAdapter.setDataSet(mVenues, mLastLatLng);
        }
    }

    @Override
    public void onVenueClick(Venue venue)
    {
        // A tap on a list item opens the same detail screen as a map info-window tap, with the
        // same searched position or null.
        DistributorDetailsActivity.start(this, venue, (mSearchedAddressMarker != null ? mSearchedAddressMarker.getPosition() : null));
    }
}
