/*
 * Shows a paged news list that loads more items as the user reaches its end. loadNewsListPage asks
 * the shared CustomController for one page starting at mIndex * DEFAULT_PAGE_SIZE. onLoadNews
 * appends the result to mNewsList and to the adapter, advances mIndex and stores the server's new
 * total. mLoading keeps a second request from starting while one is pending. The list, index and
 * total survive recreation through the saved bundle, and the first load is posted so that it runs
 * only after the restored state has been read.
 */
package br.com.jalvonex.itallianhairtech.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.news.NewsAdapter;
import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.News;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity
        extends BaseActivity
        implements NewsAdapter.OnAdapterInteractionListener, CustomController.OnLoadNewsListener {

    // Classes based:
    public static final String ARG_INDEX = "NewsActivity.ARG_INDEX";
    public static final String ARG_TOTAL = "NewsActivity.ARG_TOTAL";

    // Definitions:
    public static final int DEFAULT_PAGE_SIZE = 20;

    // Private properties:
    // - Activity Views:
    private View mEmptyStateView;
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    // - RecyclerView Adapter:
    private NewsAdapter mAdapter;
    // - Others:
    private LinearLayoutManager mLayoutManager;

    // Others:
    private int mIndex = 0;
    /**
     * Starts at 1 so the first check, 0 * 20 < 1, passes and page 0 is requested before the real
     * total is known.
     */
    private int mTotal = 1;
    /**
     * Null until the first successful page or a restore; checkEmptyState treats null the same as
     * empty.
     */
    private ArrayList<News> mNewsList = null;
    /**
     * Set by loadNewsListPage and cleared in onLoadNews on both success and failure, so a failed
     * load does not block later requests.
     */
    private boolean mLoading = false;

    // Methods:
    // - Public:
    public static void start(Context context) {
        Intent intent = new Intent(context, NewsActivity.class);
        // If an instance is already on the back stack, the activities above it are closed and that
        // instance is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    // - Life Cycle:
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);
        sendAnalyticData("Not\u00edcias");

        prepareViews();
        // Runs after prepareViews, but before the runnable posted there, so that runnable sees the
        // restored list, index and total.
        prepareActivityState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved with the list so the restored items, the page index and the total stay paired.
        outState.putInt(ARG_INDEX, mIndex);
        outState.putInt(ARG_TOTAL, mTotal);
        outState.putParcelableArrayList("News.ARG", mNewsList);
    }

    // - Private:
    private void prepareViews() {
        mToolbar = findViewById(R.id.toolbar);
        mEmptyStateView = findViewById(R.id.activity_news_empty_state_view);
        mSwipeRefreshLayout = findViewById(R.id.activity_news_swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.activity_news_recycler_view);

        setSupportActionBar(mToolbar);
        prepareNavigationDrawer(mToolbar);
        setSearchEnabled(true);

        // The swipe gesture is off; the layout is used only to show the spinner while a page
        // loads.
        mSwipeRefreshLayout.setEnabled(false);

        mLayoutManager = new LinearLayoutManager(this);
        // mNewsList is still null here because state is restored afterwards, which is why the
        // posted runnable sets the data again.
        mAdapter = new NewsAdapter(this, mNewsList, this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Posted to the view's queue so it runs after onCreate has returned and
        // prepareActivityState has filled mNewsList.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mNewsList == null || mNewsList.size() == 0) {
                    loadNewsListPage();
                } else {
                    // Restored list: the adapter was created before the state was restored
                    mAdapter.setDataSet(mNewsList);
                    checkEmptyState();
                }
            }
        });
    }

    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt(ARG_INDEX, 0);
            mTotal = savedInstanceState.getInt(ARG_TOTAL, 1);
            mNewsList = savedInstanceState.getParcelableArrayList("News.ARG");
        }
    }

    private void loadNewsListPage() {
        // Example: with mTotal 45, pages at mIndex 0, 1 and 2 (offsets 0, 20, 40) are requested;
        // at mIndex 3, 60 < 45 fails and loading stops.
        if (!mLoading && (mIndex * DEFAULT_PAGE_SIZE) < mTotal) {
            mLoading = true;
            mSwipeRefreshLayout.setRefreshing(true);
            CustomController.getInstance().loadNews(this, DEFAULT_PAGE_SIZE, mIndex * DEFAULT_PAGE_SIZE, this);
        }
    }

    // - CustomController -> OnLoadNewsListener:
    @Override
    public void onLoadNews(List<News> newsList, boolean success, int total, Exception exception) {
        mLoading = false;
        mSwipeRefreshLayout.setRefreshing(false);

        if (success && newsList != null) {
            if (mNewsList == null) {
                mNewsList = new ArrayList<>();
            }

            mNewsList.addAll(newsList);

            // The first page replaces the adapter's contents and later pages are appended;
            // mNewsList accumulates all pages either way.
            if (mIndex == 0) {
                mAdapter.setDataSet(newsList);
            } else {
                mAdapter.addToDataSet(newsList);
            }

            mIndex++;
            // Each response replaces the total, so the stopping point follows the latest count
            // from the server.
            mTotal = total;

            checkEmptyState();
        } else {
            // On failure mIndex is unchanged, so the next onReachedLastItem requests the same page
            // again.
            if (exception instanceof NoInternetConnectionException) {
                showAlertDialog(R.string.dialog_title_error,
                        R.string.error_message_you_must_be_connected_to_proceed);
            } else {
                showAlertDialog(R.string.dialog_title_error,
                        R.string.error_message_could_not_load_news_list_please_try_again_later);
            }
        }
    }

    // - NewsAdapter -> OnAdapterInteractionListener:
    @Override
    public void showNews(News news) {
        NewsDetailsActivity.start(this, news);
    }

    @Override
    public void onReachedLastItem() {
        // The same bound that loadNewsListPage checks; that method also skips the call while
        // mLoading is set.
        if ((mIndex * DEFAULT_PAGE_SIZE) < mTotal) {
            loadNewsListPage();
        }
    }

    // - BaseActivity:
    @Override
    public void onNavigationDrawerUpdated() {
        // Not implemented
    }

    // - Others:
    private void checkEmptyState() {
        if (mNewsList == null || mNewsList.size() == 0) {
            mEmptyStateView.setVisibility(View.VISIBLE);
        } else {
            mEmptyStateView.setVisibility(View.GONE);
        }
    }

}
