/*
 * Shows the videos of one Media, fetched through CustomController by the media's tag and sorted
 * newest first, with actions to play a video in VideoPlayerActivity or share its name. The Media
 * arrives from start's intent or from saved state. prepareActivityState sets the title, then posts
 * a load only when no saved video list exists. onMediaVideosLoad sorts the result and fills the
 * adapter, or shows an error. mMedia and mVideos are both saved, so a recreation after a
 * successful load skips the network.
 */
package br.com.jalvonex.itallianhairtech.activity.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.VideosAdapter;
import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.model.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideosActivity extends BaseActivity implements VideosAdapter.OnAdapterInteractionListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Null until a load succeeds or a saved list is restored; a null value here is what triggers a
     * load in prepareActivityState.
     */
    private ArrayList<Video> mVideos;
    private VideosAdapter mAdapter;
    /**
     * Never null once prepareActivityState returns, since it throws otherwise; onCreate and
     * attemptVideosLoad rely on this.
     */
    private Media mMedia;

    public static void start (Context context, Media media) {
        Intent intent = new Intent(context, VideosActivity.class);
        intent.putExtra(Media.ARG, media);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);
        prepareViews();
        // Runs after prepareViews because the restore branch calls mAdapter.setDataSet and the
        // load is posted on mSwipeRefreshLayout.
        prepareActivityState(savedInstanceState);
        sendAnalyticData("Vídeos da Marca", "Vídeos da Marca", mMedia.getTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Portrait is requested on each resume, not only on creation, so the list is portrait
        // whenever this activity comes back to the front.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(Media.ARG, mMedia);
        // If the save happens before a load finishes, null is stored, and the next creation loads
        // again.
        outState.putParcelableArrayList(Video.ARG, mVideos);
    }

    @Override
    public void showVideo(Video video) {
        VideoPlayerActivity.start(VideosActivity.this, video);
    }

    @Override
    public void shareVideo(Video video) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Only the video's name is shared, as plain text. The chooser title reuses the product
        // details share string.
        shareIntent.putExtra(Intent.EXTRA_TEXT, video.getName());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.activity_product_details_text_share)));
    }

    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mMedia = getIntent().getParcelableExtra(Media.ARG);
        } else {
            mMedia = savedInstanceState.getParcelable(Media.ARG);
            mVideos = savedInstanceState.getParcelableArrayList(Video.ARG);
            // The restored list goes to the adapter before the media is checked, so a missing
            // media still throws just below.
            mAdapter.setDataSet(mVideos, false);
        }

        if (mMedia == null) {
            throw new RuntimeException("Media cannot be null");
        }

        setTitle(mMedia.getTitle());

        // On a fresh start this is always true. On recreation it is true only if the saved list
        // was null.
        if (mVideos == null) {
            // Posting defers the load until after onCreate returns, so the spinner is set on a
            // laid-out view.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    attemptVideosLoad();
                }
            });
        }
    }

    private void prepareViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mSwipeRefreshLayout = findViewById(R.id.activity_videos_swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.activity_videos_recycler_view);

        setSupportActionBar(toolbar);
        prepareNavigationDrawer(toolbar);
        setSearchEnabled(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new VideosAdapter(this, mVideos, this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(VideosActivity.this, DividerItemDecoration.VERTICAL));
    }

    private void attemptVideosLoad() {
        // A media without a tag throws before the spinner starts, since the tag is the only key
        // used to query videos.
        if (mMedia.getTag() == null) {
            throw new RuntimeException("Media tag cannot be null");
        }
        mSwipeRefreshLayout.setRefreshing(true);
        CustomController.getInstance().loadMediaVideos(this, mMedia.getTag(), new CustomController.OnLoadMediaVideosListener() {
            @Override
            public void onLoadMediaVideos(ArrayList<Video> videos, boolean success, Exception exception) {
                onMediaVideosLoad(videos, success, exception);
            }
        });
    }

    private void onMediaVideosLoad(ArrayList<Video> videos, boolean success, Exception exception) {
            // Cleared first so the spinner stops on success and on every error alike.
            mSwipeRefreshLayout.setRefreshing(false);

            if (success && videos != null) {
                mVideos = videos;
                // Newest videos (highest id) first
                Collections.sort(mVideos, new Comparator<Video>() {
                    @Override
                    public int compare(Video o1, Video o2) {
                        // Arguments are reversed to sort by descending id; for ids 3, 7 and 5 the
                        // order becomes 7, 5, 3. Long.compare avoids the overflow that subtracting
                        // long ids could cause.
                        return Long.compare(o2.getId(), o1.getId());
                    }
                });
                mAdapter.setDataSet(mVideos, true);
            } else {
                // A missing connection shows a dialog that leaves the activity open with an empty
                // list; any other failure finishes the activity when the dialog is dismissed.
                if (exception instanceof NoInternetConnectionException) {
                    showAlertDialog(R.string.dialog_title_error, R.string.error_message_you_must_be_connected_to_proceed);
                } else {
                    showAlertDialog(R.string.dialog_title_error, R.string.error_message_could_not_load_videos_please_try_again_later, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }
    }
}
