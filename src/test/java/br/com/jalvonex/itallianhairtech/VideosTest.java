/*
 * Drives the video screens against the stub server's /medias and /data_lists answers: the group
 * list (VideoMediasActivity), one group's videos (VideosActivity) and the player. The tests cover
 * their order, the share intent, recreation that keeps what was loaded, and the failure and
 * offline alerts. The helpers share one pattern. groups() builds the group screen and waits for
 * its two groups, openGroup clicks a row and follows it to VideosActivity, and row scrolls a
 * RecyclerView until the holder at a position is bound, since unbound positions have no view.
 * Overrides returning 500 make any later load fail, so a test can tell kept state from refetched
 * data.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.activity.video.VideoMediasActivity;
import br.com.jalvonex.itallianhairtech.activity.video.VideoPlayerActivity;
import br.com.jalvonex.itallianhairtech.activity.video.VideosActivity;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideosTest extends AppTest {

    @Test
    public void theDrawerOpensTheGroupsAGroupsVideosNewestFirstAndThePlayer() {
        MainActivity main = AppHost.home();
        AppHost.openDrawerItem(main, R.id.nav_videos);
        VideoMediasActivity groups = AppHost.next(main, VideoMediasActivity.class);
        RecyclerView groupList = groups.findViewById(R.id.activity_video_medias_recycler_view);
        // The stub data holds two video groups; every test that loads them waits for exactly two.
        AppHost.idleUntil(() -> groupList.getAdapter().getItemCount() == 2);

        // Group 0 is the "Cortes" group, whose videos are titled in the order below.
        VideosActivity videos = openGroup(groups, 0);
        assertEquals("Cortes", videos.getTitle().toString());
        RecyclerView list = videos.findViewById(R.id.activity_videos_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // Row 0 plays corteBob1203 and row 2 is the corteReto1201 video, so the list shows the
        // higher list_id first.
        assertEquals("Corte bob moderno", title(list, 0));
        assertEquals("Franjas leves", title(list, 1));
        assertEquals("Corte reto passo a passo", title(list, 2));

        row(list, 0).findViewById(R.id.image_1).performClick();
        VideoPlayerActivity player = AppHost.next(videos, VideoPlayerActivity.class);
        YouTubePlayerSupportFragment fragment = (YouTubePlayerSupportFragment) player.getSupportFragmentManager().findFragmentById(R.id.activity_video_player_container);
        // The player is handed the value of the v parameter of the video's watch address. It is
        // polled because the fragment gets its id after the activity starts.
        AppHost.idleUntil(() -> "corteBob1203".equals(fragment.getVideoId()));
    }

    @Test
    public void recreatedScreensShowWhatTheyLoadedAndThePlayerItsVideo() {
        // Activities are built as controllers rather than through AppHost.launch so each can be
        // recreated below.
        ActivityController<VideoMediasActivity> groups = Robolectric.buildActivity(VideoMediasActivity.class).setup();
        RecyclerView groupList = groups.get().findViewById(R.id.activity_video_medias_recycler_view);
        AppHost.idleUntil(() -> groupList.getAdapter().getItemCount() == 2);
        row(groupList, 0).performClick();
        ActivityController<VideosActivity> videos = AppHost.nextController(groups.get(), VideosActivity.class);
        RecyclerView list = videos.get().findViewById(R.id.activity_videos_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).findViewById(R.id.image_1).performClick();
        ActivityController<VideoPlayerActivity> player = AppHost.nextController(videos.get(), VideoPlayerActivity.class);
        // nothing more to load: only what the screens kept can show
        server.override("/medias", 500, "{}");
        server.override("/data_lists", 500, "{}");

        // Each recreate destroys the activity and builds a new one from its saved state. idle then
        // runs whatever the new instances posted.
        groups.recreate();
        videos.recreate();
        player.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Two groups and the same first title after recreation show that the screens restored
        // their lists. With both endpoints now failing, a refetch would have ended in an alert.
        assertEquals(2, ((RecyclerView) groups.get().findViewById(R.id.activity_video_medias_recycler_view)).getAdapter().getItemCount());
        assertEquals("Corte bob moderno", title(videos.get().findViewById(R.id.activity_videos_recycler_view), 0));
        YouTubePlayerSupportFragment fragment = (YouTubePlayerSupportFragment) player.get().getSupportFragmentManager().findFragmentById(R.id.activity_video_player_container);
        AppHost.idleUntil(() -> "corteBob1203".equals(fragment.getVideoId()));
    }

    @Test
    public void groupsRecreatedBeforeTheyLoadedLoadThen() {
        // the first load fails: the screen holds no groups when it is recreated
        server.override("/medias", 500, "{}");
        ActivityController<VideoMediasActivity> groups = Robolectric.buildActivity(VideoMediasActivity.class).setup();
        // The alert is only awaited, not dismissed; the failed screen is then recreated under it.
        AppHost.waitForAlert();
        // The recreated screen kept no groups, so it loads again, and with the override cleared
        // that load succeeds.
        server.override("/medias", 200, null);
        RecyclerView list = groups.recreate().get().findViewById(R.id.activity_video_medias_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theShareViewSharesTheVideosNameAsText() {
        // Group 1 holds a single video.
        VideosActivity videos = openGroup(groups(), 1);
        RecyclerView list = videos.findViewById(R.id.activity_videos_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.view_1).performClick();

        // The share starts a chooser activity, and the ACTION_SEND intent rides inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(videos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the data list entry's full address, not a title.
        assertEquals("https://www.youtube.com/watch?v=mechas1204", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aVideoTheServerDoesNotKnowStopsTheChainAndClosesTheScreen() {
        VideoMediasActivity groups = groups();
        // The middle entry, 1299, is a video the stub cannot describe. Although 1201 and 1203 are
        // known, the list ends up empty because the loading chain stops at the unknown one.
        server.override("/data_lists", 200, "{\"result\": 1, \"response\": ["
                + "{\"list_id\": 1201, \"name\": \"https://www.youtube.com/watch?v=corteReto1201\", \"key\": \"videos_cortes\", \"locked\": 0, \"active\": 1},"
                + "{\"list_id\": 1299, \"name\": \"https://www.youtube.com/watch?v=removido1299\", \"key\": \"videos_cortes\", \"locked\": 0, \"active\": 1},"
                + "{\"list_id\": 1203, \"name\": \"https://www.youtube.com/watch?v=corteBob1203\", \"key\": \"videos_cortes\", \"locked\": 0, \"active\": 1}]}");
        VideosActivity videos = openGroup(groups, 0);

        Dialog alert = AppHost.waitForAlert();
        assertEquals(videos.getString(R.string.error_message_could_not_load_videos_please_try_again_later), AppHost.message(alert));
        assertEquals(0, ((RecyclerView) videos.findViewById(R.id.activity_videos_recycler_view)).getAdapter().getItemCount());
        AppHost.dismiss(alert);
        // Unlike the offline case below, this error closes the videos screen when dismissed.
        assertTrue(videos.isFinishing());
    }

    @Test
    public void offlineTheVideosScreenAsksForAConnectionAndStaysOpen() {
        VideoMediasActivity groups = groups();
        // The groups are already loaded, so only the videos screen meets the missing connection.
        AppHost.goOffline();
        VideosActivity videos = openGroup(groups, 0);

        Dialog alert = AppHost.waitForAlert();
        assertEquals(videos.getString(R.string.error_message_you_must_be_connected_to_proceed), AppHost.message(alert));
        AppHost.dismiss(alert);
        assertFalse(videos.isFinishing());
    }

    @Test
    public void groupsTheServerCannotGiveCloseTheGroupsScreen() {
        // Set before the activity is built, so its first and only load of groups fails.
        server.override("/medias", 500, "{}");
        VideoMediasActivity groups = Robolectric.buildActivity(VideoMediasActivity.class).setup().get();

        Dialog alert = AppHost.waitForAlert();
        assertEquals(groups.getString(R.string.error_message_could_not_load_videos_please_try_again_later), AppHost.message(alert));
        AppHost.dismiss(alert);
        assertTrue(groups.isFinishing());
    }

    private static VideoMediasActivity groups() {
        VideoMediasActivity groups = Robolectric.buildActivity(VideoMediasActivity.class).setup().get();
        RecyclerView list = groups.findViewById(R.id.activity_video_medias_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        return groups;
    }

    private static VideosActivity openGroup(Activity groups, int position) {
        row(groups.findViewById(R.id.activity_video_medias_recycler_view), position).performClick();
        return AppHost.next(groups, VideosActivity.class);
    }

    /**
     * scrollToPosition lays the row out on a later pass. findViewHolderForAdapterPosition returns
     * null until then, so the loop idles until the holder exists.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        // text_1 holds the row's title.
        return ((TextView) row(list, position).findViewById(R.id.text_1)).getText().toString();
    }
}
