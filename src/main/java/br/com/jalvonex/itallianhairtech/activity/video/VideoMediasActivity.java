/*
 * Lists the video media groups fetched from MediaController under the videos tag, and opens
 * VideosActivity for the group the user picks. onCreate builds the views first, then
 * prepareActivityState either reuses a list kept in saved state or posts a network load.
 * attemptMediasLoad turns on the refresh spinner, and its listener hands the result to
 * onMediasLoad, which fills the adapter or shows an error. The loaded list lives in mMedias and is
 * written out in onSaveInstanceState, so a recreation after a successful load needs no new
 * request.
 */
package br.com.jalvonex.itallianhairtech.activity.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.VideoMediasAdapter;
import br.com.jalvonex.itallianhairtech.config.Constants;
import br.com.jalvonex.itallianhairtech.controller.MediaController;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Media;

import java.util.ArrayList;

public class VideoMediasActivity extends BaseActivity implements VideoMediasAdapter.OnAdapterInteractionListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private VideoMediasAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Null until a load succeeds or a saved list is restored; it is saved even when null, which is
     * why prepareActivityState checks the saved list for null.
     */
    private ArrayList<Media> mMedias;

    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoMediasActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_medias);
        sendAnalyticData("Vídeos");
        prepareViews();
        // Must run after prepareViews, because both branches use mSwipeRefreshLayout or mAdapter,
        // which are created there.
        prepareActivityState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called on every save, so before the first load finishes this stores null and the next
        // creation loads again.
        outState.putParcelableArrayList(Media.ARG, mMedias);
    }

    @Override
    public void showMediaVideos(final Media media) {
        VideosActivity.start(VideoMediasActivity.this, media);
    }

    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState == null || savedInstanceState.getParcelableArrayList(Media.ARG) == null) {
            // On a fresh start, or a recreation before the first load finished, the load is
            // queued on the view's message queue, so it runs after onCreate returns.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    attemptMediasLoad();
                }
            });
        } else {
            // On recreation after a load nothing is reloaded. The list comes only from saved state.
            mMedias = savedInstanceState.getParcelableArrayList(Media.ARG);
            mAdapter.setDataSet(mMedias, false);
        }
    }

    private void prepareViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mSwipeRefreshLayout = findViewById(R.id.activity_video_medias_swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.activity_video_medias_recycler_view);

        setSupportActionBar(toolbar);
        prepareNavigationDrawer(toolbar);
        setSearchEnabled(true);
        mLayoutManager = new LinearLayoutManager(this);
        // mMedias is still null here on every creation; the adapter only gets data later through
        // setDataSet.
        mAdapter = new VideoMediasAdapter(this, mMedias, this);

        // The pull gesture is turned off, so the layout serves only as a progress indicator driven
        // by setRefreshing.
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void attemptMediasLoad() {
            mSwipeRefreshLayout.setRefreshing(true);
            MediaController.getInstance().loadMedias(this, Constants.MEDIA_TAG_VIDEOS, true, new MediaController.OnLoadMediasListener() {
                @Override
                public void onLoadMedias(ArrayList<Media> medias, boolean success, Exception exception) {
                    onMediasLoad(medias, success, exception);
                }
            });
    }

    private void onMediasLoad(ArrayList<Media> medias, boolean success, Exception exception) {
            // The spinner is cleared before the branch so it stops on success and on every error.
            mSwipeRefreshLayout.setRefreshing(false);

            // A success flag with a null list is handled like a failure.
            if (success && medias != null) {
                mMedias = medias;
                mAdapter.setDataSet(medias, true);
            } else {
                // A missing connection shows a dialog with no dismiss listener, so the activity
                // stays open with an empty list; any other error closes the activity when its
                // dialog is dismissed.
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
