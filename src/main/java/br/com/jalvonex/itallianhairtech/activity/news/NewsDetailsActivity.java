/*
 * Shows a single news item received as a Parcelable, with its title in the action bar and its
 * image and text rendered as HTML in a WebView. The item comes from the intent on first creation
 * and from the saved bundle after recreation, under the same "News.ARG" key that start and
 * onSaveInstanceState use. onCreate must keep the order views, then state, then updateViews,
 * because updateViews reads mNews.
 */
package br.com.jalvonex.itallianhairtech.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.model.News;

public class NewsDetailsActivity
        extends BaseActivity {

    // Private properties:
    // - Activity Views:
    private WebView mWebView;
    // - Others:
    private News mNews;

    // Methods:
    // - Public:
    public static void start(Context context, News news) {
        Intent intent = new Intent(context, NewsDetailsActivity.class);
        // This key must match the one that prepareActivityState reads.
        intent.putExtra("News.ARG", news);
        context.startActivity(intent);
    }

    // - Override:
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_details);

        prepareViews();
        prepareActivityState(savedInstanceState);
        updateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Not implemented
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("News.ARG", mNews);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in prepareViews closes this screen and returns to the
                // activity that started it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // - Private:
    private void prepareViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mWebView = findViewById(R.id.activity_news_details_web_view);

        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the up arrow is enabled only when a bar is
        // present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mNews = getIntent().getParcelableExtra("News.ARG");
        } else {
            mNews = savedInstanceState.getParcelable("News.ARG");
        }
    }

    private void updateViews() {
        // mNews is dereferenced without a check, so start must always be given a news item.
        setTitle(mNews.getTitle());

        // FIXME To redesign:
        String htmlText = "<html><body><p style='text-align: center;'>";
        htmlText += "<img src='" + mNews.getImageUrl() + "' style='width: 75%; heigh: auto;'>";
        htmlText += "</p>";
        // The news text is inserted into the markup unescaped, so any HTML it contains is rendered
        // as markup.
        htmlText += "<br>" + mNews.getText();
        htmlText += "</body></html>";
        // Given with its charset and a base, so '%', '#' and accented letters reach the page as
        // they are; loadData would read them as a data URL's escapes.
        mWebView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
    }

}
