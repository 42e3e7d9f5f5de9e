/*
 * Robolectric tests of the paged news list and the news details screen, run against the test
 * server that AppTest provides through server. The first request gives 20 news items, and the list
 * shows one extra row that asks for the next page when bound, so scrolling to the end loads pages
 * two and three (45 items in all). Tests check the order and uniqueness of the loaded items
 * through the saved instance state under "News.ARG", that a recreated screen restores them without
 * a new request, and the empty and failing cases. scrollToEnd and title share the way a row is
 * brought on screen and waited for.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.activity.news.NewsActivity;
import br.com.jalvonex.itallianhairtech.activity.news.NewsDetailsActivity;
import br.com.jalvonex.itallianhairtech.adapter.news.NewsAdapter;
import br.com.jalvonex.itallianhairtech.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {

    @Test
    public void theDrawerOpensTheNewsWithTheFirstPage() {
        NewsActivity news = openNews();
        RecyclerView list = news.findViewById(R.id.activity_news_recycler_view);
        // 20 items and the spacer that asks for the next page
        assertEquals(21, list.getAdapter().getItemCount());
        // Items come newest first, so position 0 holds the highest number, 45.
        assertEquals("Notícia 45", title(list, 0));
    }

    @Test
    public void scrollingToTheEndLoadsPagesTwoAndThreeInOrderThenStops() {
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.activity_news_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 21);
        // 21 rows before; after page two there are 40 items plus the extra row, 41, and after page
        // three (5 items) there are 46.
        scrollToEnd(list, 41);
        scrollToEnd(list, 46);
        // A third scroll to the end must leave the count at 46, so no fourth page is appended once
        // all 45 are loaded.
        scrollToEnd(list, 46);
        assertFalse(((SwipeRefreshLayout) controller.get().findViewById(R.id.activity_news_swipe_refresh_layout)).isRefreshing());

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        ArrayList<News> loaded = state.getParcelableArrayList("News.ARG");
        HashSet<Long> ids = new HashSet<>();
        for (int i = 0; i < loaded.size(); i++) {
            // Position i holds "Notícia " + (45 - i), so the three pages joined in order run from
            // 45 down to 1 with no gap or repeat.
            assertEquals("Notícia " + (45 - i), loaded.get(i).getTitle());
            ids.add(loaded.get(i).getId());
        }
        // 45 distinct ids for 45 rows means no page was loaded twice.
        assertEquals(45, ids.size());

        // a recreated screen shows what it had, without asking again
        server.override("/news", 500, "{}");
        // With the server now failing, 46 rows after recreation can only come from the saved
        // state.
        RecyclerView recreated = controller.recreate().get().findViewById(R.id.activity_news_recycler_view);
        AppHost.idleUntil(() -> recreated.getAdapter().getItemCount() == 46);
    }

    @Test
    public void aRecreatedScreenGoesOnToTheNextPage() {
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.activity_news_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 21);

        // The recreated screen must keep the page it reached, so its end row asks for page two
        // rather than page one again.
        RecyclerView recreated = controller.recreate().get().findViewById(R.id.activity_news_recycler_view);
        AppHost.idleUntil(() -> recreated.getAdapter().getItemCount() == 21);
        scrollToEnd(recreated, 41);
        // Position 20 is the first item of page two: 45 - 20 = 25.
        assertEquals("Notícia 25", title(recreated, 20));
    }

    @Test
    public void theListsRowChangesAddUpToItsRowsWithTheSpacer() {
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.activity_news_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 21);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        ArrayList<News> page = state.getParcelableArrayList("News.ARG");

        // A fresh adapter is filled by hand so that every row notification it sends can be
        // counted.
        NewsAdapter adapter = new NewsAdapter(app, null, controller.get());
        int[] rows = new int[1];
        // Only insertions and removals are tallied; a change notified as a range change or a full
        // data set change would leave rows behind getItemCount and fail the assertions below.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                rows[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                rows[0] -= itemCount;
            }
        });
        adapter.setDataSet(page);
        assertEquals(adapter.getItemCount(), rows[0]);
        // Clearing the data set must be notified as removals that bring the tally down to the
        // remaining row count.
        adapter.setDataSet(null);
        assertEquals(adapter.getItemCount(), rows[0]);
        adapter.addToDataSet(page);
        assertEquals(adapter.getItemCount(), rows[0]);
    }

    @Test
    public void noNewsShowsTheEmptyState() {
        // A successful answer with a total of 0 and no items.
        server.override("/news", 200, "{\"result\": 1, \"response\": {\"total\": 0, \"items\": []}}");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        View emptyState = news.findViewById(R.id.activity_news_empty_state_view);
        AppHost.idleUntil(() -> emptyState.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedPageShowsItsAlertAndIsAskedForAgain() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView list = news.findViewById(R.id.activity_news_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 21);
        server.override("/news", 500, "{}");
        // Bringing the end row into view asks for page two, which the server now refuses.
        list.scrollToPosition(20);
        assertEquals(news.getString(R.string.error_message_could_not_load_news_list_please_try_again_later), AppHost.message(AppHost.waitForAlert()));

        server.override("/news", 200, null);
        // Once /news answers 200 again, the end row asks for page two again, and its first item
        // lands at position 20.
        scrollToEnd(list, 41);
        assertEquals("Notícia 25", title(list, 20));
    }

    @Test
    public void aTapOpensTheItemsPageAndUpClosesIt() {
        NewsActivity news = openNews();
        RecyclerView list = news.findViewById(R.id.activity_news_recycler_view);
        // Position 1 is the second newest item, "Notícia 44".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        NewsDetailsActivity details = AppHost.next(news, NewsDetailsActivity.class);

        assertEquals("Notícia 44", details.getTitle().toString());
        // given as text with its charset: the accent, '%' and '#' are not read as a data URL's escapes
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) details.findViewById(R.id.activity_news_details_web_view)).getLastLoadDataWithBaseURL();
        assertEquals("UTF-8", page.encoding);
        // The image address in the text is built from the test server's base URL.
        assertTrue(page.data.contains("Texto da notícia 44.") && page.data.contains(server.getBaseUrl() + "files/news.png"));
        // Up is sent through onOptionsItemSelected with the android.R.id.home item, and the screen
        // must finish in answer.
        details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(details.isFinishing());
    }

    private static NewsActivity openNews() {
        MainActivity main = AppHost.home();
        AppHost.openDrawerItem(main, R.id.nav_news);
        NewsActivity news = AppHost.next(main, NewsActivity.class);
        RecyclerView list = news.findViewById(R.id.activity_news_recycler_view);
        // Any row at all means the first page has arrived.
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return news;
    }

    /**
     * Scrolls from the top to the end as a user does, so the end row is bound anew.
     */
    private static void scrollToEnd(RecyclerView list, int count) {
        // With 21 rows, end is 20, and the list is scrolled to 0, then 10, then 20, idling the
        // main looper after each step.
        int end = list.getAdapter().getItemCount() - 1;
        for (int position : new int[]{0, end / 2, end}) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits until the page the end row asked for has been added and the list holds count rows.
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == count);
    }

    private static String title(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Waits until the row at that position is bound, since scrollToPosition lays it out only
        // on a later pass.
        AppHost.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((android.widget.TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_1)).getText().toString();
    }
}
