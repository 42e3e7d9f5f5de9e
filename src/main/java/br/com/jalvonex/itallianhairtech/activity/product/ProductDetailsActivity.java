/*
 * Shows one product's details screen. A Product arrives in the start intent, or in saved state on
 * recreation, and onCreate picks the first missing piece to load. The brand is loaded first, then
 * the related products, one after the other through CustomController behind a progress dialog, and
 * only then updateViews fills the views. The selected tab lives in mSelectedTab, which decides
 * which of three content containers is visible. Sharing draws the laid-out container into a
 * bitmap, writes it as a JPEG in the cache directory on a background task, and sends it by content
 * URI. Saved state keeps the product, brand, tab and related products, so a recreated screen skips
 * loads it already finished.
 */
package br.com.jalvonex.itallianhairtech.activity.product;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.ImageViewerActivity;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.ProductDetailsAdapter;
import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.exception.EmptyProductException;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Brand;
import br.com.jalvonex.itallianhairtech.model.Product;
import br.com.jalvonex.itallianhairtech.provider.CacheFileProvider;
import br.com.jalvonex.itallianhairtech.utils.file.FileUtils;
import br.com.jalvonex.itallianhairtech.utils.permission.PermissionsHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * It implements the adapter's listener, so tapping a related product in the horizontal list calls
 * showProduct and opens another instance of this screen.
 */
public class ProductDetailsActivity extends BaseActivity implements ProductDetailsAdapter.OnAdapterInteractionListener {

    /**
     * Bundle key for the related products list. It is used only in onSaveInstanceState and
     * prepareActivityState.
     */
    private static final String ARG_COMBINATION_PRODUCTS =
            "br.com.jalvonex.itallianhairtech.activity.product.ProductDetailsActivity.ARG_COMBINATION_PRODUCTS";

    /**
     * Bundle key for the selected tab index. Like the related products key, it is read back only
     * from saved state, never from the intent.
     */
    private static final String ARG_SELECTED_TAB =
            "br.com.jalvonex.itallianhairtech.activity.product.ProductDetailsActivity.ARG_SELECTED_TAB";

    /**
     * The same key serves as the intent extra in getStartIntent and as the saved-state entry, so
     * both paths in prepareActivityState read the product under one name.
     */
    private static final String ARG_PRODUCT = Product.ARG;
    private static final String ARG_BRAND = Brand.ARG;

    /**
     * Tab indices compared in updateTabsSection and in the tabs click listener, and saved across
     * recreation. An index outside these three matches no switch case and leaves the tabs
     * unchanged.
     */
    private static final int TAB_ABOUT = 0;
    private static final int TAB_ACTIVE_PRINCIPLES = 1;
    private static final int TAB_HOW_TO_USE = 2;

    /**
     * The view that getResumeBitmap draws into the shared image, at its own laid-out width and
     * height.
     */
    private View mContainer;
    private ScrollView mScrollView;
    private View mHighlightsView;
    private TextView mNameTextView;
    private ImageView mPictureImageView;
    private TextView mApplicationsTextView;
    private TextView mVolumetryTextView;
    private View mProfessionalUsageView;
    private View mResellerUsageView;
    private ImageView mSpecsImageView;
    private WebView mWebView;
    private TextView mTabAboutTextView;
    private TextView mTabActivePrinciplesTextView;
    private TextView mTabHowToUseTextView;
    private View mContainerAboutView;
    private View mContainerActivePrinciplesView;
    private View mContainerHowToUseView;
    private TextView mContentAboutTextView;
    private TextView mContentActivePrinciplesTextView;
    private TextView mContentHowToUseTextView;
    private TextView mCombinationProductsTextView;
    private RecyclerView mCombinationProductsRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ProductDetailsAdapter mAdapter;
    private Product mProduct;
    private Brand mBrand;
    /**
     * Null means the related products have not been loaded yet, and onCreate and
     * processLoadBrandResponse then start a load. A loaded but empty list is kept as is and only
     * hides the section in updateViews.
     */
    private ArrayList<Product> mCombinationProducts = null;
    /**
     * Restored from saved state, so the same tab stays selected after recreation. On a first
     * launch it is the about tab.
     */
    private int mSelectedTab = TAB_ABOUT;

    private ImageView mToolbarImageView;

    /**
     * The request code passed to PermissionsHelper in shareProduct and matched in
     * onRequestPermissionsResult, which sends the granted case back into shareProduct.
     */
    private static final int REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE = 0;

    private boolean mIsFullScreen = false;

    /**
     * Convenience launcher that builds the intent with getStartIntent and starts it from the given
     * context.
     */
    public static void start(Context context, Product product) {
        Intent intent = getStartIntent(context, product);
        context.startActivity(intent);
    }

    /**
     * The product is the only extra placed here, so a first launch always has no brand and no
     * related products and must load both.
     */
    public static Intent getStartIntent(Context context, Product product) {
        Intent intent = new Intent(context, ProductDetailsActivity.class);
        intent.putExtra(ARG_PRODUCT, product);
        return intent;
    }

    /**
     * State must be prepared before prepareViews, because prepareViews reads mProduct to set up
     * the video, the adapter and the click handlers. The chain then resumes at the first missing
     * piece. A missing brand loads the brand, which goes on to the related products. Missing
     * related products load only those. With both restored, the views are filled at once with no
     * network call. If the product is missing, finish() has already been called but execution
     * still continues here, so the null check keeps the rest from running.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        prepareActivityState(savedInstanceState);
        prepareViews();

        if (mProduct != null) {
            if (mBrand == null) {
                loadBrand();
            } else if (mCombinationProducts == null) {
                loadCombinationProducts();
            } else {
                updateViews();
            }

            // Runs on every creation, including recreation after a configuration change, so each
            // rotation sends the event again.
            sendAnalyticData("Detalhes do Produto", "Detalhes do Produto", mProduct.getName());
        }
    }

    /**
     * Only the first grant result is checked, because shareProduct requests a single permission. A
     * denial does nothing, so the user has to tap share again. Any other request code is passed on
     * to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareProduct();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Null values are stored as they are. prepareActivityState reads them back, and the null brand
     * or list then triggers the matching load in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(ARG_PRODUCT, mProduct);
        outState.putParcelable(ARG_BRAND, mBrand);
        outState.putInt(ARG_SELECTED_TAB, mSelectedTab);
        outState.putParcelableArrayList(ARG_COMBINATION_PRODUCTS, mCombinationProducts);
    }

    /**
     * Starts a new instance on top of this one instead of reusing it, so back returns to the
     * product shown before.
     */
    @Override
    public void showProduct(Product product) {
        ProductDetailsActivity.start(this, product);
    }

    /**
     * Saved state takes precedence. When it exists, the intent is not read at all. A missing
     * product is recorded to Crashlytics and the activity is finished, but the method still
     * returns normally, so callers must check mProduct themselves.
     */
    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mProduct = getIntent().getParcelableExtra(ARG_PRODUCT);

            if (mProduct == null) {
                FirebaseCrashlytics.getInstance().recordException(new EmptyProductException("Could not find product inside intent"));
                finish();
            }
        } else {
            mProduct = savedInstanceState.getParcelable(ARG_PRODUCT);
            mBrand = savedInstanceState.getParcelable(ARG_BRAND);
            mSelectedTab = savedInstanceState.getInt(ARG_SELECTED_TAB, TAB_ABOUT);
            mCombinationProducts = savedInstanceState.getParcelableArrayList(ARG_COMBINATION_PRODUCTS);

            if (mProduct == null) {
                FirebaseCrashlytics.getInstance().recordException(new EmptyProductException("Could not find product inside saved instance state"));
                finish();
            }
        }
    }

    /**
     * Binds every view and sets up the toolbar, tab clicks and web view no matter what state the
     * product is in. Only the product-dependent setup is guarded by the null check. The adapter is
     * created only when a product exists, so updateViews must not run without one.
     */
    private void prepareViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mToolbarImageView = findViewById(R.id.toolbar_image_view);
        mScrollView = findViewById(R.id.activity_product_details_scroll_view);
        mContainer = findViewById(R.id.activity_product_details_constraint_layout);
        mNameTextView = findViewById(R.id.activity_product_details_name_value_text_view);
        mPictureImageView = findViewById(R.id.activity_product_details_picture_value_image_view);
        mHighlightsView = findViewById(R.id.activity_product_details_highlight_relative_layout);
        mApplicationsTextView = findViewById(R.id.activity_product_details_applications_value_text_view);
        mVolumetryTextView = findViewById(R.id.activity_product_details_volumetry_value_text_view);
        mProfessionalUsageView = findViewById(R.id.activity_product_details_usage_professional_linear_layout);
        mResellerUsageView = findViewById(R.id.activity_product_details_usage_reseller_linear_layout);
        View shareView = findViewById(R.id.activity_product_details_share_linear_layout);
        mSpecsImageView = findViewById(R.id.activity_product_details_specs_picture_image_view);
        mWebView = findViewById(R.id.activity_product_details_how_to_use_frame_layout);
        mTabAboutTextView = findViewById(R.id.activity_product_details_about_text_view);
        mTabActivePrinciplesTextView = findViewById(R.id.activity_product_details_active_principles_text_view);
        mTabHowToUseTextView = findViewById(R.id.activity_product_details_how_to_use_text_view);
        mContainerAboutView = findViewById(R.id.activity_product_details_about_container);
        mContainerActivePrinciplesView = findViewById(R.id.activity_product_details_active_principles_container);
        mContainerHowToUseView = findViewById(R.id.activity_product_details_how_to_use_container);
        mContentAboutTextView = findViewById(R.id.activity_product_details_about_content_text_view);
        mContentActivePrinciplesTextView = findViewById(R.id.activity_product_details_active_principles_content_text_view);
        mContentHowToUseTextView = findViewById(R.id.activity_product_details_how_to_use_content_text_view);
        mCombinationProductsTextView = findViewById(R.id.activity_product_details_similar_products_text_view);
        mCombinationProductsRecyclerView = findViewById(R.id.activity_product_details_similar_products_recycler_view);
        View shareVideoView = findViewById(R.id.activity_product_details_share_video_linear_layout);

        // The toolbar has to become the support action bar before the navigation drawer is
        // attached to it.
        setSupportActionBar(toolbar);
        prepareNavigationDrawer(toolbar);

        mTabAboutTextView.setOnClickListener(mTabsOnClickListener);
        mTabActivePrinciplesTextView.setOnClickListener(mTabsOnClickListener);
        mTabHowToUseTextView.setOnClickListener(mTabsOnClickListener);

        // Returning false lets the WebView itself load any link clicked inside the embedded
        // player, instead of handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled so the embedded video player in the iframe can run. The custom
        // chrome client is created with this activity.
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new CustomWebChromeClient(this));

        if (mProduct != null) {
            // The step-by-step value is used as a video id. When it is null or empty, both the
            // share-video button and the web view are hidden.
            if (mProduct.getStepByStepUrl() == null || mProduct.getStepByStepUrl().isEmpty()) {
                shareVideoView.setVisibility(View.GONE);
                // Looks up the same view held in mWebView again by the same id.
                findViewById(R.id.activity_product_details_how_to_use_frame_layout).setVisibility(View.GONE);
            } else {
                shareVideoView.setVisibility(View.VISIBLE);
                shareVideoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareVideo();
                    }
                });

                String url = "<iframe class=\"youtube-player\" " +
                        "style=\"border: 0; width: 100%; height: 96%;" +
                        "padding:0px; margin:0px\" " +
                        "id=\"ytplayer\" type=\"text/html\" " +
                        "src=\"http://www.youtube.com/embed/"+mProduct.getStepByStepUrl()+"?&theme=dark&autohide=2&modestbranding=1&showinfo=0&autoplay=1&f" +
                        "s=0\" frameborder=\"0\" allowfullscreen autobuffer controls onclick=\"this.play()\">\n" +
                        "</iframe>\n";

                // Renders the HTML string directly, with no base URL.
                mWebView.loadData(url, "text/html", "utf-8");
            }

            // Related products scroll horizontally. The adapter gets this activity both as context
            // and as the listener that receives product taps.
            mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mAdapter = new ProductDetailsAdapter(this, this);
            mCombinationProductsRecyclerView.setHasFixedSize(true);
            mCombinationProductsRecyclerView.setLayoutManager(mLayoutManager);
            mCombinationProductsRecyclerView.setAdapter(mAdapter);

            // Tapping the picture opens ImageViewerActivity for the current product.
            mPictureImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProductImage();
                }
            });

            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareProduct();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Requires a non-null mProduct and the adapter created in prepareViews. It runs once the brand
     * and related products are both available. The highlights block stays hidden while fields are
     * filled and is shown again after.
     */
    private void updateViews() {
        mHighlightsView.setVisibility(View.GONE);

        if (mBrand != null) {
            // Each image prefers a local cache file and falls back to a remote URL only if
            // Patterns.WEB_URL accepts it. With neither, the toolbar image keeps whatever the
            // layout set.
            if (mBrand.hasThumbnailCache(this)) {
                Picasso.get()
                        .load(Uri.fromFile(mBrand.getThumbnailCacheFile(this)))
                        .fit()
                        .centerInside()
                        .error(R.drawable.img_logo_2_48dp)
                        .into(mToolbarImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception e) {
                                // Replaces the error placeholder with a different logo once the
                                // load has failed.
                                mToolbarImageView.setImageDrawable(ContextCompat.getDrawable(ProductDetailsActivity.this, R.drawable.img_logo_3_48dp));
                            }
                        });
            } else if (mBrand.getThumbnailUrl() != null &&
                    Patterns.WEB_URL.matcher(mBrand.getThumbnailUrl()).matches()) {
                Picasso.get()
                        .load(mBrand.getThumbnailUrl())
                        .fit()
                        .centerInside()
                        .error(R.drawable.img_logo_2_48dp)
                        .into(mToolbarImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception e) {
                                mToolbarImageView.setImageDrawable(ContextCompat.getDrawable(ProductDetailsActivity.this, R.drawable.img_logo_3_48dp));
                            }
                        });
            }
        }

        mNameTextView.setText(mProduct.getName());

        // Same cache-then-URL order as the brand logo, but with no callback, so a failed load
        // leaves the error placeholder in place.
        if (mProduct.hasPictureCache(this)) {
            Picasso.get()
                    .load(Uri.fromFile(mProduct.getPictureCacheFile(this)))
                    .fit()
                    .centerInside()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(mPictureImageView);
        } else if (Patterns.WEB_URL.matcher(mProduct.getPictureUrl()).matches()) {
            Picasso.get()
                    .load(mProduct.getPictureUrl())
                    .fit()
                    .centerInside()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(mPictureImageView);
        }

        mApplicationsTextView.setText(mProduct.getActivePrinciple());
        mVolumetryTextView.setText(mProduct.getVolumetry());

        // Only these two exact usage strings select a single badge. Any other value, such as a
        // combined or unexpected text, shows both badges.
        if (mProduct.getUsage().equals("Uso Profissional")) {
            mProfessionalUsageView.setVisibility(View.VISIBLE);
            mResellerUsageView.setVisibility(View.GONE);
        } else if (mProduct.getUsage().equals("Uso Revenda")) {
            mProfessionalUsageView.setVisibility(View.GONE);
            mResellerUsageView.setVisibility(View.VISIBLE);
        } else {
            mProfessionalUsageView.setVisibility(View.VISIBLE);
            mResellerUsageView.setVisibility(View.VISIBLE);
        }

        // The specs image is hidden when there is no cache file and the URL is empty or not a
        // valid web URL. Nothing here makes it visible again later.
        if (mProduct.hasSpecsCache(this)){
            Picasso.get()
                    .load(Uri.fromFile(mProduct.getSpecsCacheFile(this)))
                    .fit()
                    .centerInside()
                    .into(mSpecsImageView);
        } else if (!mProduct.getSpecsImageUrl().isEmpty() &&
                Patterns.WEB_URL.matcher(mProduct.getSpecsImageUrl()).matches()) {
            Picasso.get()
                    .load(mProduct.getSpecsImageUrl())
                    .fit()
                    .centerInside()
                    .into(mSpecsImageView);
        } else {
            mSpecsImageView.setVisibility(View.GONE);
        }

        // From API 24 the flag-taking overload is used with compact mode. Older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mContentAboutTextView.setText(Html.fromHtml(mProduct.getAbout(), Html.FROM_HTML_MODE_COMPACT));
            // The active principles container is filled from the step-by-step text, not from
            // getActivePrinciple, which feeds the applications field above.
            mContentActivePrinciplesTextView.setText(Html.fromHtml(mProduct.getStepByStepText(), Html.FROM_HTML_MODE_COMPACT));
            mContentHowToUseTextView.setText(Html.fromHtml(mProduct.getHowToUse(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            mContentAboutTextView.setText(Html.fromHtml(mProduct.getAbout()));
            mContentActivePrinciplesTextView.setText(Html.fromHtml(mProduct.getStepByStepText()));
            mContentHowToUseTextView.setText(Html.fromHtml(mProduct.getHowToUse()));
        }

        mHighlightsView.setVisibility(View.VISIBLE);
        // Applies the current mSelectedTab, which may be a tab restored from saved state rather
        // than the default about tab.
        updateTabsSection();

        // Resets the scroll position to the top after the content changes.
        mScrollView.scrollTo(0, 0);

        // A null or empty list clears the adapter and hides both the heading and the list.
        // Otherwise both are shown and the adapter gets the list.
        if (mCombinationProducts == null || mCombinationProducts.size() == 0) {
            mAdapter.setDataSet(null, false);
            mCombinationProductsTextView.setVisibility(View.GONE);
            mCombinationProductsRecyclerView.setVisibility(View.GONE);
        } else {
            mCombinationProductsTextView.setVisibility(View.VISIBLE);
            mCombinationProductsRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.setDataSet(mCombinationProducts, true);
        }
    }

    /**
     * One listener is shared by all three tab labels and tells them apart by view identity.
     * Tapping the tab that is already selected does nothing, which avoids a needless redraw.
     */
    private View.OnClickListener mTabsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mTabAboutTextView && mSelectedTab != TAB_ABOUT) {
                mSelectedTab = TAB_ABOUT;
                updateTabsSection();
            } else if (view == mTabActivePrinciplesTextView && mSelectedTab != TAB_ACTIVE_PRINCIPLES) {
                mSelectedTab = TAB_ACTIVE_PRINCIPLES;
                updateTabsSection();
            } else if (view == mTabHowToUseTextView && mSelectedTab != TAB_HOW_TO_USE) {
                mSelectedTab = TAB_HOW_TO_USE;
                updateTabsSection();
            }
        }
    };

    /**
     * In each case the selected tab gets white text and a highlight background, and the other two
     * get black text and no background. Exactly one content container is made visible. The first
     * tab uses a top-left rounded highlight to match its corner position.
     */
    private void updateTabsSection() {
        switch (mSelectedTab) {
            case TAB_ABOUT:
                mTabAboutTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
                mTabActivePrinciplesTextView.setTextColor(ContextCompat.getColor(this, R.color.black));
                mTabHowToUseTextView.setTextColor(ContextCompat.getColor(this, R.color.black));

                mTabAboutTextView.setBackground(ContextCompat.getDrawable(this, R.drawable.background_product_details_tabs_selected_top_left_rounded));
                mTabActivePrinciplesTextView.setBackground(null);
                mTabHowToUseTextView.setBackground(null);

                mContainerAboutView.setVisibility(View.VISIBLE);
                mContainerActivePrinciplesView.setVisibility(View.GONE);
                mContainerHowToUseView.setVisibility(View.GONE);
                break;
            case TAB_ACTIVE_PRINCIPLES:
                mTabAboutTextView.setTextColor(ContextCompat.getColor(this, R.color.black));
                mTabActivePrinciplesTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
                mTabHowToUseTextView.setTextColor(ContextCompat.getColor(this, R.color.black));

                mTabAboutTextView.setBackground(null);
                mTabActivePrinciplesTextView.setBackground(ContextCompat.getDrawable(this, R.drawable.background_product_details_tabs_selected));
                mTabHowToUseTextView.setBackground(null);

                mContainerAboutView.setVisibility(View.GONE);
                mContainerActivePrinciplesView.setVisibility(View.VISIBLE);
                mContainerHowToUseView.setVisibility(View.GONE);
                break;
            case TAB_HOW_TO_USE:
                mTabAboutTextView.setTextColor(ContextCompat.getColor(this, R.color.black));
                mTabActivePrinciplesTextView.setTextColor(ContextCompat.getColor(this, R.color.black));
                mTabHowToUseTextView.setTextColor(ContextCompat.getColor(this, R.color.white));

                mTabAboutTextView.setBackground(null);
                mTabActivePrinciplesTextView.setBackground(null);
                mTabHowToUseTextView.setBackground(ContextCompat.getDrawable(this, R.drawable.background_product_details_tabs_selected));

                mContainerAboutView.setVisibility(View.GONE);
                mContainerActivePrinciplesView.setVisibility(View.GONE);
                mContainerHowToUseView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows a blocking progress dialog, then asks the controller for the brand by the product's
     * brand id. The result arrives in processLoadBrandResponse.
     */
    private void loadBrand() {
        showIndeterminateProgressDialog(R.string.dialog_title_wait,
                R.string.dialog_message_loading_product_details_please_wait);

        CustomController.getInstance().loadBrand(this, mProduct.getBrandId(), new CustomController.OnLoadBrandListener() {
            @Override
            public void onLoadBrand(Brand brand, boolean successfullyRetrieved, Exception exception) {
                processLoadBrandResponse(brand, successfullyRetrieved, exception);
            }
        });
    }

    /**
     * There are four outcomes. A brand found continues the chain. A successful request with no
     * brand shows a notice and finishes when it is dismissed. No connection shows an error but
     * keeps the screen open with nothing filled. Any other failure shows an error and finishes
     * when it is dismissed. The dialog is dismissed first in every case.
     */
    private void processLoadBrandResponse(Brand brand, boolean successfullyRetrieved, Exception exception) {
        dismissDialogs();

        if (successfullyRetrieved && brand != null) {
            mBrand = brand;

            // Continues the sequence. Related products are loaded only if they were not already
            // restored from saved state.
            if (mCombinationProducts == null) {
                loadCombinationProducts();
            } else {
                updateViews();
            }
        } else if (successfullyRetrieved) {
            // Successfully retrieved as request, but no brand detected
            showAlertDialog(R.string.dialog_title_attention,
                    R.string.error_message_brand_has_not_info_yet_please_check_again_later,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        } else if (exception instanceof NoInternetConnectionException) {
            showAlertDialog(R.string.dialog_title_error,
                    R.string.error_message_you_must_be_connected_to_proceed);
        } else {
            showAlertDialog(R.string.dialog_title_error,
                    R.string.error_message_could_not_load_product_details_please_try_again_later,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Uses the same progress dialog text as the brand load, so the user sees one continuous wait
     * across both steps.
     */
    private void loadCombinationProducts() {
        showIndeterminateProgressDialog(R.string.dialog_title_wait,
                R.string.dialog_message_loading_product_details_please_wait);

        CustomController.getInstance().loadRelatedProducts(this, mProduct, new CustomController.OnLoadRelatedProductsListener() {
            @Override
            public void onLoadRelatedProducts(ArrayList<Product> products, boolean successfullyRetrieved, Exception exception) {
                processLoadCombinationProducts(products, successfullyRetrieved, exception);
            }
        });
    }

    /**
     * Mirrors processLoadBrandResponse. A non-null list, even an empty one, is stored and fills
     * the views. A successful request with a null list shows the brand notice message and finishes
     * when it is dismissed.
     */
    private void processLoadCombinationProducts(ArrayList<Product> products, boolean successfullyRetrieved, Exception exception) {
        dismissDialogs();

        if (successfullyRetrieved && products != null) {
            mCombinationProducts = products;
            updateViews();
        } else if (successfullyRetrieved) {
            // Successfully retrieved as request, but no products retrieved
            showAlertDialog(R.string.dialog_title_attention,
                    R.string.error_message_brand_has_not_info_yet_please_check_again_later,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        } else if (exception instanceof NoInternetConnectionException) {
            showAlertDialog(R.string.dialog_title_error,
                    R.string.error_message_you_must_be_connected_to_proceed);
        } else {
            showAlertDialog(R.string.dialog_title_error,
                    R.string.error_message_could_not_load_product_details_please_try_again_later,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Sharing writes an image file, so the storage permission is requested first when missing. A
     * grant comes back through onRequestPermissionsResult into this method, which then starts the
     * task.
     */
    private void shareProduct() {
        if (!PermissionsHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionsHelper.getPermission(
                    new int[] {R.string.permission_rationale_text_write_external_storage},
                    this,
                    REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            new SaveResumeBitmapAsyncTask().execute();
        }
    }

    /**
     * Shares plain text containing a watch link built from the same id used for the embedded
     * player.
     */
    private void shareVideo() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v="+mProduct.getStepByStepUrl() );
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, getString(R.string.activity_product_details_text_share)));
    }

    private void showProductImage() {
        ImageViewerActivity.start(this, mProduct);
    }

    /**
     * onPreExecute runs on the main thread and draws the bitmap there. doInBackground writes it to
     * a cache file off the main thread. onPostExecute dismisses the progress dialog and either
     * opens the share chooser or shows an error. A fresh instance is needed for every share,
     * because an AsyncTask can execute only once.
     */
    private class SaveResumeBitmapAsyncTask extends AsyncTask<Void, Void, File> {

        /**
         * Drawn on the main thread in onPreExecute, as views may only be read there; null when
         * drawing failed.
         */
        private Bitmap mResumeBitmap;

        @Override
        protected void onPreExecute() {
            showIndeterminateProgressDialog();

            try {
                mResumeBitmap = getResumeBitmap();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        @Override
        protected File doInBackground(Void... params) {
            if (Debug.isDebuggerConnected()) Debug.waitForDebugger();

            // A bitmap that could not be drawn returns null, which onPostExecute turns into the
            // generation error.
            if (mResumeBitmap == null) return null;

            try {
                // Any failure while making or writing the file is recorded, and null is returned,
                // as for a bitmap that could not be drawn. onPostExecute then shows the generation
                // error instead of a chooser.
                File resumeFile = FileUtils.getFile(ProductDetailsActivity.this, FileUtils.APPLICATION_CACHES_DIR, "jpg");
                // The stream is closed by try-with-resources before the file is returned, so the
                // JPEG is fully written when it is shared. JPEG quality is set to 70 out of 100.
                try (FileOutputStream fos = new FileOutputStream(resumeFile)) {
                    mResumeBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                }

                return resumeFile;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return null;
            }
        }

        /**
         * Runs on the main thread. The file is exposed through CacheFileProvider as a content URI
         * instead of a raw file path, and sent with a generic image type.
         */
        @Override
        protected void onPostExecute(File file) {
            dismissDialogs();

            if (file != null) {
                Uri uri = CacheFileProvider.getUriForFile(
                        ProductDetailsActivity.this,
                        CacheFileProvider.AUTHORITY,
                        file);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(intent, getString(R.string.activity_product_details_text_share)));
            } else {
                showShareImageGenerationError();
            }
        }

        private Bitmap getResumeBitmap() {
            // The bitmap takes the container's current laid-out size at four bytes per pixel, so
            // 1080 x 3000 needs about 12.9 MB. A zero width or height makes createBitmap throw,
            // which onPreExecute catches and turns into the share error.
            Bitmap bitmap = Bitmap.createBitmap(
                    mContainer.getWidth(), mContainer.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            // A new ARGB_8888 bitmap starts fully transparent, and JPEG keeps no alpha, so
            // transparent areas would not come out as the screen shows them. The container's
            // background, or plain white when it has none, is painted first to give an opaque
            // base.
            Drawable background = mContainer.getBackground();
            if (background != null) {
                background.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }

            // Renders the container and all of its children onto the canvas at the container's own
            // size, on top of the base painted above.
            mContainer.draw(canvas);
            return bitmap;
        }
    }

}
