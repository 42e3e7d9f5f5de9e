/*
 * Lists the color chart brands, fetched from MediaController by the color chart media tag, in a
 * RecyclerView with dividers and pull-to-refresh. Tapping a brand opens
 * ColorChartBrandColorsActivity for that brand. The loaded list is kept in mMedias and saved with
 * the instance state, so a recreated activity shows it without loading again. Any load failure,
 * including one from a refresh, shows an alert and closes the screen when the alert is dismissed.
 */
package br.com.jalvonex.itallianhairtech.activity.color_chart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.ColorChartBrandsAdapter;
import br.com.jalvonex.itallianhairtech.config.Constants;
import br.com.jalvonex.itallianhairtech.controller.MediaController;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Media;

import java.util.ArrayList;

public class ColorChartBrandsActivity extends BaseActivity implements ColorChartBrandsAdapter.OnAdapterInteractionListener {
    private static final String ARG_COLORS = "br.com.jalvonex.itallianhairtech.activity.color_chart.ColorChartBrandsActivity.ARG_COLORS";
    private Toolbar mToolbar;
    private TextView mEmptyStateTextView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ColorChartBrandsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Last loaded brand list; it stays null until a load succeeds, which also decides whether a
     * restore needs a fresh load.
     */
    private ArrayList<Media> mMedias = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, ColorChartBrandsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_color_chart_brands);
        sendAnalyticData("Cartela de Mechas");
        prepareViews();
        prepareActivityState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key reads as colors but holds the brand list. If no load has finished yet, null is
        // saved, and a restore then loads again.
        outState.putParcelableArrayList(ARG_COLORS, mMedias);
    }

    @Override
    public void onBrandClick(Media brand) {
        ColorChartBrandColorsActivity.start(this, brand);
    }

    private void prepareViews() {
        mToolbar = findViewById(R.id.toolbar);
        mEmptyStateTextView = findViewById(R.id.activity_color_chart_brands_empty_state_text_view);
        mSwipeRefreshLayout = findViewById(R.id.activity_color_chart_brands_swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.activity_color_chart_brands_recycler_view);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setSearchEnabled(true);

        // Pulling to refresh repeats the full load and replaces the adapter's data on success.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                attemptColorsLoad();
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new ColorChartBrandsAdapter(this, this);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mMedias = savedInstanceState.getParcelableArrayList(ARG_COLORS);
        }

        if (mMedias == null) {
            // Posting defers the first load to the layout's message queue, so it runs after
            // onCreate has finished.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    attemptColorsLoad();
                }
            });
        } else {
            // A restored list goes straight to the adapter without a network request.
            mAdapter.setDataSet(mMedias, false);
            checkIfEmpty();
        }
    }

    private void attemptColorsLoad() {
        mSwipeRefreshLayout.setRefreshing(true);

        // The brand list is fetched by the colour chart's media tag.
        MediaController.getInstance().loadMedias(this, Constants.MEDIA_TAG_COLOR_CHART, false, new MediaController.OnLoadMediasListener() {
            @Override
            public void onLoadMedias(ArrayList<Media> medias, boolean success, Exception exception) {
                // The indicator is turned off before the result is inspected, so it stops on
                // failure as well as on success.
                mSwipeRefreshLayout.setRefreshing(false);
                if (success) {
                    // The list is kept so onSaveInstanceState can carry it across recreation.
                    mMedias = medias;
                    mAdapter.setDataSet(medias, true);
                    checkIfEmpty();
                } else if (exception instanceof NoInternetConnectionException) {
                    showAlertDialog(R.string.dialog_title_attention, R.string.error_message_you_must_be_connected_to_proceed,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                } else {
                    showAlertDialog(R.string.dialog_title_error, R.string.dialog_message_could_not_load_color_chart_please_try_again_later,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                }
            }
        });
    }

    private void checkIfEmpty() {
        // Emptiness is judged by the adapter's count rather than by mMedias, so it reflects what
        // is actually displayed.
        if (mAdapter.getItemCount() == 0) {
            mEmptyStateTextView.setVisibility(View.VISIBLE);
        } else {
            mEmptyStateTextView.setVisibility(View.GONE);
        }
    }
}
