/*
 * Gives every screen shared helpers that subclasses call. Dialogs are recorded in mDialogs so
 * dismissDialogs can close them together, and analytics go out as a Firebase screen_view event.
 * Search stays off until setSearchEnabled(true); the menu then holds a search action, and a
 * submitted query runs through CustomController. The matches fill a popup list below the toolbar,
 * which is built on the first result and reused after. Screens with a drawer call
 * prepareNavigationDrawer after setting their layout, and start loading in
 * onNavigationDrawerUpdated.
 */
package br.com.jalvonex.itallianhairtech.activity.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.WebViewActivity;
import br.com.jalvonex.itallianhairtech.activity.brand.BrandsActivity;
import br.com.jalvonex.itallianhairtech.activity.color_chart.ColorChartBrandsActivity;
import br.com.jalvonex.itallianhairtech.activity.course.CoursesActivity;
import br.com.jalvonex.itallianhairtech.activity.distributor.DistributorsActivity;
import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.activity.news.NewsActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductCategoriesActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.video.VideoMediasActivity;
import br.com.jalvonex.itallianhairtech.adapter.SearchAdapter;
import br.com.jalvonex.itallianhairtech.application.ItallianHairtechApplication;
import br.com.jalvonex.itallianhairtech.config.Constants;
import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.model.Product;
import br.com.jalvonex.itallianhairtech.provider.CacheFileProvider;
import br.com.jalvonex.itallianhairtech.utils.file.FileUtils;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Base of every screen: its dialogs, analytics, the navigation drawer, the search action and
 * sharing a view as an image.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Every dialog shown through these helpers, in the order shown; a dialog the user closes stays
     * here until dismissDialogs clears the list.
     */
    private final ArrayList<DialogInterface> mDialogs = new ArrayList<>();
    /**
     * Read by onCreateOptionsMenu; while false, the search action is not put in the menu.
     */
    private boolean mSearchEnabled = false;
    /**
     * Feeds the popup list; each search replaces its data instead of creating a new adapter.
     */
    private SearchAdapter mSearchAdapter;
    /**
     * Created together with the adapter on the first search result and kept for the life of the
     * screen; it is null until then, which the collapse listener checks.
     */
    private PopupWindow mSearchPopupWindow;

    // region DIALOGS

    public void showIndeterminateProgressDialog() {
        // Uses the generic wait title and the loading message.
        showIndeterminateProgressDialog(R.string.dialog_title_wait, R.string.dialog_message_loading_please_wait);
    }

    public void showIndeterminateProgressDialog(@StringRes int titleResId, @StringRes int messageResId) {
        // Not cancelable, so back presses and outside taps leave it open; among these helpers,
        // only dismissDialogs closes it.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(titleResId);
        dialog.setMessage(getString(messageResId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        mDialogs.add(dialog);
    }

    public void showAlertDialog(int titleResId, @StringRes int messageResId) {
        // A null dismiss listener means nothing extra runs when the dialog closes.
        showAlertDialog(titleResId, messageResId, null);
    }

    public void showAlertDialog(int titleResId, @StringRes int messageResId, @Nullable DialogInterface.OnDismissListener onDismissListener) {
        // The OK button has no click listener, so tapping it only closes the dialog, which then
        // calls onDismissListener when one was given.
        show(new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(onDismissListener));
    }

    public void showAlertDialog(int titleResId, @StringRes int messageResId,
                                @StringRes int negativeButtonResId, DialogInterface.OnClickListener negativeListener,
                                @StringRes int positiveButtonResId, DialogInterface.OnClickListener positiveListener) {
        // The dialog closes after a tap on either button, once that button's listener has run.
        show(new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setNegativeButton(negativeButtonResId, negativeListener)
                .setPositiveButton(positiveButtonResId, positiveListener));
    }

    public void showAlertDialog(int titleResId, @NonNull ArrayList<String> items, @NonNull DialogInterface.OnClickListener listener,
                                @Nullable DialogInterface.OnDismissListener onDismissListener) {
        // Items are shown in list order; the listener gets the tapped position as its which
        // argument, so items.get(which) is the chosen text.
        show(new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setItems(items.toArray(new String[0]), listener)
                .setOnDismissListener(onDismissListener));
    }

    private void show(AlertDialog.Builder builder) {
        // builder.show() both creates and displays the dialog; keeping the returned dialog is what
        // lets dismissDialogs reach it later.
        mDialogs.add(builder.show());
    }

    /**
     * Closes every dialog this screen showed.
     */
    public void dismissDialogs() {
        // Walks a copy, so a dismiss listener that shows another dialog through these helpers adds
        // to mDialogs, not to the list being iterated.
        for (DialogInterface dialog : new ArrayList<>(mDialogs)) {
            dialog.dismiss();
        }
        mDialogs.clear();
    }

    /**
     * Both error helpers use the one-button alert, so the message just closes on OK.
     */
    public void showShareImageGenerationError() {
        showAlertDialog(R.string.dialog_title_error, R.string.error_message_could_not_generate_share_image);
    }

    public void showShareWriteExternalStorageError() {
        showAlertDialog(R.string.dialog_title_error, R.string.error_message_write_external_storage_permission_denied);
    }

    // endregion DIALOGS

    // region ANALYTICS

    public void sendAnalyticData(String screen) {
        // Neither category nor label is sent.
        sendAnalyticData(screen, null, null);
    }

    public void sendAnalyticData(String screen, String label) {
        // The second argument is the label; category stays absent.
        sendAnalyticData(screen, null, label);
    }

    public void sendAnalyticData(String screen, String category, String label) {
        Bundle bundle = new Bundle();
        // A null category or label is left out of the bundle rather than stored as null, so
        // ("Home", null, "x") logs only screen_name and label. The cast below needs the app's
        // Application class to be ItallianHairtechApplication.
        bundle.putString("screen_name", screen);
        if (category != null)
            bundle.putString("category", category);
        if (label != null)
            bundle.putString("label", label);
        ((ItallianHairtechApplication) getApplication()).getFirebaseAnalytics().logEvent("screen_view", bundle);
    }

    // endregion ANALYTICS

    // region NAVIGATION

    /**
     * Opens the drawer of the layout from the toolbar, then tells the screen it is ready.
     */
    public void prepareNavigationDrawer(Toolbar toolbar) {
        // The layout must hold drawer_layout and nav_view; if either is missing, findViewById
        // returns null and the calls below fail.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle ties the toolbar's navigation button to the drawer and, once added as a
        // drawer listener, follows its slide.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState draws the button to match whether the drawer is open or closed right now.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer closes before the next screen starts, whether or not the id is known.
                drawer.closeDrawer(GravityCompat.START);
                // NavigationView shows the item as selected only when true comes back, which
                // happens for the ids openSection handles.
                return openSection(item.getItemId());
            }
        });
        // Posted, so the screen has read its state by the time it starts loading.
        drawer.post(new Runnable() {
            @Override
            public void run() {
                onNavigationDrawerUpdated();
            }
        });
    }

    /**
     * Maps a drawer item id to the screen it starts; nothing here finishes the current screen, so
     * it stays below the new one. Returns false only when no branch matches.
     */
    private boolean openSection(int itemId) {
        if (itemId == R.id.nav_home) {
            MainActivity.start(this);
        } else if (itemId == R.id.nav_brands) {
            BrandsActivity.start(this, true);
        } else if (itemId == R.id.nav_products) {
            ProductCategoriesActivity.start(this);
        } else if (itemId == R.id.nav_color_chart) {
            ColorChartBrandsActivity.start(this);
        } else if (itemId == R.id.nav_courses) {
            CoursesActivity.start(this);
        } else if (itemId == R.id.nav_distributors) {
            DistributorsActivity.start(this);
        } else if (itemId == R.id.nav_news) {
            NewsActivity.start(this);
        } else if (itemId == R.id.nav_videos) {
            VideoMediasActivity.start(this);
        } else if (itemId == R.id.nav_sales_tips) {
            // The four web sections share WebViewActivity and differ only in the title and address
            // taken from Constants.
            WebViewActivity.start(this, Constants.getSalesTipsTitle(this), Constants.URL_SALES_TIPS);
        } else if (itemId == R.id.nav_selling_campaign) {
            WebViewActivity.start(this, Constants.getSellingCampaignTitle(this), Constants.URL_SELLING_CAMPAIGN);
        } else if (itemId == R.id.nav_tips_and_tendencies) {
            WebViewActivity.start(this, Constants.getTipsAndTendenciesTitle(this), Constants.URL_TIPS_AND_TENDENCIES);
        } else if (itemId == R.id.nav_news_page) {
            WebViewActivity.start(this, Constants.getNewsTitle(this), Constants.URL_NEWS);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Called once the drawer is ready; screens override it to start loading.
     */
    public void onNavigationDrawerUpdated() {
    }

    public void setSearchEnabled(boolean enabled) {
        // invalidateOptionsMenu makes the system rebuild the menu through onCreateOptionsMenu, so
        // the search action appears or disappears at once.
        mSearchEnabled = enabled;
        invalidateOptionsMenu();
    }

    /**
     * Where search is enabled, the toolbar offers a search action. Closing it closes the results.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mSearchEnabled) {
            getMenuInflater().inflate(R.menu.search, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            // The cast needs the item's action view to be an androidx SearchView.
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Only a submitted query searches; returning true tells SearchView the submit
                    // was handled.
                    performSearch(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone starts no search; false leaves SearchView its default handling.
                    return false;
                }
            });
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Returning true lets the action expand.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // The null check covers a collapse that happens before any search has built
                    // the popup.
                    if (mSearchPopupWindow != null)
                        mSearchPopupWindow.dismiss();
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Searches the local products and lists them under the toolbar; a tap opens the product.
     */
    private void performSearch(final String query) {
        // The keyboard is hidden first so it does not cover the dropdown of results.
        hideKeyboard();
        CustomController.getInstance().performSearch(this, query, new CustomController.OnPerformSearchListener() {
            @Override
            public void onPerformSearch(ArrayList<Product> products, boolean successful, Exception exception) {
                // Built lazily on the first result; later searches reuse the same adapter and
                // popup.
                if (mSearchPopupWindow == null) {
                    mSearchAdapter = new SearchAdapter(BaseActivity.this, new SearchAdapter.OnAdapterInteractionListener() {
                        @Override
                        public void showProductDetails(Product product) {
                            // The popup is closed before the details screen starts, so it is not
                            // left showing over this screen on return.
                            mSearchPopupWindow.dismiss();
                            ProductDetailsActivity.start(BaseActivity.this, product);
                        }
                    });
                    RecyclerView recyclerView = new RecyclerView(BaseActivity.this);
                    recyclerView.setLayoutManager(new LinearLayoutManager(BaseActivity.this));
                    recyclerView.setAdapter(mSearchAdapter);
                    // The popup is as wide as its parent and as tall as its rows; the white
                    // background gives the list an opaque backing.
                    mSearchPopupWindow = new PopupWindow(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mSearchPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                }
                // Each search replaces the whole list and passes the query along with the
                // products.
                mSearchAdapter.setDataSet(products, query, false);
                // Anchored to the view with id toolbar, so the layout must hold one.
                mSearchPopupWindow.showAsDropDown(findViewById(R.id.toolbar));
            }
        });
    }

    // endregion NAVIGATION

    /**
     * Renders the view to a JPEG in the cache directory and offers it to other apps.
     */
    public void attemptShare(View view) {
        try {
            File file = FileUtils.getFile(this, FileUtils.APPLICATION_CACHES_DIR, "jpg");
            // The bitmap takes the view's laid-out size; a view not yet measured has width or
            // height 0, so createBitmap throws and the catch shows the error dialog.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // White goes down first because JPEG holds no alpha, and transparent parts of the view
            // would otherwise come out black.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            FileOutputStream outputStream = new FileOutputStream(file);
            // Quality 70 out of 100 trades file size against detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
            outputStream.close();

            // The file is shared as a content URI from CacheFileProvider under its AUTHORITY
            // rather than as a file path.
            Uri uri = CacheFileProvider.getUriForFile(this, CacheFileProvider.AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser asks the user for the target app each time, under the share string as
            // title.
            startActivity(Intent.createChooser(intent, getString(R.string.activity_product_details_text_share)));
        } catch (Exception e) {
            // Any failure, from getting the file to starting the chooser, is recorded in
            // Crashlytics and reported with the share image error dialog.
            FirebaseCrashlytics.getInstance().recordException(e);
            showShareImageGenerationError();
        }
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
