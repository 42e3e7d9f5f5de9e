/*
 * Shows one web page in a WebView inside the shared toolbar-and-drawer screen, with a title and
 * URL passed in through start. onCreate wires the views, then reads the title and URL from the
 * saved state or the launching intent, refusing to run without either, and reports the title to
 * analytics. The page itself is loaded only from onNavigationDrawerUpdated, which first checks
 * connectivity and otherwise shows an alert that closes the screen. A progress bar follows page
 * loading through the WebViewClient callbacks.
 */
package br.com.jalvonex.itallianhairtech.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.network.ServiceFactory;

public class WebViewActivity extends BaseActivity {
    /**
     * These extra keys double as the saved-instance keys, so a fresh launch and a restored state
     * are read the same way.
     */
    private static final String ARG_TITLE = "br.com.jalvonex.itallianhairtech.activity.WebViewActivity.ARG_TITLE";
    private static final String ARG_URL = "br.com.jalvonex.itallianhairtech.activity.WebViewActivity.ARG_URL";

    private String mTitle;
    private String mUrl;

    private WebView mWebView;
    private ProgressBar mProgressBar;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        prepareViews();
        prepareActivityState(savedInstanceState);

        // Runs after prepareActivityState so that mTitle is already set when it is reported.
        sendAnalyticData(mTitle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_TITLE, mTitle);
        outState.putString(ARG_URL, mUrl);
    }

    @Override
    public void onNavigationDrawerUpdated() {
        // With no connection the page is not loaded at all, and dismissing the alert calls finish,
        // closing this screen.
        if (ServiceFactory.hasInternetConnection(this)) {
            mWebView.loadUrl(mUrl);
        } else {
            showAlertDialog(R.string.dialog_title_attention,
                    R.string.error_message_you_must_be_connected_to_proceed,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        }
    }

    private void prepareViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mWebView = findViewById(R.id.activity_web_view_web_view);
        mProgressBar = findViewById(R.id.activity_web_view_progress_bar);

        setSupportActionBar(toolbar);
        prepareNavigationDrawer(toolbar);
        setSearchEnabled(true);

        // The progress bar shows on every page start, including links followed inside the WebView,
        // and hides again when the page finishes.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());
        // JavaScript is turned on for the loaded page; the plain WebChromeClient above supplies
        // the default chrome behaviour.
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    private void prepareActivityState(Bundle savedInstanceState) {
        // A null bundle means a fresh launch, so values come from the intent; after recreation
        // they come from onSaveInstanceState.
        if (savedInstanceState == null) {
            mTitle = getIntent().getStringExtra(ARG_TITLE);
            mUrl = getIntent().getStringExtra(ARG_URL);
        } else {
            mTitle = savedInstanceState.getString(ARG_TITLE);
            mUrl = savedInstanceState.getString(ARG_URL);
        }

        // A missing title or URL crashes the activity here rather than leaving an empty page on
        // screen.
        if (mTitle == null)
            throw new RuntimeException("Title cannot be null");

        if (mUrl == null)
            throw new RuntimeException("Url cannot be null");

        setTitle(mTitle);
    }
}
