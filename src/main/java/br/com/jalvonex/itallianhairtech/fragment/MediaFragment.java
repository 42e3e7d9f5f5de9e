/*
 * Shows one banner media item. A type-2 item with a valid web URL is shown as a still image
 * through Picasso, or in a WebView when the URL ends in gif, preferring a cached local file;
 * anything else plays as a muted video on a TextureView. Playback is gated by shared flags:
 * created tracks the surface, resumed the lifecycle, and preparing, prepared and playing the
 * player, so playVideo can be called from several places and proceeds only when all allow it. Taps
 * turn the media tag into product, video or distributor targets, pausing MainActivity's banner
 * auto-scroll until something opens or nothing does.
 */
package br.com.jalvonex.itallianhairtech.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.distributor.DistributorDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.video.VideoPlayerActivity;
import br.com.jalvonex.itallianhairtech.controller.DataListController;
import br.com.jalvonex.itallianhairtech.database.dao.ProductDao;
import br.com.jalvonex.itallianhairtech.database.dao.VenueDao;
import br.com.jalvonex.itallianhairtech.fragment.base.BaseFragment;
import br.com.jalvonex.itallianhairtech.model.DataList;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.model.Product;
import br.com.jalvonex.itallianhairtech.model.Venue;
import br.com.jalvonex.itallianhairtech.model.Video;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Media Fragment
 *
 */

public class MediaFragment extends BaseFragment implements View.OnClickListener {

    /**
     * One navigation target parsed from the tag; title holds the localized label, which
     * handleSelectedOption also uses as the type key, and id the parsed number.
     */
    private class Option {
        String title;
        Long id;
        String name;
    }

    public static final String LOG_TAG = "MediaFragment";

    /**
     * Tag type keywords, compared case-insensitively in getOptions, so "Produto:5" matches
     * TYPE_PRODUCT.
     */
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_PRODUCT = "produto";
    private static final String TYPE_DISTRIBUTOR = "distribuidor";

    /**
     * Set by a dialog pick or a single option; handleSelectedOption reads it and clears it, and
     * loadVideo reads its id before that clearing happens.
     */
    private Option mSelectedOption = null;

    /**
     * position is stored as FRAGMENT_ID and later checked with MainActivity.isCurrentPage, so only
     * the visible page restarts the banner scroll.
     */
    public static MediaFragment newInstance(Media content, int position) {
        MediaFragment mediaFragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putParcelable(Media.ARG, content);
        args.putInt("FRAGMENT_ID", position);
        mediaFragment.setArguments(args);
        return mediaFragment;
    }

    private Media mMedia;
    private ProgressBar mProgressBar;
    private ImageView mImageView;
    private WebView mGifView;
    private TextureView mTextureView;

    private TextView mPositionTextView;

    /**
     * mSurface wraps the TextureView's SurfaceTexture while it exists; mMediaPlayer is created in
     * prepareVideo and set back to null by stopVideo.
     */
    private Surface mSurface = null;
    private MediaPlayer mMediaPlayer = null;

    private int position;

    /**
     * created means the surface is available, resumed means between onResume and onPause;
     * preparing, prepared and playing follow the player and are reset together by stopVideo.
     */
    private boolean created = false;
    private boolean resumed = false;
    private boolean preparing = false;
    private boolean prepared = false;
    private boolean playing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMedia = getArguments().getParcelable(Media.ARG);
            position = getArguments().getInt("FRAGMENT_ID");
        }
        // Every later method dereferences mMedia without a null check, so a missing Media must
        // fail here.
        if(mMedia == null) throw new RuntimeException("Media cannot be null");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        prepareViews(view);
        return view;
    }

    private void prepareViews(View view) {

        mPositionTextView = view.findViewById(R.id.fragment_media_position_text_view);

        mImageView = view.findViewById(R.id.fragment_media_image_view);
        mGifView = view.findViewById(R.id.fragment_media_gif_image_view);
        mTextureView = view.findViewById(R.id.fragment_media_video_view);
        mProgressBar = view.findViewById(R.id.fragment_media_progress);

        Context context = getContext();
        // Without a context the media views stay hidden and no click listener is attached, so the
        // page shows nothing and ignores taps.
        if (context == null) return;

        mPositionTextView.setVisibility(View.GONE);

        // type 2 with a valid web URL is shown as an image (or gif); anything else is played as video
        if (mMedia.getContentUrl() != null &&
                Patterns.WEB_URL.matcher(mMedia.getContentUrl()).matches() && mMedia.getType() == 2) {
            // The suffix test is case-sensitive: "x.gif" loads in the WebView, while "x.GIF" falls
            // through to Picasso.
            if (mMedia.getContentUrl().endsWith("gif")) {
                // Overview mode with a wide viewport scales the GIF page to fit the WebView's
                // width.
                mGifView.getSettings().setLoadWithOverviewMode(true);
                mGifView.getSettings().setUseWideViewPort(true);
                // Consuming every touch stops the WebView from scrolling or zooming, and taps
                // inside it do not reach the root view's click listener.
                mGifView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                mGifView.setVisibility(View.VISIBLE);
                // A cached copy is loaded as a file URI; otherwise the remote URL is fetched.
                if (mMedia.hasContentCache(context)) {
                    mGifView.loadUrl(Uri.fromFile(mMedia.getContentCacheFile(context)).toString());
                } else {
                    mGifView.loadUrl(mMedia.getContentUrl());
                }
            } else {
                mImageView.setVisibility(View.VISIBLE);
                if (mMedia.hasContentCache(context)) {
                    // centerCrop with fit scales the image to the view's measured size and crops
                    // the overflow; the logo drawable is shown if loading fails.
                    Picasso.get().load(Uri.fromFile(mMedia.getContentCacheFile(context))).centerCrop().fit().error(R.drawable.img_logo_2_48dp).into(mImageView);
                } else {
                    Picasso.get().load(mMedia.getContentUrl()).centerCrop().fit().error(R.drawable.img_logo_2_48dp).into(mImageView);
                }
            }
        }else{

            // The listener drives the created flag: when the surface appears it is wrapped and a
            // play attempt made; when it goes the player is released, and returning true lets the
            // TextureView release the SurfaceTexture itself.
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mSurface = new Surface(surface);
                    created = true;
                    playVideo();
                }
                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                }
                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    mSurface = null;
                    created = false;
                    stopVideo();
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }

            });
            mTextureView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            // A zero-delay post runs one more play attempt after the current message, which
            // proceeds only if the surface is already available and the fragment resumed.
            mTextureView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideo();
                }
            }, 0);

        }

        view.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed and created together decide whether playVideo may proceed; pausing releases the
        // player, so each resume prepares it from scratch.
        resumed = true;
        playVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        stopVideo();
    }

    @Override
    public void onClick(View v) {
        // Auto-scroll is paused before any dialog or navigation; the paths that end up opening
        // nothing restart it.
        stopBannerAutoScroll();

        final ArrayList<Option> options = new ArrayList<>();
        getOptions(options);

        // With several options the item handler only records the pick and the dismiss listener
        // acts on it, so handling waits until the dialog closes; closing without a pick leaves
        // mSelectedOption null and restarts scrolling. One option is acted on at once, and none
        // just resumes scrolling.
        if (options.size() > 1) {
            ArrayList<String> optionStrings = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                optionStrings.add(options.get(i).title);
            }

            showAlertDialog(R.string.dialog_title_go_to, optionStrings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int index) {
                    mSelectedOption = options.get(index);
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (mSelectedOption != null) {
                        handleSelectedOption();
                    } else {
                        startBannerAutoScroll(false);
                    }
                }
            });
        }else if(options.size() == 1){
            mSelectedOption = options.get(0);
            handleSelectedOption();
        }else {
            startBannerAutoScroll(false);
        }
    }

    // Parses the media tag, a ";"-separated list of "type:id" entries
    private void getOptions(ArrayList<Option> options) {
        // Example: tag "produto:12;video:x;foo" splits into three entries; the first gives a
        // product option with id 12, the second fails Long.parseLong, is reported and dropped, and
        // the third has no colon and is skipped. An empty or blank tag yields no options.
        if(mMedia.getTag() != null && !mMedia.getTag().trim().isEmpty()) {

            String tag = mMedia.getTag();
            if (!tag.endsWith(";")) {
                tag += ";";
            }

            String[] entries = tag.split(";");
            for (String entry : entries) {
                Option option = null;
                String[] typeAndId = entry.split(":");
                // Only the first two colon-separated parts are read, so "video:5:x" still gives id
                // 5.
                if (typeAndId.length > 1) {
                    // Surrounding spaces break matching: " produto:3" matches no type, and
                    // "produto: 3" fails parsing and is dropped.
                    if (typeAndId[0].equalsIgnoreCase(TYPE_PRODUCT)) {
                        option = new Option();
                        option.title = getString(R.string.common_text_product);
                        try {
                            option.id = Long.parseLong(typeAndId[1]);
                        }catch(Exception e)
                        {
                            option = null;
                            // The media id and raw tag are attached as custom keys so the recorded
                            // parse error can be tied to the tag that caused it.
                            FirebaseCrashlytics.getInstance().setCustomKey("MEDIA_ID", Long.toString(mMedia.getId()));
                            FirebaseCrashlytics.getInstance().setCustomKey("TAG", mMedia.getTag());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    if (typeAndId[0].equalsIgnoreCase(TYPE_VIDEO)) {
                        option = new Option();
                        option.title = getString(R.string.common_text_video);
                        try {
                            option.id = Long.parseLong(typeAndId[1]);
                        }catch(Exception e)
                        {
                            option = null;
                            FirebaseCrashlytics.getInstance().setCustomKey("MEDIA_ID", Long.toString(mMedia.getId()));
                            FirebaseCrashlytics.getInstance().setCustomKey("TAG", mMedia.getTag());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    if (typeAndId[0].equalsIgnoreCase(TYPE_DISTRIBUTOR)) {
                        option = new Option();
                        option.title = getString(R.string.common_text_find_distributor);
                        try {
                            option.id = Long.parseLong(typeAndId[1]);
                        }catch(Exception e)
                        {
                            option = null;
                            FirebaseCrashlytics.getInstance().setCustomKey("MEDIA_ID", Long.toString(mMedia.getId()));
                            FirebaseCrashlytics.getInstance().setCustomKey("TAG", mMedia.getTag());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                }

                // Duplicates are kept, so a tag listing the same product twice offers two
                // identical choices.
                if (option != null) {
                    options.add(option);
                }
            }
        }
    }
    /**
     * Dispatch compares the option's title with the localized labels, so those three strings must
     * stay distinct or one option would trigger several branches. Product and distributor need a
     * matching local row from their DAO; a missing row leaves handled false, and auto-scroll
     * restarts.
     */
    private void handleSelectedOption() {
        // When detached this returns without clearing mSelectedOption or restarting auto-scroll.
        if (!isAdded() || getContext() == null) return;

        if (mSelectedOption != null) {
            boolean handled = false;

            if (mSelectedOption.title.equals(getString(R.string.common_text_product)) && mSelectedOption.id != null) {
                Product product = ProductDao.loadProductWithId(getContext(), mSelectedOption.id);
                if (product != null) {
                    handled = true;
                    ProductDetailsActivity.start(getContext(), product);
                }
            }

            // Video counts as handled before loading, because handleVideoLoad restarts auto-scroll
            // itself when the load fails.
            if (mSelectedOption.title.equals(getString(R.string.common_text_video)) && mSelectedOption.id != null) {
                handled = true;
                loadVideo();
            }

            if (mSelectedOption.title.equals(getString(R.string.common_text_find_distributor)) && mSelectedOption.id != null) {
                Venue venue = VenueDao.loadVenueWithId(getContext(), mSelectedOption.id);
                if (venue != null) {
                    handled = true;
                    DistributorDetailsActivity.start(getContext(), venue, null);
                }
            }

            mSelectedOption = null;

            if (!handled) {
                startBannerAutoScroll(false);
            }
        }
    }

    /**
     * Shows a progress dialog and asks DataListController for the list under the option's id; the
     * callback goes through handleVideoLoad, which checks attachment again because the fragment
     * may be gone when it arrives.
     */
    private void loadVideo() {
        if (!isAdded() || getContext() == null) return;
        if (mSelectedOption == null || mSelectedOption.id == null) return;

        showIndeterminateProgressDialog();
        DataListController.getInstance().loadDataList(getContext(), mSelectedOption.id, new DataListController.OnLoadDataListListener() {
            @Override
            public void onLoadDataList(ArrayList<DataList> dataList, boolean success, Exception e) {
                handleVideoLoad(dataList, success);
            }
        });
    }

    private void handleVideoLoad(ArrayList<DataList> dataList, boolean success) {
        if (!isAdded() || getContext() == null) return;

        dismissDialogs();
        mSelectedOption = null;

        // Exactly one entry counts as success; null, empty or several entries show an error and
        // restart auto-scroll with nextCardEnabled true.
        if (dataList != null && dataList.size() == 1) {
            DataList videoEntry = dataList.get(0);
            // The Video is built from the single entry's fields, with the last two string
            // arguments empty.
            Video video = new Video(videoEntry.getId(), videoEntry.getName(), videoEntry.getDataKey(), videoEntry.getParentId(), videoEntry.getLocked(), videoEntry.getActive(), "", "");
            VideoPlayerActivity.start(getContext(), video);
        }else{
            startBannerAutoScroll(true);
            showAlertDialog(R.string.dialog_title_attention, R.string.dialog_message_could_not_load_video_please_try_again);
        }
    }

    /**
     * Only the page that MainActivity reports as current restarts scrolling, so off-screen pages
     * finishing a video or dismissing a dialog do not move the banner.
     */
    public void startBannerAutoScroll(boolean nextCardEnabled) {
        if (getContext() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getContext();
            if (mainActivity.isCurrentPage(position)) {
                mainActivity.startBannerAutoScroll(nextCardEnabled);
            }
        }
    }

    /**
     * Stopping does not check the page position; any attached page can pause the banner.
     */
    private void stopBannerAutoScroll() {
        if (getContext() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getContext();
            mainActivity.stopBannerAutoScroll();
        }
    }

    /**
     * Each guard returns quietly, so repeated calls while preparation is pending or playback runs
     * do nothing. It makes a fresh MediaPlayer, sets the cached file or the remote URL as source,
     * attaches the surface and listeners and calls prepareAsync; onPrepared then sets prepared and
     * calls playVideo again to start.
     */
    private void prepareVideo() {

        Context context = getContext();
        if(context == null)return;
        if(!created)return;
        if(!resumed)return;
        if(preparing)return;
        if(prepared)return;
        if(playing)return;

        try {

            mProgressBar.setVisibility(View.VISIBLE);
            preparing = true;
            mMediaPlayer = new MediaPlayer();
            if(mMedia.hasContentCache(context)) {
                mMediaPlayer.setDataSource(mMedia.getContentCacheFile(context).getPath());
            }else {
                try {
                    mMediaPlayer.setDataSource(context, Uri.parse(mMedia.getContentUrl()));
                } catch (Throwable throwable) {
                    // A player without a source cannot be prepared; the failure ends this attempt
                    // below.
                    throw new IOException(throwable);
                }
            }

            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {


                    mProgressBar.setVisibility(View.GONE);

                    mMediaPlayer = mediaPlayer;

                    preparing = false;
                    prepared = true;
                    playVideo();

                }
            });

            // On error the texture view is hidden and the player released; the view stays
            // invisible afterwards, while the reset flags let a later playVideo prepare again.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {


                    mProgressBar.setVisibility(View.GONE);

                    prepared = false;
                    preparing = false;

                    mTextureView.setVisibility(View.INVISIBLE);

                    stopVideo();
                    return false;
                }
            });

            // When the video ends the player is released and auto-scroll restarts with
            // nextCardEnabled true.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopVideo();
                    startBannerAutoScroll(true);
                }
            });

            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // The source could not be set: the player is let go and the flags reset, so a later
            // play tries again.
            mProgressBar.setVisibility(View.GONE);
            stopVideo();
        }

    }

    /**
     * Every play attempt passes through here. It returns while the surface or resume is missing,
     * while preparing, or while already playing; when not yet prepared it hands off to
     * prepareVideo, whose onPrepared callback calls back in with prepared set.
     */
    public void playVideo(){

        if(!created)return;
        if(!resumed)return;
        if(preparing)return;
        if(playing)return;

        if(prepared){

            if(mMediaPlayer == null)return;

            mProgressBar.setVisibility(View.GONE);

            playing = true;

            float videoWidth;
            float videoHeight;
            float viewWidth;
            float viewHeight;
            float scaleX;
            float scaleY;

            float difX;
            float difY;

            viewWidth = mTextureView.getWidth();
            viewHeight = mTextureView.getHeight();

            videoWidth = mMediaPlayer.getVideoWidth();
            videoHeight = mMediaPlayer.getVideoHeight();

            // A player that reports no size falls back to the view size, which gives a scale of 1
            // on that axis.
            if(videoWidth <= 0) videoWidth = viewWidth;
            if(videoHeight <= 0) videoHeight = viewHeight;

            scaleX = videoWidth / viewWidth;
            scaleY = videoHeight / viewHeight;

            // Both scales are divided by the smaller one, so the video keeps its aspect and covers
            // the view. Example: a 1080x1920 view with 1920x1080 video gives scaleX 1.778 and
            // scaleY 0.5625; divided by 0.5625, scaleY becomes 1.0 and scaleX 3.16.
            if(scaleX >= scaleY) {

                difY = scaleY;

                scaleX /= difY;
                scaleY /= difY;

            }else{

                difX = scaleX;

                scaleX /= difX;
                scaleY /= difX;

            }

            // Scaling about the view's centre crops equal amounts from both edges of the stretched
            // axis.
            int pivotPointX = (int) (viewWidth / 2);
            int pivotPointY = (int) (viewHeight / 2);

            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

            mTextureView.setTransform(matrix);

            // Playback always starts from the beginning, plays once with volume muted, and the
            // banner stops auto-scrolling while it runs.
            mMediaPlayer.seekTo(0);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setVolume(0,0);
            mMediaPlayer.start();

            stopBannerAutoScroll();

        }else{

            prepareVideo();

        }
    }

    /**
     * Resets the three playback flags before stopping and releasing any player, leaving created
     * and resumed alone so the next playVideo can start a new preparation; it is called from
     * onPause, surface destruction, errors, completion and failed setup.
     */
    private void stopVideo(){
        prepared = false;
        preparing = false;
        playing = false;
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

}
