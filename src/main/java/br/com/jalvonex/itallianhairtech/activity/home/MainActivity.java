/*
 * Home screen with a navigation drawer, search and a banner carousel. On creation it either
 * restores the banner list from saved state or asks MediaController for banner medias. It hands
 * the list to BannerPagerAdapter and starts a background download for video banners whose content
 * is not cached. A Timer advances the ViewPager every five seconds from onResume until onPause;
 * ACTION_DOWN stops it and any later touch event restarts it. mBannerMedias is the state shared by
 * the load, the adapter and onSaveInstanceState, so a recreated activity reuses the list instead
 * of loading it again.
 */
package br.com.jalvonex.itallianhairtech.activity.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.BannerPagerAdapter;
import br.com.jalvonex.itallianhairtech.config.Constants;
import br.com.jalvonex.itallianhairtech.controller.ApplicationRatingController;
import br.com.jalvonex.itallianhairtech.controller.MediaController;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.model.User;
import br.com.jalvonex.itallianhairtech.service.ImagesCacheService;
import br.com.jalvonex.itallianhairtech.task.cache.ImagesCacheDownloadAsyncTask;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used both as the first delay and as the period of the auto-scroll timer.
     */
    private static final long BANNER_CHANGE_RATE = 5000;// 5 seconds
    private ViewPager mBannerViewPager;
    private BannerPagerAdapter mBannerAdapter;
    /**
     * Null until a load succeeds or a saved list is restored; null is what makes
     * prepareActivityState start a network load.
     */
    private ArrayList<Media> mBannerMedias = null;
    /**
     * Replaced on every start; stopBannerAutoScroll cancels it but leaves the reference set.
     */
    private Timer mTimer = null;

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a MainActivity is already in the task, the activities
        // above it are removed rather than a second home screen being pushed on top.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views must come first, because prepareActivityState hands data to mBannerAdapter, which
        // prepareViews creates.
        prepareViews();
        prepareActivityState(savedInstanceState);
        sendAnalyticData("Home");

        // The catalogue is stored by now; the service fetches the images it still lacks, so a
        // run that failed is taken up again at the next start.
        startService(ImagesCacheService.getStartIntent(this));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the timer that onPause cancelled; false means the first page change waits a
        // full BANNER_CHANGE_RATE.
        startBannerAutoScroll(false);

    }

    @Override
    protected void onPause() {
        super.onPause();

        stopBannerAutoScroll();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the loaded list across recreation; if no load has succeeded this stores null, and
        // the next onCreate loads again.
        outState.putParcelableArrayList(Media.ARG, mBannerMedias);
    }

    /**
     * Every item only closes the drawer and is reported as handled; no screen is opened here.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        return true;

    }

    private void prepareViews() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        prepareNavigationDrawer(toolbar);

        setSearchEnabled(true);

        mBannerViewPager = findViewById(R.id.activity_main_banner_view_pager);
        mBannerViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Every event other than ACTION_DOWN, including each move, cancels and reschedules
                // the timer, so the next automatic change comes five seconds after the last touch
                // event.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    stopBannerAutoScroll();
                } else {
                    startBannerAutoScroll(false);
                }

                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;

            }
        });
        mBannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Each newly selected page is asked to play its video, whether it was reached by a
                // swipe or by the timer.
                mBannerAdapter.playVideoAtPosition(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mBannerAdapter = new BannerPagerAdapter(getSupportFragmentManager());
        mBannerViewPager.setAdapter(mBannerAdapter);

    }

    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mBannerMedias = savedInstanceState.getParcelableArrayList(Media.ARG);
        }

        if (mBannerMedias == null) {
            attemptBannerLoad(false);
        } else {
            mBannerAdapter.setDataSet(mBannerMedias);
        }

    }

    /**
     * tryAgain true skips the search for uncached video banners; the only call in this class
     * passes false. On failure an error dialog is shown and nothing is retried here.
     */
    private void attemptBannerLoad(boolean tryAgain) {
        showIndeterminateProgressDialog(R.string.dialog_title_wait, R.string.dialog_message_loading_banners_please_wait);

        MediaController.getInstance().loadMedias(MainActivity.this, Constants.MEDIA_TAG_BANNER, false, new MediaController.OnLoadMediasListener() {
            @Override
            public void onLoadMedias(ArrayList<Media> medias, boolean success, Exception exception) {
                if (success && medias != null) {

                    ArrayList<Media> mediasToDownload = new ArrayList<>();

                    if (!tryAgain) {
                        // Video banners that are not cached yet
                        for (Media media : medias) {
                            if (media.getType() == 3 && !media.hasContentCache(MainActivity.this)) {
                                mediasToDownload.add(media);
                            }
                        }
                    }

                    // Downloads run in the background and the list is shown at once, without
                    // waiting for them.
                    if (mediasToDownload.size() != 0) {
                        downloadMedias(mediasToDownload);
                    }

                    dismissDialogs();

                    // Stored before the adapter gets it, so onSaveInstanceState saves exactly what
                    // is displayed.
                    mBannerMedias = medias;
                    mBannerAdapter.setDataSet(mBannerMedias);

                } else {
                    // Without a network the message asks for a connection; any other failure,
                    // including a success with a null list, gets the generic banner error.
                    if (exception instanceof NoInternetConnectionException) {
                        showAlertDialog(R.string.dialog_title_error, R.string.error_message_you_must_be_connected_to_proceed);
                    } else {
                        showAlertDialog(R.string.dialog_title_error, R.string.error_message_could_not_load_banner_medias_please_try_again_later);
                    }
                }
            }
        });

    }

    private void downloadMedias(ArrayList<Media> medias) {
        // Keyed by cache file name, so two medias that share a file name are downloaded once, and
        // the later URL wins.
        HashMap<String, String> contentUrls = new HashMap<>();
        for (Media media : medias) {
            contentUrls.put(media.getContentCacheFileName(), media.getContentUrl());
        }
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new ImagesCacheDownloadAsyncTask(MainActivity.this, contentUrls, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void scrollToNextBannerPage() {
        // Wraps to the first page after the last: with 3 pages, item 2 goes to 0. With no pages, 0
        // < -1 fails and item 0 is set.
        if (mBannerViewPager.getCurrentItem() < mBannerAdapter.getCount() - 1) {
            mBannerViewPager.setCurrentItem(mBannerViewPager.getCurrentItem() + 1, true);
        } else {
            mBannerViewPager.setCurrentItem(0, true);
        }

    }

    public boolean isCurrentPage(int position) {
        return mBannerViewPager.getCurrentItem() == position;
    }

    public void startBannerAutoScroll(boolean firstScroll) {
        // Cancelling first keeps a single timer running even when this is called repeatedly, as
        // the touch listener does.
        stopBannerAutoScroll();

        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer runs its task on its own background thread, but the ViewPager may only be
                // changed on the UI thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollToNextBannerPage();
                    }
                });
            }
        }, BANNER_CHANGE_RATE, BANNER_CHANGE_RATE);

        // true also moves one page immediately, on top of the scheduled changes.
        if (firstScroll) {
            scrollToNextBannerPage();
        }

    }

    public void stopBannerAutoScroll() {
        if (mTimer != null) {
            mTimer.cancel();
        }

    }

    /**
     * Both buttons report the user's id through ratedApplication; only the yes button also opens
     * the app's store page first.
     */
    private void rateApp(final User user) {
        showAlertDialog(
                R.string.dialog_title_rate,
                R.string.dialog_message_rate_this_app,
                R.string.button_not_now,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ApplicationRatingController.getInstance().ratedApplication(MainActivity.this, user.getId());

                    }
                },
                R.string.button_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=br.com.jalvonex.itallianhairtech"));
                        startActivity(intent);

                        ApplicationRatingController.getInstance().ratedApplication(MainActivity.this, user.getId());

                    }
                }
        );

    }

}
