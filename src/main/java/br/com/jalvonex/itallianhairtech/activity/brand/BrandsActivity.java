/*
 * Lists brands, optionally the children of a parent brand, with pull-to-refresh. The parent comes
 * from the saved state or the launching intent and titles the screen; the list is restored from
 * saved state or fetched through CustomController with that parent. Tapping a brand fetches its
 * children: if it has any, another instance of this screen opens for it, otherwise the brand's
 * details screen opens.
 */
package br.com.jalvonex.itallianhairtech.activity.brand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.BrandsAdapter;
import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Brand;
import br.com.jalvonex.itallianhairtech.model.Media;

import java.util.ArrayList;

public class BrandsActivity extends BaseActivity implements BrandsAdapter.OnAdapterInteractionListener {
    private static final String ARG_BRANDS =
            "br.com.jalvonex.itallianhairtech.activity.brand.BrandsActivity.ARG_BRANDS";

    /**
     * Parent brand whose children are listed; null when started without one, and passed as is to
     * loadBrands.
     */
    private Brand mBrand = null;
    private ArrayList<Brand> mBrands = null;

    private Toolbar mToolbar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private BrandsAdapter mAdapter;

    public static void start(Context context, boolean showCache) {
        Intent starter = new Intent(context, BrandsActivity.class);
        // If an instance of this activity is already in the task, the activities above it are
        // cleared.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    public static void start(Context context, boolean showCache, Media brand) {
        Intent starter = new Intent(context, BrandsActivity.class);
        starter.putExtra(Media.ARG, brand);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brands);
        sendAnalyticData("Marcas");
        
        prepareViews();
        prepareActivityState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The parent is saved under the same key the intent uses, so prepareActivityState reads
        // both the same way.
        outState.putParcelable(Media.ARG, mBrand);
        outState.putParcelableArrayList(ARG_BRANDS, mBrands);
    }

    @Override
    public void showBrand(Brand brand) {
        // The progress dialog covers the child-brand lookup and is dismissed before either screen
        // opens.
        showIndeterminateProgressDialog();

        CustomController.getInstance().loadBrands(this, brand, new CustomController.OnLoadBrandsListener() {
            @Override
            public void onLoadBrands(ArrayList<Brand> brands, boolean status, Exception ex) {
                dismissDialogs();
                // Only the returned list is checked: a non-empty list drills down, while an empty
                // list or a failed load opens the details screen.
                if (brands != null && brands.size() > 0) {
                    BrandsActivity.start(BrandsActivity.this, false, brand);
                } else {
                    BrandDetailsActivity.start(BrandsActivity.this, brand);
                }
            }
        });
    }

    private void prepareViews() {
        mToolbar = findViewById(R.id.toolbar);
        mSwipeRefreshLayout = findViewById(R.id.activity_brands_swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.activity_brands_recycler_view);

        setSupportActionBar(mToolbar);
        prepareNavigationDrawer(mToolbar);
        setSearchEnabled(true);

        // Pull-to-refresh reloads the list for the same parent.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                attemptBrandsLoad();
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new BrandsAdapter(this, this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mBrand = savedInstanceState.getParcelable(Media.ARG);
            mBrands = savedInstanceState.getParcelableArrayList(ARG_BRANDS);
        } else if (getIntent().hasExtra(Media.ARG)) {
            mBrand = getIntent().getParcelableExtra(Media.ARG);
        }

        if (mBrand != null) {
            setTitle(mBrand.getText());
        }

        // A missing or empty restored list triggers a fetch; otherwise the saved list is shown
        // without a request.
        if (mBrands == null || mBrands.size() == 0) {
            attemptBrandsLoad();
        } else {
            mAdapter.setDataSet(mBrands, false);
        }
    }

    private void attemptBrandsLoad() {
        // The spinner set here is cleared first thing in onBrandsLoad, whether the load succeeded
        // or not.
        mSwipeRefreshLayout.setRefreshing(true);
        CustomController.getInstance().loadBrands(this, mBrand, new CustomController.OnLoadBrandsListener() {
            @Override
            public void onLoadBrands(ArrayList<Brand> brands, boolean status, Exception ex) {
                onBrandsLoad(brands, status, ex);
            }
        });
    }

    private void onBrandsLoad(ArrayList<Brand> brands, boolean status, Exception ex) {
        mSwipeRefreshLayout.setRefreshing(false);

        // Failures leave the current list in place and only show an alert, with a separate message
        // when there is no connection.
        if (status && brands != null) {
            mBrands = brands;
            mAdapter.setDataSet(mBrands, true);
        } else if (ex instanceof NoInternetConnectionException) {
            showAlertDialog(R.string.dialog_title_error,
                    R.string.error_message_you_must_be_connected_to_proceed);
        } else {
            showAlertDialog(R.string.dialog_title_error,
                    R.string.error_message_could_not_load_banner_medias_please_try_again_later);
        }
    }
}
