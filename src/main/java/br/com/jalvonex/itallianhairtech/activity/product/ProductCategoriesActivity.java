/*
 * Shows a two-column grid of product categories: the top-level ones when no category is passed, or
 * the children of the category given to start. Tapping a category that has children opens another
 * instance of this screen for it, and tapping a leaf opens ProductsActivity. The list comes
 * asynchronously from MediaController on first creation, when nothing was restored, and on swipe
 * refresh; onProductCategoriesLoad stores it and hands it to the adapter. The current category and
 * the loaded list are saved in the bundle, so recreation shows them again without a request.
 */
package br.com.jalvonex.itallianhairtech.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.ProductCategoriesAdapter;
import br.com.jalvonex.itallianhairtech.config.Constants;
import br.com.jalvonex.itallianhairtech.controller.MediaController;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Media;

import java.util.ArrayList;

public class ProductCategoriesActivity
        extends BaseActivity
        implements ProductCategoriesAdapter.OnAdapterInteractionListener {

    // Private definitions:
    private static final String ARG_PRODUCT_CATEGORIES =
            "br.com.jalvonex.itallianhairtech.activity.brand.BrandsActivity" +
            ".ARG_PRODUCT_CATEGORIES";

    // Private properties:
    // - Activity Views:
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    // - RecyclerView Adapter:
    private ProductCategoriesAdapter mAdapter;
    // - RecyclerView LayoutManager:
    private GridLayoutManager mLayoutManager;
    // - Others:
    private Media mProductCategory = null;
    private ArrayList<Media> mProductCategories = null;

    /**
     * Starts without a category extra, so the screen shows the top-level categories.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ProductCategoriesActivity.class);
        context.startActivity(intent);
    }

    public static void start(Context context, Media mediaCategory) {
        Intent intent = new Intent(context, ProductCategoriesActivity.class);
        intent.putExtra(Media.ARG, mediaCategory);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_categories);

        prepareViews();
        // Must follow prepareViews, because it may start a load that uses the swipe layout and the
        // adapter.
        prepareActivityState(savedInstanceState);
        sendAnalyticData("Categorias de Produtos");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(Media.ARG, mProductCategory);
        outState.putParcelableArrayList(ARG_PRODUCT_CATEGORIES, mProductCategories);
    }

    // - ProductCategoriesAdapter -> OnAdapterInteractionListener:
    @Override
    public void showProductCategory(Media productCategory) {
        // Example: a category with child count 3 opens a new categories screen titled with its
        // name; one with 0 opens its product list.
        if (productCategory.getChildCount() > 0) {
            start(this, productCategory);
        } else {
            ProductsActivity.start(this, productCategory);
        }
    }

    //  Private:
    private void prepareViews() {
        mToolbar = findViewById(R.id.toolbar);
        mSwipeRefreshLayout = findViewById(R.id.activity_product_categories_swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.activity_product_categories_recycler_view);

        setSupportActionBar(mToolbar);
        prepareNavigationDrawer(mToolbar);
        setSearchEnabled(true);

        // Pulling to refresh reloads the same level and replaces the list on success.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                attemptProductCategoriesLoad();
            }
        });

        mLayoutManager = new GridLayoutManager(this, 2);
        mAdapter = new ProductCategoriesAdapter(this, this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mProductCategory = savedInstanceState.getParcelable(Media.ARG);
            mProductCategories = savedInstanceState.getParcelableArrayList(ARG_PRODUCT_CATEGORIES);
        } else if (getIntent().hasExtra(Media.ARG)) {
            mProductCategory = getIntent().getParcelableExtra(Media.ARG);
        }

        if (mProductCategory != null) {
            setTitle(mProductCategory.getTitle());
        }

        // A restored empty list is treated like no list and triggers a fresh load.
        if (mProductCategories == null || mProductCategories.size() == 0) {
            attemptProductCategoriesLoad();
        } else {
            // Restored list: show it in the freshly created adapter
            mAdapter.setDataSet(mProductCategories, true);
        }
    }

    private void attemptProductCategoriesLoad() {
        // The spinner is shown here and hidden in onProductCategoriesLoad on every outcome.
        mSwipeRefreshLayout.setRefreshing(true);

        // With no category, the top level is loaded by its media tag; otherwise the
        // given category's children are loaded.
        if (mProductCategory == null) {
            MediaController.getInstance().loadMedias(this, Constants.MEDIA_TAG_PRODUCT_CATEGORIES,
                    false, new MediaController.OnLoadMediasListener() {
                        @Override
                        public void onLoadMedias(ArrayList<Media> mediaList, boolean success,
                                                 Exception e) {
                            onProductCategoriesLoad(mediaList, success, e);
                        }
                    }
            );
        } else {
            MediaController.getInstance().loadMedias(this, mProductCategory,
                    false, new MediaController.OnLoadMediasListener() {
                        @Override
                        public void onLoadMedias(ArrayList<Media> mediaList, boolean success,
                                                 Exception e) {
                            onProductCategoriesLoad(mediaList, success, e);
                        }
                    }
            );
        }
    }

    /**
     * On failure the previous list and the adapter's contents are kept; only an error dialog is
     * shown.
     */
    private void onProductCategoriesLoad(ArrayList<Media> productCategories, boolean success, 
                                         Exception e) {
        mSwipeRefreshLayout.setRefreshing(false);

        if (success && productCategories != null) {
            mProductCategories = productCategories;
            mAdapter.setDataSet(productCategories, true);
        } else {
            if (e instanceof NoInternetConnectionException) {
                showAlertDialog(R.string.dialog_title_error,
                        R.string.error_message_you_must_be_connected_to_proceed);
            } else {
                showAlertDialog(R.string.dialog_title_error,
                        R.string.error_message_could_not_load_banner_medias_please_try_again_later);
            }
        }
    }

}
