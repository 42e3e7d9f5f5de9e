package br.com.jalvonex.itallianhairtech.activity.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.brand.BrandsActivity;
import br.com.jalvonex.itallianhairtech.activity.color_chart.ColorChartBrandsActivity;
import br.com.jalvonex.itallianhairtech.activity.course.CoursesActivity;
import br.com.jalvonex.itallianhairtech.activity.distributor.DistributorsActivity;
import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.activity.news.NewsActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductCategoriesActivity;
import br.com.jalvonex.itallianhairtech.activity.video.VideoMediasActivity;
import br.com.jalvonex.itallianhairtech.application.ItallianHairtechApplication;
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

    private final ArrayList<DialogInterface> mDialogs = new ArrayList<>();
    private boolean mSearchEnabled = false;

    // region DIALOGS

    public void showIndeterminateProgressDialog() {
        showIndeterminateProgressDialog(R.string.dialog_title_wait, R.string.dialog_message_loading_please_wait);
    }

    public void showIndeterminateProgressDialog(@StringRes int titleResId, @StringRes int messageResId) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(titleResId);
        dialog.setMessage(getString(messageResId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        mDialogs.add(dialog);
    }

    public void showAlertDialog(int titleResId, @StringRes int messageResId) {
        showAlertDialog(titleResId, messageResId, null);
    }

    public void showAlertDialog(int titleResId, @StringRes int messageResId, @Nullable DialogInterface.OnDismissListener onDismissListener) {
        show(new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(onDismissListener));
    }

    public void showAlertDialog(int titleResId, @StringRes int messageResId,
                                @StringRes int negativeButtonResId, DialogInterface.OnClickListener negativeListener,
                                @StringRes int positiveButtonResId, DialogInterface.OnClickListener positiveListener) {
        show(new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setNegativeButton(negativeButtonResId, negativeListener)
                .setPositiveButton(positiveButtonResId, positiveListener));
    }

    public void showAlertDialog(int titleResId, @NonNull ArrayList<String> items, @NonNull DialogInterface.OnClickListener listener,
                                @Nullable DialogInterface.OnDismissListener onDismissListener) {
        show(new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setItems(items.toArray(new String[0]), listener)
                .setOnDismissListener(onDismissListener));
    }

    private void show(AlertDialog.Builder builder) {
        mDialogs.add(builder.show());
    }

    /**
     * Closes every dialog this screen showed.
     */
    public void dismissDialogs() {
        for (DialogInterface dialog : new ArrayList<>(mDialogs)) {
            dialog.dismiss();
        }
        mDialogs.clear();
    }

    public void showShareImageGenerationError() {
        showAlertDialog(R.string.dialog_title_error, R.string.error_message_could_not_generate_share_image);
    }

    public void showShareWriteExternalStorageError() {
        showAlertDialog(R.string.dialog_title_error, R.string.error_message_write_external_storage_permission_denied);
    }

    // endregion DIALOGS

    // region ANALYTICS

    public void sendAnalyticData(String screen) {
        sendAnalyticData(screen, null, null);
    }

    public void sendAnalyticData(String screen, String label) {
        sendAnalyticData(screen, null, label);
    }

    public void sendAnalyticData(String screen, String category, String label) {
        Bundle bundle = new Bundle();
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
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawer.closeDrawer(GravityCompat.START);
                return openSection(item.getItemId());
            }
        });
        onNavigationDrawerUpdated();
    }

    private boolean openSection(int itemId) {
        if (itemId == R.id.nav_home) {
            MainActivity.start(this);
        } else if (itemId == R.id.nav_products) {
            ProductCategoriesActivity.start(this);
        } else if (itemId == R.id.nav_courses) {
            CoursesActivity.start(this);
        } else if (itemId == R.id.nav_news) {
            NewsActivity.start(this);
        } else if (itemId == R.id.nav_distributors) {
            DistributorsActivity.start(this);
        } else if (itemId == R.id.nav_color_chart) {
            ColorChartBrandsActivity.start(this);
        } else if (itemId == R.id.nav_brands) {
            BrandsActivity.start(this, true);
        } else if (itemId == R.id.nav_videos) {
            VideoMediasActivity.start(this);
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
        mSearchEnabled = enabled;
        invalidateOptionsMenu();
    }

    // endregion NAVIGATION

    /**
     * Renders the view to a JPEG in the cache directory and offers it to other apps.
     */
    public void attemptShare(View view) {
        try {
            File file = FileUtils.getFile(this, FileUtils.APPLICATION_CACHES_DIR, "jpg");
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
            outputStream.close();

            Uri uri = CacheFileProvider.getUriForFile(this, CacheFileProvider.AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, getString(R.string.activity_product_details_text_share)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            showShareImageGenerationError();
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
