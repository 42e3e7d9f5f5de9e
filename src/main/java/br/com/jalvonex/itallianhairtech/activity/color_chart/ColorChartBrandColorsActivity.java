/*
 * Shows the colors of one brand, passed in as a Media extra, as rows inflated into a scroll view;
 * tapping a row expands it and loads that color's tone chart on first need. The brand's colors
 * come from MediaController, or from saved instance state, and are wrapped as Color objects.
 * FillContainerAsyncTask then builds one ViewHolder per color, inflating in the background and
 * adding views on the UI thread. ViewHolder clicks drive the tone loading, the scrolling and the
 * sharing. A share waits in mShareView until the storage permission is granted.
 */
package br.com.jalvonex.itallianhairtech.activity.color_chart;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.ColorChartBrandColorsAdapter;
import br.com.jalvonex.itallianhairtech.controller.MediaController;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Color;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.utils.permission.PermissionsHelper;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists the colors of one brand as expandable rows; tapping a row shows its tone chart, a tap on
 * the chart opens the color's tones screen, and the row's share button shares that row's view.
 */
public class ColorChartBrandColorsActivity extends BaseActivity implements ColorChartBrandColorsAdapter.OnAdapterInteractionListener{
    /**
     * Request code that onRequestPermissionsResult matches to resume a pending share once storage
     * permission is answered.
     */
    private static final int REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE = 0;
    private static final String ARG_COLORS = "br.com.jalvonex.itallianhairtech.activity.color_chart.ColorChartBrandsActivity.ARG_COLORS";
    private Toolbar mToolbar;
    private TextView mEmptyStateTextView;
    private ScrollView mScrollView;
    private LinearLayout mColorsContainerLinearLayout;
    /**
     * Loaded or restored colors; null means nothing has been loaded yet, and prepareActivityState
     * then starts a network load.
     */
    private ArrayList<Color> mColors = null;
    /**
     * Holders in inflation order, cleared and refilled on each container fill.
     */
    private ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private Media mBrandMedia;
    /**
     * Row view waiting to be shared; it is kept across the permission request and reset to null
     * once the share is attempted.
     */
    private View mShareView = null;

    /**
     * The brand Media travels under Media.ARG, and prepareActivityState throws if it is absent, so
     * this is the expected way to open the screen.
     */
    public static void start(Context context, Media brandMedia) {
        Intent intent = new Intent(context, ColorChartBrandColorsActivity.class);
        intent.putExtra(Media.ARG, brandMedia);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before prepareActivityState, because a restored list is drawn into
        // the container immediately; analytics comes last because it reads mBrandMedia, which is
        // set only there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_color_chart_brand_colors);
        prepareViews();
        prepareActivityState(savedInstanceState);
        sendAnalyticData("Cartela de Mechas da Marca", "Cartela de Mechas da Marca", mBrandMedia.getTitle());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE:
                // An empty grantResults means the request was interrupted, and it is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If mShareView is null there is no row left to share, so the grant ends in
                    // the image-generation error instead.
                    if (mShareView != null) {
                        attemptShare(mShareView);
                        mShareView = null;
                    } else {
                        showShareImageGenerationError();
                    }
                } else {
                    showShareWriteExternalStorageError();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the colors lets a recreated activity redraw the rows without another network
        // load, while the tone charts are not redrawn until a row is expanded again.
        outState.putParcelableArrayList(ARG_COLORS, mColors);
        outState.putParcelable(Media.ARG, mBrandMedia);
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
    public void onColorClick(Media color) {
        ColorChartBrandColorTonesActivity.start(this, color);
    }

    private void prepareViews() {
        mToolbar = findViewById(R.id.toolbar);
        mEmptyStateTextView = findViewById(R.id.activity_color_chart_brand_colors_empty_state_text_view);
        mScrollView = findViewById(R.id.activity_color_chart_brand_colors_scroll_view);
        mColorsContainerLinearLayout = findViewById(R.id.activity_color_chart_brand_colors_container_linear_layout);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setSearchEnabled(true);
    }

    private void prepareActivityState(Bundle savedInstanceState) {
        // Saved state wins over the launch intent, so the restored brand and colors stay paired.
        if (savedInstanceState != null) {
            mColors = savedInstanceState.getParcelableArrayList(ARG_COLORS);
            mBrandMedia = savedInstanceState.getParcelable(Media.ARG);
        } else {
            mBrandMedia = getIntent().getParcelableExtra(Media.ARG);
        }

        if (mBrandMedia == null) {
            throw new RuntimeException("Brand media cannot be null");
        }

        if (mColors == null) {
            attemptColorsLoad();
        } else {
            fillContainer(mColors);
        }
    }

    private void attemptColorsLoad() {
        // The progress dialog stays up through the asynchronous fill, and FillContainerAsyncTask's
        // onPostExecute dismisses it.
        showIndeterminateProgressDialog();

        MediaController.getInstance().loadMedias(this, mBrandMedia, false,
                new MediaController.OnLoadMediasListener() {
                    @Override
                    public void onLoadMedias(ArrayList<Media> medias, boolean success, Exception exception) {
                        if (success) {
                            prepareColors(medias);
                        } else if (exception instanceof NoInternetConnectionException) {
                            // Both failure paths close the screen when the alert is dismissed,
                            // because the screen is useless without the brand's colors.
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
        // A null list is treated like an empty one, so the empty-state text shows either way.
        if (mColors == null || mColors.size() == 0) {
            mEmptyStateTextView.setVisibility(View.VISIBLE);
        } else {
            mEmptyStateTextView.setVisibility(View.GONE);
        }
    }

    private void prepareColors(ArrayList<Media> colorMedias) {
        // A null media list from a successful load produces an empty list, so fillContainer still
        // runs and the empty state appears.
        mColors = new ArrayList<>();

        if (colorMedias != null) {
            for (Media media : colorMedias) {
                mColors.add(new Color(media));
            }
        }

        if (mColors != null) {
            fillContainer(mColors);
        }
    }


    private void fillContainer(ArrayList<Color> colors) {
        // Every fill clears the container first, in onPreExecute, so repeated calls replace the
        // rows rather than appending to them.
        new FillContainerAsyncTask(this, colors).execute();
    }

    private void attemptColorTonesLoad(final ViewHolder holder) {
        showIndeterminateProgressDialog();

        // The tones are requested with the color's own Media as the parent, just as the colors
        // were requested with the brand's Media.
        MediaController.getInstance().loadMedias(this, holder.color.getColor(), false,
                new MediaController.OnLoadMediasListener() {
                    @Override
                    public void onLoadMedias(ArrayList<Media> medias, boolean success, Exception exception) {
                        if (success) {
                            // The toast leaves the container without children, so the next expand
                            // of the row tries the load again.
                            if (medias == null || medias.size() <= 0) {
                                Toast.makeText(ColorChartBrandColorsActivity.this, "Nenhuma tonalidade para esta cor", Toast.LENGTH_SHORT).show();
                            } else {
                                // Only the first returned media is used as the chart.
                                Media tonesMedia = medias.get(0);
                                holder.color.setTones(tonesMedia);
                                float width = tonesMedia.getContentWidth();
                                float height = tonesMedia.getContentHeight();
                                // The loops step the width by one pixel toward the container
                                // width. A wider image shrinks until it fits, and a narrower one
                                // grows until it reaches the width. For example, content 300 wide
                                // in a 600 container ends at width 600.
                                if (width > holder.tonesContainerLinearLayout.getWidth()) {
                                    do {
                                        width -= 1;
                                    } while (width > holder.tonesContainerLinearLayout.getWidth());
                                } else {
                                    while (width < holder.tonesContainerLinearLayout.getWidth()) {
                                        width += 1;
                                    }
                                }
                                // Keeps the original aspect ratio. With content 800x400 and a
                                // width of 600, the ratio is 0.5 and the height is 300.
                                float ratio = (height / tonesMedia.getContentWidth());
                                // Continuing the example of content 300x150 at width 600, the
                                // ratio is 0.5 and the height becomes 300.
                                height = ratio * width;
                                ImageView tonesImageView = new ImageView(ColorChartBrandColorsActivity.this);
                                tonesImageView.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) height));
                                holder.tonesContainerLinearLayout.addView(tonesImageView);
                                // A tap on the chart opens the tones screen of this color.
                                tonesImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onColorClick(holder.color.getColor());
                                    }
                                });

                                // A cached file is preferred over the URL, so a chart that is
                                // already stored loads without the network.
                                if (tonesMedia.hasContentCache(ColorChartBrandColorsActivity.this)) {
                                    Picasso.get()
                                            .load(Uri.fromFile(tonesMedia.getContentCacheFile(ColorChartBrandColorsActivity.this)))
                                            .fit()
                                            .error(R.drawable.img_logo_2_48dp)
                                            .into(tonesImageView);
                                } else {
                                    Picasso.get().load(tonesMedia.getContentUrl()).fit().error(R.drawable.img_logo_2_48dp).into(tonesImageView);
                                }

                                // The row is scrolled to the top of the screen so the newly shown
                                // chart is in view.
                                holder.tonesContainerLinearLayout.invalidate();
                                scrollViewToTop(holder.itemView);
                            }
                            // The progress dialog is dismissed on both success branches, including
                            // the empty one.
                            dismissDialogs();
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

    // Scrolls the given view to the top of the scroll view after the short animation delay
    private void scrollViewToTop(final View view) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs this one task, so its thread ends with it.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scroll amount is the view's Y minus the current scroll offset, so
                        // scrolling by it brings the view's top to the scroll view's top edge. For
                        // example, a view at Y 900 with scroll 300 scrolls by 600.
                        mScrollView.smoothScrollBy(0, (int) (view.getY() - mScrollView.getScrollY()));
                    }
                });
            }
        }, getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    private void shareTone() {
        // It does nothing unless a row's share button has set mShareView.
        if (mShareView != null) {
            if (PermissionsHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                attemptShare(mShareView);
                mShareView = null;
            } else {
                // The share is not attempted here; onRequestPermissionsResult resumes it with the
                // still-saved mShareView once the user answers.
                PermissionsHelper.getPermission(new int[]{R.string.permission_rationale_text_write_external_storage},
                        ColorChartBrandColorsActivity.this, REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    private class FillContainerAsyncTask extends AsyncTask<Void, ViewHolder, Void> {
        private Context mContext;
        /**
         * Holds its own reference to the list to draw; it shadows the activity's mColors, although
         * checkIfEmpty in onPostExecute reads the activity's list.
         */
        private ArrayList<Color> mColors;

        private FillContainerAsyncTask(Context context, ArrayList<Color> colors) {
            mContext = context;
            mColors = colors;
        }

        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before the background work, so old rows and holders are
            // gone before new ones are created.
            mColorsContainerLinearLayout.removeAllViews();
            mHolders.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (Color color : mColors) {
                // Passing the container as the parent with attach set to false gives the inflated
                // row its layout params without adding it to the container off the UI thread.
                ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.item_color_chart_brand_color_1, mColorsContainerLinearLayout, false), color);
                mHolders.add(holder);
                // Each holder is handed to onProgressUpdate, which adds its view on the UI thread,
                // in list order.
                publishProgress(holder);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(ViewHolder... progress) {
            ViewHolder holder = progress[0];
            Media colorMedia = holder.color.getColor();

            // The image source is chosen in order: the cached file, then a content URL that
            // matches Patterns.WEB_URL. If neither applies, no image is requested and the row
            // keeps its layout's image.
            if (colorMedia.hasContentCache(ColorChartBrandColorsActivity.this)) {
                Picasso.get()
                        .load(Uri.fromFile(colorMedia.getContentCacheFile(ColorChartBrandColorsActivity.this)))
                        .fit()
                        .centerCrop()
                        .error(R.drawable.img_logo_2_48dp)
                        .into(holder.colorImageView);
            } else if (colorMedia.getContentUrl() != null && Patterns.WEB_URL.matcher(colorMedia.getContentUrl()).matches()) {
                Picasso.get()
                        .load(colorMedia.getContentUrl())
                        .fit()
                        .centerCrop()
                        .error(R.drawable.img_logo_2_48dp)
                        .into(holder.colorImageView);
            }

            // Tagging the row with its holder lets code holding only the view reach its color.
            holder.itemView.setTag(holder);
            holder.textView.setText(colorMedia.getTitle());
            mColorsContainerLinearLayout.addView(holder.itemView);
        }

        @Override
        protected void onPostExecute(Void v) {
            // All rows have been added by now, so the empty check and the dialog dismissal come
            // last.
            checkIfEmpty();
            dismissDialogs();
        }
    }

    /**
     * Binds one inflated row to its Color and handles two click targets: the row itself, which
     * toggles the expansion, and the share container, which shares the row.
     */
    private class ViewHolder implements View.OnClickListener {
        View itemView;
        ImageView colorImageView;
        TextView textView;
        View dividerView;
        View shareContainerView;
        LinearLayout tonesContainerLinearLayout;
        Color color;

        public ViewHolder(View itemView, Color color) {
            this.itemView = itemView;
            this.colorImageView = itemView.findViewById(R.id.image_1);
            this.textView = itemView.findViewById(R.id.text_1);
            this.dividerView = itemView.findViewById(R.id.view_1);
            this.shareContainerView = itemView.findViewById(R.id.container_2);
            this.tonesContainerLinearLayout = itemView.findViewById(R.id.container_1);
            this.color = color;
            // One listener serves both targets; onClick tells them apart by comparing the clicked
            // view.
            this.itemView.setOnClickListener(this);
            this.shareContainerView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                // Collapsing hides only the chart area. The loaded chart image stays a child, so
                // expanding again can reuse it.
                if (tonesContainerLinearLayout.getVisibility() == View.VISIBLE) {
                    dividerView.setVisibility(View.GONE);
                    shareContainerView.setVisibility(View.GONE);
                    tonesContainerLinearLayout.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                    shareContainerView.setVisibility(View.VISIBLE);
                    tonesContainerLinearLayout.setVisibility(View.VISIBLE);
                    // The load runs when the tones are unknown, or when they are known but no
                    // chart view exists, as in a restored activity. Otherwise the row is only
                    // scrolled into view.
                    if (color.getTones() == null) {
                        attemptColorTonesLoad(this);
                    } else {
                        if (tonesContainerLinearLayout.getChildCount() == 0) {
                            attemptColorTonesLoad(this);
                        } else {
                            scrollViewToTop(itemView);
                        }
                    }
                }
            } else if (v == shareContainerView) {
                // The whole row view is the one shared, not just the chart image.
                mShareView = this.itemView;
                shareTone();
            }
        }
    }

}
