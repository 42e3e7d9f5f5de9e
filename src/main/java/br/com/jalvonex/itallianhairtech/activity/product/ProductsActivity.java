/*
 * Lists the products of a category passed as a Media extra, loading them through CustomController
 * and showing an empty-list message when the category has none. The category and the loaded
 * products are saved in the bundle. A restored list is shown directly; otherwise the first load is
 * posted from prepareActivityState. Swipe refresh reloads the whole list. A connection failure
 * only shows a dialog, while any other failure closes the screen once its dialog is dismissed.
 */
package br.com.jalvonex.itallianhairtech.activity.product;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.ProductsAdapter;
import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.model.Product;

import java.util.ArrayList;

public class ProductsActivity
        extends BaseActivity
        implements ProductsAdapter.OnAdapterInteractionListener {

    // - Private properties:
    // - - Activity Views:
    private TextView mEmptyListTextView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    // - - Adapters:
    private ProductsAdapter mAdapter;
    // - - Layout Managers:
    private LinearLayoutManager mLayoutManager;
    // - - Others:
    private Media mCategory;

    private boolean mLoading = false;
    /**
     * Null means not loaded yet. An empty list is a loaded category without products and makes
     * mEmptyListTextView visible.
     */
    private ArrayList<Product> mProducts = null;

    public static void start(Context context, Media category) {
        Intent intent = new Intent(context, ProductsActivity.class);
        intent.putExtra(Media.ARG, category);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_products);

        prepareViews();
        prepareActivityState(savedInstanceState);
        // mCategory is set in prepareActivityState, so this call must come after it.
        sendAnalyticData("Categoria de Produtos", "Categoria de Produtos",
                mCategory.getTitle());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(Media.ARG, mCategory);
        outState.putParcelableArrayList(Product.ARG, mProducts);
    }

    // - ProductsAdapter -> OnAdapterInteractionListener:
    @Override
    public void onProductClick(Product product) {
        ProductDetailsActivity.start(this, product);
    }

    // Private Methods:
    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // start always puts the category, and the title and the load both dereference it.
            mCategory = getIntent().getParcelableExtra(Media.ARG);
        } else {
            mCategory = savedInstanceState.getParcelable(Media.ARG);
            mProducts = savedInstanceState.getParcelableArrayList(Product.ARG);
        }

        setTitle(mCategory.getTitle());

        // Only null triggers a load. A restored empty list is shown as empty without a new
        // request, unlike in ProductCategoriesActivity.
        if (mProducts == null) {
            // Posted to the view's queue, so the load and its spinner start after onCreate has
            // finished.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    loadProducts();
                }
            });
        } else {
            updateViews();
        }
    }

    private void prepareViews() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        mEmptyListTextView = findViewById(R.id.activity_products_empty_list_text_view);
        mSwipeRefreshLayout = findViewById(R.id.activity_products_swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.activity_products_recycler_view);

        setSupportActionBar(toolBar);
        prepareNavigationDrawer(toolBar);
        setSearchEnabled(true);

        mLayoutManager = new LinearLayoutManager(this);
        // mProducts is still null on every path here; updateViews fills the adapter later through
        // setDataSet.
        mAdapter = new ProductsAdapter(this, mProducts, this);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProducts();
            }
        });

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void updateViews() {
        if (mProducts != null) {
            mAdapter.setDataSet(mProducts, true);

            if (mProducts.size() == 0) {
                mEmptyListTextView.setVisibility(View.VISIBLE);
            } else {
                mEmptyListTextView.setVisibility(View.GONE);
            }
        }
    }

    private void loadProducts() {
        if (!mLoading) {
            mSwipeRefreshLayout.setRefreshing(true);

            // The result arrives through the listener and is handled by
            // processLoadProductsResponse.
            CustomController.getInstance().loadCategoryProducts(this, mCategory,
                    new CustomController.OnLoadCategoryProductsListener() {
                        @Override
                        public void onLoadCategoryProducts(ArrayList<Product> productsList,
                                                           boolean success, Exception e) {
                            processLoadProductsResponse(productsList, success, e);
                        }
                    });
        }
    }

    private void processLoadProductsResponse(ArrayList<Product> productsList,
                                             boolean success, Exception e) {
        if (success && productsList != null) {
            // Each successful load replaces the whole list rather than appending to it.
            mProducts = productsList;
            updateViews();

            mSwipeRefreshLayout.setRefreshing(false);
            mLoading = false;
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            // After a connection error the screen stays open so the user can pull to refresh;
            // other errors call finish when the dialog is dismissed.
            if (e instanceof NoInternetConnectionException) {
                showAlertDialog(R.string.dialog_title_error,
                        R.string.error_message_you_must_be_connected_to_proceed);
            } else {
                showAlertDialog(R.string.dialog_title_error,
                        R.string.error_message_could_not_load_category_products_please_try_again_later,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        }
                );
            }
        }
    }

}
