/*
 * Shows the tones that belong to one color media item in a list, and lets the user share a
 * snapshot of the screen as a JPEG. onCreate takes the parent Media from saved state or the
 * launching intent. If no tone list was restored, it posts a load through MediaController, which
 * either fills the adapter or shows a dialog that finishes the activity. The share button checks
 * the write-storage permission first. An AsyncTask then draws the container view into a bitmap,
 * writes it to a file in the background and opens a share chooser for it. The tone list and parent
 * media are saved in onSaveInstanceState, so recreating the activity does not reload.
 */
package br.com.jalvonex.itallianhairtech.activity.color_chart;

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
import android.os.Bundle;
import android.os.Debug;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.ColorChartBrandColorTonesAdapter;
import br.com.jalvonex.itallianhairtech.controller.MediaController;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.utils.file.FileUtils;
import br.com.jalvonex.itallianhairtech.utils.permission.PermissionsHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ColorChartBrandColorTonesActivity extends BaseActivity implements ColorChartBrandColorTonesAdapter.OnAdapterInteractionListener
{
    /**
     * Bundle key for the loaded tone list, written in onSaveInstanceState and read back in
     * prepareActivityState.
     */
    private static final String ARG_TONES = "br.com.jalvonex.itallianhairtech.activity.color_chart.ColorChartBrandColorTonesActivity.ARG_TONES";

    /**
     * Serves as both the intent extra key used by start and the saved-state key, so both branches
     * of prepareActivityState read the parent media under the same name.
     */
    private static final String ARG_MEDIA = Media.ARG;

    /**
     * Matched in onRequestPermissionsResult; any other request code is passed on to the
     * superclass.
     */
    private static final int REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE = 0;

    /**
     * Stays null until a load succeeds, and prepareActivityState uses that null to decide whether
     * to load. An empty list after a successful load is a different case, which shows the
     * empty-state text instead.
     */
    private ArrayList<Media> mMedias = null;
    private Media mColorMedia;
    private Toolbar mToolbar;
    private ImageView mSubToolbarBackgroundImageView;
    private TextView mSubToolbarTitleTextView;
    private View mContainerView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ColorChartBrandColorTonesAdapter mAdapter;
    private TextView mEmptyStateTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * colorMedia must be non-null, or prepareActivityState throws when the new activity is
     * created.
     */
    public static void start(Context context, Media colorMedia)
    {
        Intent intent = new Intent(context, ColorChartBrandColorTonesActivity.class);
        intent.putExtra(ARG_MEDIA, colorMedia);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_bar_color_chart_brand_color_tones);

        // prepareViews must run first, because prepareActivityState posts to mSwipeRefreshLayout
        // and updateViews needs mColorMedia set by prepareActivityState.
        prepareViews();
        prepareActivityState(savedInstanceState);
        updateViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE:
            {
                // grantResults is empty when the request is interrupted. Both that case and a
                // denial end silently, and the share is retried only on a grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    shareTones();
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // mMedias is still null if the screen is recreated before the load finished, so the
        // restored activity starts a fresh load.
        outState.putParcelableArrayList(ARG_TONES, mMedias);
        outState.putParcelable(ARG_MEDIA, mColorMedia);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // The up arrow enabled in prepareViews simply closes this screen.
                finish();
                result = true;
                break;
            }
            default:
            {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    /**
     * Tapping a tone has no effect here; the adapter takes this activity as its listener, which is
     * why the method is present.
     */
    @Override
    public void onToneClick(Media tone)
    {
        // Do nothing
    }

    private void prepareViews()
    {
        mToolbar = findViewById(R.id.toolbar);
        mContainerView = findViewById(R.id.activity_color_chart_brand_color_tones_container_view);
        mSubToolbarTitleTextView = findViewById(R.id.activity_color_chart_brand_color_tones_title_text_view);
        mSubToolbarBackgroundImageView = findViewById(R.id.activity_color_chart_brand_color_tones_sub_toolbar_background_image_view);
        View shareView = findViewById(R.id.activity_color_chart_brand_color_tones_share_view);
        mEmptyStateTextView = findViewById(R.id.activity_color_chart_brand_color_tones_empty_state_text_view);
        mSwipeRefreshLayout = findViewById(R.id.activity_color_chart_brand_color_tones_swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.activity_color_chart_brand_color_tones_recycler_view);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setSearchEnabled(true);

        // Every tap reaches shareTones, which decides between requesting permission and starting a
        // new snapshot task.
        shareView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareTones();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                attemptTonesLoad();
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        // The adapter starts empty and is filled only by setDataSet when a load succeeds.
        mAdapter = new ColorChartBrandColorTonesAdapter(this, this);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void prepareActivityState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // The list may come back null when the earlier instance saved before its load
            // completed; the null check below then triggers a reload.
            mMedias = savedInstanceState.getParcelableArrayList(ARG_TONES);
            mColorMedia = savedInstanceState.getParcelable(ARG_MEDIA);
        }
        else
        {
            mColorMedia = getIntent().getParcelableExtra(ARG_MEDIA);
        }

        // A missing parent media is treated as fatal, since the title, header image and tone load
        // all depend on it.
        if (mColorMedia == null)
        {
            throw new RuntimeException("Brand media cannot be null");
        }

        if (mMedias == null)
        {
            // Posting defers the first load until after onCreate returns, instead of starting it
            // while the views are still being set up.
            mSwipeRefreshLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    attemptTonesLoad();
                }
            });
        }
    }

    private void updateViews()
    {
        mSubToolbarTitleTextView.setText(mColorMedia.getTitle());

        // A cached local copy of the image wins over the network. A null or non-web URL loads
        // nothing, so the header keeps whatever the layout sets, and a failed load shows the logo
        // drawable.
        if (mColorMedia.hasContentCache(this))
        {
            Picasso.get().load(Uri.fromFile(mColorMedia.getContentCacheFile(this)))
                    .fit()
                    .centerCrop()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(mSubToolbarBackgroundImageView);
        }
        else if (mColorMedia.getContentUrl() != null && Patterns.WEB_URL.matcher(mColorMedia.getContentUrl()).matches())
        {
            Picasso.get().load(mColorMedia.getContentUrl())
                    .fit()
                    .centerCrop()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(mSubToolbarBackgroundImageView);
        }
    }

    private void attemptTonesLoad()
    {
        // The spinner is turned on here, so the first load and a pull-to-refresh show it the same
        // way.
        mSwipeRefreshLayout.setRefreshing(true);

        MediaController.getInstance().loadMedias(this, mColorMedia, false, new MediaController.OnLoadMediasListener()
        {
            @Override
            public void onLoadMedias(ArrayList<Media> medias, boolean success, Exception exception)
            {
                // The spinner is cleared on success and on failure alike.
                mSwipeRefreshLayout.setRefreshing(false);

                if (success)
                {
                    // Keeping the list in mMedias is what lets onSaveInstanceState preserve it.
                    mMedias = medias;
                    mAdapter.setDataSet(medias, true);
                    checkIfEmpty();
                }
                else
                {
                    // Both failure dialogs finish the activity when dismissed and differ only in
                    // wording. A failed pull-to-refresh therefore closes the screen even when
                    // tones were already shown.
                    if (exception instanceof NoInternetConnectionException)
                    {
                        showAlertDialog(
                                R.string.dialog_title_attention,
                                R.string.error_message_you_must_be_connected_to_proceed,
                                new DialogInterface.OnDismissListener()
                                {
                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        finish();
                                    }
                                });
                    }
                    else
                    {
                        showAlertDialog(
                                R.string.dialog_title_error,
                                R.string.dialog_message_could_not_load_color_chart_please_try_again_later,
                                new DialogInterface.OnDismissListener()
                                {
                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        finish();
                                    }
                                });
                    }
                }
            }
        });
    }

    private void checkIfEmpty()
    {
        // Counts what the adapter holds rather than mMedias, so the empty-state text follows what
        // the list actually displays.
        if (mAdapter.getItemCount() == 0)
        {
            mEmptyStateTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            mEmptyStateTextView.setVisibility(View.GONE);
        }
    }

    private void shareTones()
    {
        // Without the permission, the request goes out and onRequestPermissionsResult calls this
        // method again on a grant. That second call passes the check and starts the task.
        if (PermissionsHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            new SaveResumeBitmapAsyncTask().execute();
        }
        else
        {
            PermissionsHelper.getPermission(new int[]{R.string.permission_rationale_text_write_external_storage}, this, REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * An AsyncTask instance can execute only once, so shareTones creates a new one for every
     * share.
     */
    private class SaveResumeBitmapAsyncTask extends AsyncTask<Void, Void, File>
    {
        /**
         * Drawn on the main thread in onPreExecute, as views may only be read there; null when
         * drawing failed.
         */
        private Bitmap mResumeBitmap;

        @Override
        protected void onPreExecute()
        {
            // The progress dialog goes up before the drawing step and is dismissed in
            // onPostExecute whatever the outcome.
            showIndeterminateProgressDialog();

            try
            {
                mResumeBitmap = getResumeBitmap();
            }
            catch (Exception e)
            {
                // The failure is only recorded, so mResumeBitmap stays null and doInBackground
                // returns null, which leads to the share error message.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        @Override
        protected File doInBackground(Void... voids)
        {
            // Blocks only when a debugger is already attached, so breakpoints in this background
            // method can be hit; normal runs skip it.
            if (Debug.isDebuggerConnected())
            {
                Debug.waitForDebugger();
            }

            if (mResumeBitmap == null)
            {
                return null;
            }

            try
            {
                File file = FileUtils.getFile(ColorChartBrandColorTonesActivity.this, FileUtils.DEVICE_PICTURES_FOLDER, "jpg");
                // try-with-resources closes the stream even when compress throws; that exception
                // then reaches the outer catch, which records it and returns null.
                try (FileOutputStream fos = new FileOutputStream(file))
                {
                    // Quality 70 on the 0 to 100 JPEG scale gives a smaller file at some loss of
                    // detail.
                    mResumeBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                }
                return file;
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file)
        {
            dismissDialogs();

            // A null file here comes from either a failed drawing in onPreExecute or a failed
            // write in doInBackground, and both get the same error.
            if (file != null)
            {
                // The chooser receives a file Uri pointing at the JPEG written in doInBackground.
                Uri uriToImage = Uri.fromFile(file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.activity_product_details_text_share)));
            }
            else
            {
                showShareImageGenerationError();
            }
        }

        private Bitmap getResumeBitmap()
        {
            // The bitmap matches the container's current size, at 4 bytes per pixel for ARGB_8888;
            // a 1080 x 1920 container needs about 8.3 MB. A zero width or height makes
            // createBitmap throw, which the catch in onPreExecute turns into a null file and the
            // share error.
            Bitmap bitmap = Bitmap.createBitmap(mContainerView.getWidth(), mContainerView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable background = mContainerView.getBackground();

            // JPEG stores no transparency, so a container without a background gets a white fill
            // rather than leaving transparent pixels to be encoded.
            if (background != null)
            {
                background.draw(canvas);
            }
            else
            {
                canvas.drawColor(Color.WHITE);
            }

            // Draws the container and its children as they are currently laid out, so the image
            // shows the screen's present state.
            mContainerView.draw(canvas);

            return bitmap;
        }
    }
}
