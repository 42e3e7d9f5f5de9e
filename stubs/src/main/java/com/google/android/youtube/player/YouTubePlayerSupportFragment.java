/*
 * Stand-in for the YouTube Android Player API (not served by any registry): a fragment with a
 * plain view whose player records the video it is asked to load and shows its id. It initialises
 * once its view exists, as the real fragment does.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener mListener;
    private TextView mView;
    private String mVideoId;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mListener = listener;
        if (mView != null)
            notifyInitialized();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new TextView(inflater.getContext());
        // light text: the player stands on a black background
        mView.setTextColor(Color.WHITE);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (mListener != null)
            notifyInitialized();
    }

    private void notifyInitialized() {
        YouTubePlayer.OnInitializedListener listener = mListener;
        mListener = null;
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            // Empty in this stub, while the real player shows or hides its button.
            @Override
            public void setShowFullscreenButton(boolean show) {
            }

            // This only shows the id as text, and no video plays.
            @Override
            public void loadVideo(String videoId) {
                mVideoId = videoId;
                mView.setText(videoId);
            }
        }, false);
    }

    public String getVideoId() {
        return mVideoId;
    }
}
