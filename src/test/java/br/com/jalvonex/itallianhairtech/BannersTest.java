/*
 * Robolectric tests of the home screen's banner pager, run against the stub server's banner data.
 * Each test starts from the home screen with its banners loaded and the auto-scroll stopped.
 * Helpers then walk the pager to a banner by its media id, read the scroll's timer by reflection,
 * and wait for the dialogs and screens a tap opens. Video banners are driven through
 * ShadowMediaPlayer listeners that record every player the app creates, and through surface
 * callbacks the test invokes itself.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import br.com.jalvonex.itallianhairtech.activity.distributor.DistributorDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.video.VideoPlayerActivity;
import br.com.jalvonex.itallianhairtech.adapter.BannerPagerAdapter;
import br.com.jalvonex.itallianhairtech.database.dao.VenueDao;
import br.com.jalvonex.itallianhairtech.fragment.MediaFragment;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.model.Product;
import br.com.jalvonex.itallianhairtech.model.Venue;
import br.com.jalvonex.itallianhairtech.model.Video;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The home screen's banners (stubs/data/banners.json): how each kind shows, the video banners'
 * download, what a tap on a banner opens, and the rules of the auto-scroll.
 */
@RunWith(RobolectricTestRunner.class)
public class BannersTest extends AppTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // home() returns once the splash has started MainActivity; the pager's adapter fills only
        // afterwards, so it is waited for too.
        main = AppHost.home();
        AppHost.idleUntil(() -> pager().getAdapter().getCount() > 0);
        // no page turns on the clock while a test runs; the app's own calls start the scroll again
        main.stopBannerAutoScroll();
    }

    @After
    public void tearDown() {
        // Stopped again, as some tests start the scroll, and a live Timer would go on turning
        // pages after the test.
        main.stopBannerAutoScroll();
    }

    @Test
    public void anImageBannerShowsInItsImageView() {
        View page = showBanner(2).getView();
        ImageView image = page.findViewById(R.id.fragment_media_image_view);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.fragment_media_gif_image_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.fragment_media_video_view).getVisibility());
        // the served picture, fitted to the page (the error logo keeps its own size)
        AppHost.idleUntil(() -> image.getDrawable() != null);
        assertEquals(image.getWidth(), image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aGifBannerShowsInItsWebViewFromItsUrl() {
        View page = showBanner(300).getView();
        WebView gif = page.findViewById(R.id.fragment_media_gif_image_view);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.fragment_media_image_view).getVisibility());
        assertEquals(server.getBaseUrl() + "files/banner_300.gif", shadowOf(gif).getLastLoadedUrl());
    }

    @Test
    public void videoBannersNotCachedAreDownloadedIntoTheFilesDirectory() throws Exception {
        File cached = new File(app.getFilesDir(), "media_301_content");
        byte[] served = Files.readAllBytes(new File("stubs/files/banner_301.mp4").toPath());
        // The download starts with the home screen, so the test waits for the file to reach the
        // served size; a matching length alone could come midway through, hence the byte
        // comparison after.
        AppHost.idleUntil(() -> cached.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void aVideoBannerPlaysMutedFromItsCachedFileAndHoldsThePagerWhileItPlays() throws Exception {
        File cached = new File(app.getFilesDir(), "media_301_content");
        // The cached file must exist before the page plays, or the player is given the banner's
        // remote address instead, as the test further down relies on.
        AppHost.idleUntil(() -> cached.length() > 0);
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source reports a 1000 ms duration and no preparation delay, so preparing
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records each player the app creates, in order, so the test can reach players it is never
        // handed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        View page = showBanner(301).getView();
        // The page before completion, to check afterwards that the pager moved on by one and wraps
        // past the last page.
        int position = pager().getCurrentItem();
        // the scroll runs, as the home screen's resume starts it
        main.startBannerAutoScroll(false);
        TextureView video = page.findViewById(R.id.fragment_media_video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        // the surface comes up, as Android's renderer would make it
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 36);
        AppHost.idleUntil(() -> !players.isEmpty() && players.get(0).isPlaying());

        MediaPlayer player = players.get(0);
        // The player was given the cached file's path, not the banner's address.
        assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(player).getDataSource());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player).getRightVolume(), 0f);
        // While the video plays the timer is cancelled, so no page turns mid-video.
        assertFalse(autoScrolling());

        // at its end the pager moves on; selecting the page again plays it again
        shadowOf(player).invokeCompletionListener();
        // With four banners and the video on page 3, for example, the pager wraps to page 0.
        assertEquals((position + 1) % pager().getAdapter().getCount(), pager().getCurrentItem());
        assertTrue(autoScrolling());
        // Selecting the page again makes a second player rather than reusing the first, hence the
        // wait for a size of 2.
        pager().setCurrentItem(position);
        AppHost.idleUntil(() -> players.size() == 2 && players.get(1).isPlaying());
    }

    @Test
    public void aVideoOfAnotherShapeThanItsPageCoversItWithItsShapeKept() {
        File cached = new File(app.getFilesDir(), "media_301_content");
        AppHost.idleUntil(() -> cached.length() > 0);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // a 4:3 video, as the player would read from the file
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 480);
            players.add(player);
        });

        TextureView video = showBanner(301).getView().findViewById(R.id.fragment_media_video_view);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 36);
        AppHost.idleUntil(() -> !players.isEmpty() && players.get(0).isPlaying());
        float[] scale = new float[9];
        // getTransform(null) gives a new matrix; its values array is read at MSCALE_X and
        // MSCALE_Y.
        video.getTransform(null).getValues(scale);
        // The shown size is the view's size times each scale: for a 64x36 view, scales 1 and 48/36
        // give 64x48, a 4:3 shape that covers the view.
        float shownWidth = video.getWidth() * scale[Matrix.MSCALE_X];
        float shownHeight = video.getHeight() * scale[Matrix.MSCALE_Y];
        assertEquals(640f / 480f, shownWidth / shownHeight, 0.01f);
        // A smaller scale of 1 means one side matches the page exactly and the other overflows it,
        // so the page is covered with no gap.
        assertEquals(1f, Math.min(scale[Matrix.MSCALE_X], scale[Matrix.MSCALE_Y]), 0.001f);
    }

    @Test
    public void aVideoWhoseAddressThePlayerCannotTakeHidesItsSpinnerAndIsTriedAgain() throws Exception {
        File cached = new File(app.getFilesDir(), "media_301_content");
        AppHost.idleUntil(() -> cached.length() > 0);
        // Without the cached file the page falls back to the banner's content URL, which the
        // shadow player is made to reject below.
        assertTrue(cached.delete());
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        MediaFragment fragment = showBanner(301);
        // addException makes setDataSource on that source throw the IOException, as a player that
        // cannot take the address would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(fragment.getArguments().<Media>getParcelable(Media.ARG).getContentUrl()), new IOException("unsupported"));
        TextureView video = fragment.getView().findViewById(R.id.fragment_media_video_view);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 36);
        AppHost.idleUntil(() -> players.size() == 1);
        // Runs whatever the failure left queued on the main looper before the spinner is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.fragment_media_progress).getVisibility());

        fragment.playVideo();
        // playVideo makes a new player at once, so a count of 2 shows the failed attempt leaves a
        // retry possible.
        assertEquals(2, players.size());
    }

    @Test
    public void aProductTagOpensTheProductFromTheDatabase() {
        showBanner(2).getView().performClick();
        Intent intent = startedBy(main);
        assertEquals(ProductDetailsActivity.class.getName(), intent.getComponent().getClassName());
        Product product = intent.getParcelableExtra(Product.ARG);
        assertEquals(1, product.getId());
    }

    @Test
    public void aVideoTagPlaysTheServersDataListInTheYouTubePlayer() {
        showBanner(300).getView().performClick();
        VideoPlayerActivity player = AppHost.next(main, VideoPlayerActivity.class);
        YouTubePlayerSupportFragment youTube = (YouTubePlayerSupportFragment) player.getSupportFragmentManager()
                .findFragmentById(R.id.activity_video_player_container);
        // The YouTube fragment gets its video id only after setup, so the test waits for it.
        AppHost.idleUntil(() -> youTube.getVideoId() != null);
        assertEquals("Bnr300xYz", youTube.getVideoId());
    }

    @Test
    public void aVideoWithoutAYouTubeIdSaysItCouldNotLoadAndCloses() {
        Video video = new Video(300, null, "banner_videos", 0, 0, 1, "", "");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, VideoPlayerActivity.getStartIntent(app, video)).setup().get();
        Dialog alert = AppHost.waitForAlert();
        assertEquals(app.getString(R.string.error_message_could_not_load_video_please_try_again), AppHost.message(alert));
        AppHost.dismiss(alert);
        // Dismissing the alert runs its dismiss listener, which finishes the player screen.
        assertTrue(player.isFinishing());
    }

    @Test
    public void aDistributorTagShowsTheVenueWithWhatItHolds() {
        showBanner(301).getView().performClick();
        DistributorDetailsActivity details = AppHost.next(main, DistributorDetailsActivity.class);
        assertEquals("Distribuidora Paulista", shown(details, R.id.activity_distributor_details_name_text_view));
        assertEquals("Rua Augusta, 100 - São Paulo - SP", shown(details, R.id.activity_distributor_details_address_text_view));
        assertEquals("(11) 3333-0000", shown(details, R.id.activity_distributor_details_phone1_text_view));
        assertEquals("contato@distribuidora.example", shown(details, R.id.activity_distributor_details_email_text_view));
        assertEquals("11999990000", shown(details, R.id.activity_distributor_details_whatsapp_text_view));
        // what the venue does not hold, and the distance without a position
        assertNull(shown(details, R.id.activity_distributor_details_phone2_text_view));
        assertNull(shown(details, R.id.activity_distributor_details_instagram_text_view));
        assertNull(shown(details, R.id.activity_distributor_details_distance_text_view));
    }

    @Test
    public void aDistributorGivenAPositionShowsItsDistance() {
        // Venue 1 comes from the local database the home screen synced.
        Venue venue = VenueDao.loadVenueWithId(app, 1);
        // a tenth of a degree of latitude north of the venue: about 11.1 km
        DistributorDetailsActivity.start(main, venue, new LatLng(venue.getLatitude() + 0.1, venue.getLongitude()));
        DistributorDetailsActivity details = AppHost.next(main, DistributorDetailsActivity.class);
        // The expected text uses the same format string with 11.1f, so the rounded value is
        // checked rather than the wording.
        assertEquals(app.getString(R.string.activity_distributor_details_text_distance, 11.1f),
                shown(details, R.id.activity_distributor_details_distance_text_view));
    }

    @Test
    public void severalTargetsOfferAGoToListFirst() throws Exception {
        View page = showBanner(302).getView();
        page.performClick();
        AlertDialog list = goToList();
        assertEquals(app.getString(R.string.common_text_product), item(list, 0));
        assertEquals(app.getString(R.string.common_text_video), item(list, 1));
        assertEquals(app.getString(R.string.common_text_find_distributor), item(list, 2));
        // closed without a choice: the scroll goes on
        AppHost.dismiss(list);
        assertTrue(autoScrolling());
        // The cancelled list started no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        page.performClick();
        AlertDialog again = goToList();
        // While the list shows the scroll is stopped, so a page turn cannot come before the
        // choice.
        assertFalse(autoScrolling());
        choose(again, 2);
        assertEquals(1, AppHost.next(main, DistributorDetailsActivity.class).getIntent().<Venue>getParcelableExtra(Venue.ARG).getId());
    }

    @Test
    public void theTagParserSkipsUnknownTypesAndMissingOrNonNumericIds() {
        // "marca:1;produto:;video:abc;distribuidor:1" leaves the distributor alone: no list
        showBanner(303).getView().performClick();
        Intent intent = startedBy(main);
        assertEquals(DistributorDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // A showing AlertDialog would mean a list came up; with one valid target the tap goes
        // straight to it.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBannerWithoutATagRestartsTheScroll() throws Exception {
        showBanner(3).getView().performClick();
        assertTrue(autoScrolling());
        // Runs what the tap posted, so even a late start would be caught below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void idsTheDatabaseOrServerDoNotHoldKeepHomeAndRestartTheScroll() throws Exception {
        View page = showBanner(304).getView();
        int position = pager().getCurrentItem();
        // Each of these two rows names an id the local database lacks: the choice starts nothing
        // and leaves the scroll running.
        for (int choice : new int[]{0, 2}) {
            page.performClick();
            choose(goToList(), choice);
            assertTrue(autoScrolling());
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        page.performClick();
        choose(goToList(), 1);
        // The video row asks the server behind a progress dialog; the alert is looked for once
        // that dialog is gone.
        AppHost.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog alert = AppHost.waitForAlert();
        assertEquals(app.getString(R.string.dialog_message_could_not_load_video_please_try_again), AppHost.message(alert));
        // a failed video moves on to the next banner at once
        assertEquals((position + 1) % pager().getAdapter().getCount(), pager().getCurrentItem());
        assertTrue(autoScrolling());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aTouchOnThePagerStopsTheScrollAndTheNextTouchRestartsIt() throws Exception {
        // The listener the home screen set on the pager, called here directly with made-up events.
        View.OnTouchListener touch = shadowOf(pager()).getOnTouchListener();
        main.startBannerAutoScroll(false);
        // the pager still gets the events, to swipe
        assertFalse(touch.onTouch(pager(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertFalse(autoScrolling());
        // The up event, 50 ms later, starts the timer again.
        assertFalse(touch.onTouch(pager(), MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0)));
        assertTrue(autoScrolling());
    }

    @Test
    public void theScrollMovesOnAPageAndAfterTheLastBackToTheFirst() {
        ViewPager pager = pager();
        main.startBannerAutoScroll(true);
        // startBannerAutoScroll(true) turns a page at once: from page 0, where setUp left the
        // pager, to page 1.
        assertEquals(1, pager.getCurrentItem());
        // Steps to the last page so that one more scroll wraps: with five banners, page 4 goes to
        // 0.
        while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1)
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        main.startBannerAutoScroll(true);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aRecreatedHomeScreenShowsTheBannersItSavedOnTheSamePage() {
        // A second home screen built directly, not through the splash, so its controller can
        // recreate it.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = home.get().findViewById(R.id.activity_main_banner_view_pager);
        // More than two banners, so page 2 exists.
        AppHost.idleUntil(() -> pager.getAdapter().getCount() > 2);
        int banners = pager.getAdapter().getCount();
        // turned past the first pages, as the auto-scroll leaves it
        pager.setCurrentItem(2);
        // recreate saves the state, destroys the activity and builds a new one from that state;
        // the pager's count and page must survive it.
        home.recreate();
        ViewPager recreated = home.get().findViewById(R.id.activity_main_banner_view_pager);
        assertEquals(banners, recreated.getAdapter().getCount());
        assertEquals(2, recreated.getCurrentItem());
        // This screen is not main, so tearDown would leave its timer running.
        home.get().stopBannerAutoScroll();
    }

    private ViewPager pager() {
        return main.findViewById(R.id.activity_main_banner_view_pager);
    }

    /**
     * Swipes the banner pager on, a page at a time as a user does, to the banner with this media
     * id, and gives its page.
     */
    private MediaFragment showBanner(long mediaId) {
        ViewPager pager = pager();
        BannerPagerAdapter adapter = (BannerPagerAdapter) pager.getAdapter();
        while (true) {
            // getItem gives the fragment of the current page; its Media argument holds the
            // banner's id.
            MediaFragment fragment = (MediaFragment) adapter.getItem(pager.getCurrentItem());
            if (fragment.getArguments().<Media>getParcelable(Media.ARG).getId() == mediaId)
                return fragment;
            // Fails rather than looping on when the last page passes without a match.
            assertTrue("no banner " + mediaId, pager.getCurrentItem() < adapter.getCount() - 1);
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            // Runs the work the page change posted, so the new page has settled before its
            // fragment is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Whether the home screen's banner timer runs: a cancelled Timer takes no more tasks.
     */
    private boolean autoScrolling() throws Exception {
        // mTimer is private to MainActivity, so it is read by reflection; a missing field throws
        // NoSuchFieldException and fails the test.
        Field field = MainActivity.class.getDeclaredField("mTimer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(main);
        if (timer == null)
            return false;
        TimerTask probe = new TimerTask() {
            @Override
            public void run() {
            }
        };
        try {
            // Scheduling on a cancelled Timer throws IllegalStateException; a live timer takes the
            // probe, which is cancelled at once and never runs in its 60 s delay.
            timer.schedule(probe, 60000);
            probe.cancel();
            return true;
        } catch (IllegalStateException cancelled) {
            return false;
        }
    }

    private static Intent startedBy(MainActivity main) {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes what it returns, so the intent is kept from the one call
        // that found it.
        AppHost.idleUntil(() -> (intent[0] = shadowOf(main).getNextStartedActivity()) != null);
        return intent[0];
    }

    /**
     * The text of a view that shows, or null when it is hidden.
     */
    private static String shown(DistributorDetailsActivity details, int id) {
        TextView view = details.findViewById(id);
        // INVISIBLE and GONE both count as not shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static AlertDialog goToList() {
        // Only an AlertDialog that has a list view counts, so a plain message alert does not end
        // the wait.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String item(AlertDialog list, int index) {
        return list.getListView().getAdapter().getItem(index).toString();
    }

    /**
     * Taps the list's item: the list closes, and its choice is acted on.
     */
    private static void choose(AlertDialog list, int index) {
        ListView items = list.getListView();
        // performItemClick needs the row's view; a fresh one from the adapter serves, with the
        // index given as both position and id.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        // Runs the posted dismiss and what the choice posted, before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
