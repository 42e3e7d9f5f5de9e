/*
 * Shows a brand's picture, name, description and its products grouped into horizontal rows by
 * category. It starts from a Media item and, unless the full Brand and its products arrive with
 * the intent or saved state, fetches the Brand and then its products through CustomController in
 * that order, each response handler deciding whether to continue, warn or close the screen.
 * Fetched data is kept in fields and saved in the instance state, so recreation rebuilds the
 * screen without new requests. updateViews does nothing until mBrand is known and redraws the
 * category rows on every call.
 */
package br.com.jalvonex.itallianhairtech.activity.brand;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductDetailsActivity;
import br.com.jalvonex.itallianhairtech.adapter.CategoryProductsAdapter;
import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Brand;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.model.Product;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BrandDetailsActivity extends BaseActivity implements CategoryProductsAdapter.OnAdapterInteractionListener {

    /**
     * Required input from start; it supplies the id used for the fetch, the title shown as the
     * name and the toolbar thumbnail.
     */
    private Media mBrandMedia;
    /**
     * Null until loaded or restored; a null value here triggers the brand fetch in
     * prepareActivityState.
     */
    private Brand mBrand = null;
    /**
     * Null means products still need fetching; an empty list counts as loaded and simply produces
     * no category rows.
     */
    private ArrayList<Product> mBrandProducts = null;

    private ImageView mToolbarImageView;
    private TextView mNameTextView;
    private TextView mDescriptionTextView;
    private LinearLayout mProductsByCategoryLinearLayout;

    public static void start(Context context, Media brand) {
        Intent starter = new Intent(context, BrandDetailsActivity.class);
        starter.putExtra(Media.ARG, brand);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_details);

        // State is restored first because prepareViews reads mBrandMedia for the toolbar image;
        // updateViews then draws whatever was restored, and runs again when the products response
        // arrives.
        prepareActivityState(savedInstanceState);
        prepareViews();
        updateViews();

        // true marks the call from onCreate; a restored brand adds its title, otherwise only the
        // screen name is sent.
        triggerAnalytics(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the brand and products lets prepareActivityState skip both requests after
        // recreation.
        outState.putParcelable(Media.ARG, mBrandMedia);
        outState.putParcelable(Brand.ARG, mBrand);
        outState.putParcelableArrayList(Product.ARG, mBrandProducts);
    }

    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mBrandMedia = getIntent().getParcelableExtra(Media.ARG);

            // The Brand and product extras are optional; start itself only puts the Media.
            if (getIntent().hasExtra(Brand.ARG)) {
                mBrand = getIntent().getParcelableExtra(Brand.ARG);
            }

            if (getIntent().hasExtra(Product.ARG)) {
                mBrandProducts = getIntent().getParcelableArrayListExtra(Product.ARG);
            }
        } else {
            mBrandMedia = savedInstanceState.getParcelable(Media.ARG);
            mBrand = savedInstanceState.getParcelable(Brand.ARG);
            mBrandProducts = savedInstanceState.getParcelableArrayList(Product.ARG);
        }

        if (mBrandMedia == null)
            throw new RuntimeException("Brand cannot be null");

        // Two-step load: with no brand, performFirstRun fetches it and then its products; with a
        // brand but no products only the second request runs; with both, nothing is fetched.
        if (mBrand == null) {
            performFirstRun();
        } else if (mBrandProducts == null) {
            loadBrandProducts();
        }
    }

    private void prepareViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mToolbarImageView = findViewById(R.id.toolbar_image_view);
        mNameTextView = findViewById(R.id.activity_brand_details_name_text_view);
        mDescriptionTextView = findViewById(R.id.activity_brand_details_description_text_view);
        mProductsByCategoryLinearLayout = findViewById(R.id.activity_brand_details_products_by_category_linear_layout);

        setSupportActionBar(toolbar);
        prepareNavigationDrawer(toolbar);
        setSearchEnabled(true);

        // Load toolbar image
        if (mBrandMedia.hasThumbnailCache(this)) {
            // A locally cached thumbnail file is preferred over the network; the URL is used only
            // when it passes Patterns.WEB_URL, and if neither applies the toolbar keeps the
            // layout's own image.
            Picasso.get()
                    .load(Uri.fromFile(mBrandMedia.getThumbnailCacheFile(BrandDetailsActivity.this)))
                    .fit()
                    .centerInside()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(mToolbarImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            // On failure the callback sets a second logo in place of the error
                            // placeholder given to Picasso.
                            mToolbarImageView.setImageDrawable(ContextCompat.getDrawable(BrandDetailsActivity.this, R.drawable.img_logo_3_48dp));
                        }
                    });
        } else if ((mBrandMedia.getThumbnailUrl() != null) && (Patterns.WEB_URL.matcher(mBrandMedia.getThumbnailUrl()).matches())) {
            Picasso.get()
                    .load(mBrandMedia.getThumbnailUrl())
                    .fit()
                    .centerInside()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(mToolbarImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            mToolbarImageView.setImageDrawable(ContextCompat.getDrawable(BrandDetailsActivity.this, R.drawable.img_logo_3_48dp));
                        }
                    });
        }
    }

    private void updateViews() {
        if (mBrand != null) {
            mNameTextView.setText(mBrandMedia.getTitle());

            // FROM_HTML_MODE_COMPACT is used only above API level N; releases up to N use the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                mDescriptionTextView.setText(Html.fromHtml(mBrand.getDescription(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                mDescriptionTextView.setText(Html.fromHtml(mBrand.getDescription()));
            }

            // Rows are cleared first so a repeated call does not duplicate categories.
            mProductsByCategoryLinearLayout.removeAllViews();

            if (mBrandProducts != null) {
                sortProductsByCategory();

                ArrayList<Product> products = null;
                String categoryName = null;

                // Groups runs of consecutive products with the same category name: sorted
                // categories A, A, B build a list of two for A, then on reaching B the A row is
                // added and a new list starts; the last group B is added after the loop. A
                // category whose products are not contiguous after sorting produces more than one
                // row.
                for (Product product : mBrandProducts) {
                    if (categoryName == null) {
                        categoryName = product.getCategoryName();
                        products = new ArrayList<>();
                        products.add(product);
                    } else if (!categoryName.equals(product.getCategoryName())) {
                        addCategoryRow(categoryName, products);

                        categoryName = product.getCategoryName();
                        products = new ArrayList<>();
                        products.add(product);
                    } else {
                        products.add(product);
                    }
                }

                // The final group is never closed inside the loop, so it is added here; the check
                // skips it when the product list was empty.
                if (products != null && products.size() > 0) {
                    addCategoryRow(categoryName, products);
                }
            }
        }
    }

    private void sortProductsByCategory() {
        if (mBrandProducts != null) {
            // Sorting is by category display order only; Collections.sort is stable, so products
            // with equal order keep their fetched order.
            Collections.sort(mBrandProducts, new Comparator<Product>() {
                @Override
                public int compare(Product p1, Product p2) {
                    return Integer.compare(p1.getCategoryDisplayOrder(), p2.getCategoryDisplayOrder());
                }
            });
        }
    }

    private void addCategoryRow(String categoryName, ArrayList<Product> products) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with the container as parent but not attached, so the row gets its layout
        // params and is added explicitly at the end.
        View layout = inflater.inflate(R.layout.item_category_products_1, mProductsByCategoryLinearLayout, false);

        TextView categoryTextView = layout.findViewById(R.id.text_1);
        RecyclerView recyclerView = layout.findViewById(R.id.recycler_1);

        categoryTextView.setText(categoryName);

        // Each category gets its own horizontally scrolling list whose clicks come back to
        // onProductClick.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        CategoryProductsAdapter adapter = new CategoryProductsAdapter(this, products, this);

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        mProductsByCategoryLinearLayout.addView(layout);
    }

    private void performFirstRun() {
        // The wait dialog opened here stays up across both requests and is dismissed only when the
        // products load successfully.
        showIndeterminateProgressDialog(R.string.dialog_title_wait,
                R.string.dialog_message_loading_brand_please_wait);
        CustomController.getInstance().loadBrand(this, mBrandMedia.getId(), new CustomController.OnLoadBrandListener() {
            @Override
            public void onLoadBrand(Brand brand, boolean status, Exception ex) {
                processOnLoadBrandResponse(brand, status, ex);
            }
        });
    }

    private void processOnLoadBrandResponse(Brand brand, boolean status, Exception ex) {
        // Status true with a null brand means the request worked but the brand has no data, so the
        // screen closes after the alert; a connectivity failure shows an alert without closing;
        // any other failure closes after the alert.
        if (status && brand != null) {
            mBrand = brand;
            // false marks the post-fetch call, which sends the brand's title now that it is known.
            triggerAnalytics(false);
            loadBrandProducts();
        } else if (status) {
            showAlertDialog(R.string.dialog_title_attention,
                    R.string.error_message_brand_has_not_info_yet_please_check_again_later,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        } else if (ex instanceof NoInternetConnectionException) {
            showAlertDialog(R.string.dialog_title_error,
                    R.string.error_message_you_must_be_connected_to_proceed);
        } else {
            showAlertDialog(R.string.dialog_title_error,
                    R.string.error_message_could_not_load_brand_please_try_again_later,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        }
    }

    private void loadBrandProducts() {
        // Products are requested for the loaded Brand, so this must run only after mBrand is set.
        if (mBrand == null)
            throw new RuntimeException("Brand cannot be null");

        CustomController.getInstance().loadBrandProducts(this, mBrand, new CustomController.OnLoadBrandProductsListener() {
            @Override
            public void onLoadBrandProducts(ArrayList<Product> products, boolean status, Exception ex) {
                processOnLoadBrandProductsResponse(products, status, ex);
            }
        });
    }

    private void processOnLoadBrandProductsResponse(ArrayList<Product> products, boolean status, Exception ex) {
        // A null product list is handled as a failure even when status is true.
        if (status && products != null) {
            mBrandProducts = products;
            updateViews();
            dismissDialogs();
        } else if (ex instanceof NoInternetConnectionException) {
            showAlertDialog(R.string.dialog_title_error,
                    R.string.error_message_you_must_be_connected_to_proceed);
        } else {
            showAlertDialog(R.string.dialog_title_error,
                    R.string.error_message_could_not_load_brand_please_try_again_later,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        }
    }

    /**
     * initial is true only from onCreate, where the brand title is added if the brand was already
     * restored; after a fetch the title is sent only when present.
     */
    private void triggerAnalytics(boolean initial) {
        if (initial && mBrand != null) {
            sendAnalyticData("Detalhes da Marca", "Detalhes da Marca", mBrand.getTitle());
        } else if (initial) {
            sendAnalyticData("Detalhes da Marca");
        } else if (mBrand != null && mBrand.getTitle() != null) {
            sendAnalyticData("Detalhes da Marca", mBrand.getTitle());
        }
    }

    @Override
    public void onProductClick(Product product) {
        ProductDetailsActivity.start(this, product);
    }
}
