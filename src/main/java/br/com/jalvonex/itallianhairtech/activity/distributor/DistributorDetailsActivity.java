/*
 * start puts the Venue into the intent, along with the starting position when one is known, and
 * onCreate reads both back. It fills each line through setText and computes a straight-line
 * distance in kilometres only when both ends have coordinates. Lines with nothing to show are
 * hidden, so the screen shrinks to the data the venue holds.
 */
package br.com.jalvonex.itallianhairtech.activity.distributor;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.model.Venue;

import com.google.android.gms.maps.model.LatLng;

/**
 * A distributor's details: name, address, phones, e-mail and social users that it holds, and its
 * distance from the position it was given.
 */
public class DistributorDetailsActivity extends BaseActivity {

    /**
     * Holds the position as a two-element array; onCreate reads index 0 as latitude and index 1 as
     * longitude.
     */
    private static final String ARG_LAT_LNG = "br.com.jalvonex.itallianhairtech.activity.distributor.DistributorDetailsActivity.ARG_LAT_LNG";

    public static void start(Context context, Venue venue, LatLng latLng) {
        Intent starter = new Intent(context, DistributorDetailsActivity.class);
        starter.putExtra(Venue.ARG, venue);
        // A null position leaves the extra out, and the distance line is later hidden.
        if (latLng != null)
            starter.putExtra(ARG_LAT_LNG, new double[]{latLng.latitude, latLng.longitude});
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The layout must supply R.id.toolbar; the up arrow shown here is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The venue extra is required; without it, venue is null and getName fails.
        Venue venue = getIntent().getParcelableExtra(Venue.ARG);
        setTitle(venue.getName());
        sendAnalyticData("Detalhes do Distribuidor", venue.getName());

        setText(R.id.activity_distributor_details_name_text_view, venue.getName());
        setText(R.id.activity_distributor_details_address_text_view, venue.getLocation());
        setText(R.id.activity_distributor_details_phone1_text_view, venue.getPhone1());
        setText(R.id.activity_distributor_details_phone2_text_view, venue.getPhone2());
        setText(R.id.activity_distributor_details_email_text_view, venue.getEmail());
        setText(R.id.activity_distributor_details_whatsapp_text_view, venue.getWhatsappUser());
        setText(R.id.activity_distributor_details_facebook_text_view, venue.getFacebookUser());
        setText(R.id.activity_distributor_details_instagram_text_view, venue.getInstagramUser());

        double[] from = getIntent().getDoubleArrayExtra(ARG_LAT_LNG);
        String distance = null;
        // The venue's coordinates are boxed, so a venue without them skips the distance, distance
        // stays null, and setText hides the line.
        if (from != null && venue.getLatitude() != null && venue.getLongitude() != null) {
            float[] results = new float[1];
            // distanceBetween writes metres into results[0]; dividing by 1000 gives kilometres, so
            // 2350 m becomes 2.35 for the format string.
            Location.distanceBetween(from[0], from[1], venue.getLatitude(), venue.getLongitude(), results);
            distance = getString(R.string.activity_distributor_details_text_distance, results[0] / 1000);
        }
        setText(R.id.activity_distributor_details_distance_text_view, distance);
    }

    /**
     * A value the venue does not hold hides its line.
     */
    private void setText(int textViewId, String text) {
        TextView textView = findViewById(textViewId);
        // Whitespace-only text counts as blank, so "  " hides the line just as null does; the text
        // is still set either way.
        boolean blank = text == null || text.trim().isEmpty();
        textView.setVisibility(blank ? View.GONE : View.VISIBLE);
        textView.setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes, returning to whichever screen started this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
