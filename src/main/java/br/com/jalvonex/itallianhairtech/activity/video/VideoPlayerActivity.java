/*
 * Plays one Video in an embedded YouTube player fragment. The video arrives as a Parcelable extra
 * built by getStartIntent, or comes back from saved state on recreation. prepareActivityState sets
 * mVideo and initializes the player fragment with this activity as listener; the YouTube callbacks
 * then either load the video id or show an error dialog that finishes the activity. mVideo must be
 * set before the analytics call in onCreate, because that call reads its title.
 */
package br.com.jalvonex.itallianhairtech.activity.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.model.Video;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class VideoPlayerActivity extends BaseActivity implements YouTubePlayer.OnInitializedListener {

    private static final String ARG_VIDEO = "VideoPlayerActivity.ARG_VIDEO";

    private YouTubePlayer mYouTubePlayer = null;
    private Video mVideo;

    public static void start (Context context, Video video) {
        context.startActivity(getStartIntent(context, video));
    }

    /**
     * The video travels under Video.ARG, the same key prepareActivityState reads on a fresh start
     * and onSaveInstanceState writes for recreation.
     */
    public static Intent getStartIntent(Context context, Video video) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(Video.ARG, video);
        return intent;
    }

    // MARK: Life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Must come before the analytics call below, since mVideo is only assigned inside
        // prepareActivityState.
        prepareActivityState(savedInstanceState);
        sendAnalyticData("Vídeo", "Vídeo", mVideo.getTitle());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(Video.ARG, mVideo);
    }

    // MARK: YouTubePlayer.OnInitializedListener

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        mYouTubePlayer = player;
        // The fullscreen button is hidden, so playback stays inside this activity's layout.
        mYouTubePlayer.setShowFullscreenButton(false);

        // When wasRestored is true the player resumes its previously saved state, so loading the
        // video again is skipped to avoid restarting it.
        if (mYouTubePlayer != null && !wasRestored) {
            // Loads the video
            String videoId = mVideo.getVideoYoutubeId();
            // A video with no YouTube id cannot play, so the user sees an error and the activity
            // finishes on dismissal.
            if (videoId != null) {
                mYouTubePlayer.loadVideo(videoId);
            } else {
                showAlertDialog(R.string.dialog_title_error, R.string.error_message_could_not_load_video_please_try_again, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Without a player nothing can play: the user is told, and the activity closes when the
        // dialog is dismissed.
        mYouTubePlayer = null;
        showAlertDialog(R.string.dialog_title_error, R.string.error_message_could_not_load_video_please_try_again, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    // MARK: Private

    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mVideo = getIntent().getParcelableExtra(Video.ARG);
            // The player fragment is created only on a fresh start. On recreation the fragment
            // manager restores it, and the branch below initializes it again.
            YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_video_player_container, youTubePlayerFragment).commit();
            youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
        } else {
            // On recreation the video comes from saved state, and its absence throws. The restored
            // fragment is found by container id and initialized again, so this new activity
            // instance becomes its listener.
            mVideo = savedInstanceState.getParcelable(Video.ARG);
            if (mVideo == null) {
                throw new RuntimeException("Video cannot be null");
            }
            ((YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.activity_video_player_container))
                    .initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }
}
