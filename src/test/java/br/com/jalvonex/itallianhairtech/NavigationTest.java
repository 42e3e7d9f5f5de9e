/*
 * Robolectric tests that drive the home screen as a user would: the toolbar's drawer, the drawer
 * entries that open home and the web pages, a web page's progress bar and offline alert, and the
 * product search. Each test starts from AppHost.home() and takes the screen it opens with
 * AppHost.next, waiting with AppHost.idleUntil rather than on drawn frames. The two search tests
 * share search and searchItem, which advance the main looper so the toolbar's menu exists before
 * its search action is used.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.activity.WebViewActivity;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductDetailsActivity;
import br.com.jalvonex.itallianhairtech.config.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTest {

    @Test
    public void theToolbarOpensTheDrawer() {
        MainActivity main = AppHost.home();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The navigation button is added to the toolbar as an ImageButton child, so every such
        // child is clicked instead of relying on its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        // no frame is drawn here: the drawer slides as each frame would move it
        AppHost.idleUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void theDrawerOpensHome() {
        MainActivity main = AppHost.home();
        AppHost.openDrawerItem(main, R.id.nav_home);
        AppHost.next(main, MainActivity.class);
    }

    @Test
    public void theDrawerOpensEachWebPageWithItsTitleAndAddress() {
        MainActivity main = AppHost.home();
        // The three arrays run in parallel: entry i of items opens the page whose toolbar title is
        // titles[i] and whose loaded address is urls[i].
        int[] items = {R.id.nav_sales_tips, R.id.nav_selling_campaign, R.id.nav_tips_and_tendencies, R.id.nav_news_page};
        String[] titles = {Constants.getSalesTipsTitle(app), Constants.getSellingCampaignTitle(app), Constants.getTipsAndTendenciesTitle(app), Constants.getNewsTitle(app)};
        String[] urls = {Constants.URL_SALES_TIPS, "http://www.cosmetics.example/campanhas-vendas/", Constants.URL_TIPS_AND_TENDENCIES, Constants.URL_NEWS};
        for (int i = 0; i < items.length; i++) {
            // Every entry is opened from the same home activity, and AppHost.next takes the screen
            // that home started for it.
            AppHost.openDrawerItem(main, items[i]);
            WebViewActivity page = AppHost.next(main, WebViewActivity.class);
            assertEquals(titles[i], ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
            WebView webView = page.findViewById(R.id.activity_web_view_web_view);
            // The loop index changes on each pass, so the lambda below cannot read urls[i] and
            // uses this effectively final copy instead.
            String url = urls[i];
            AppHost.idleUntil(() -> url.equals(shadowOf(webView).getLastLoadedUrl()));
        }
    }

    @Test
    public void theProgressBarShowsWhileThePageLoads() {
        MainActivity main = AppHost.home();
        AppHost.openDrawerItem(main, R.id.nav_sales_tips);
        WebViewActivity page = AppHost.next(main, WebViewActivity.class);
        WebView webView = page.findViewById(R.id.activity_web_view_web_view);
        View progressBar = page.findViewById(R.id.activity_web_view_progress_bar);
        // The client's callbacks are called directly with no real load, so the progress bar
        // follows only what onPageStarted and onPageFinished do to it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, Constants.URL_SALES_TIPS, null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, Constants.URL_SALES_TIPS);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void offlineAWebPageSaysSoAndClosesWhenDismissed() {
        MainActivity main = AppHost.home();
        // The network is cut before the page opens, so its first connection check already fails.
        AppHost.goOffline();
        AppHost.openDrawerItem(main, R.id.nav_news_page);
        WebViewActivity page = AppHost.next(main, WebViewActivity.class);
        Dialog alert = AppHost.waitForAlert();
        assertEquals(app.getString(R.string.error_message_you_must_be_connected_to_proceed), AppHost.message(alert));
        AppHost.dismiss(alert);
        assertTrue(page.isFinishing());
        // A null last URL shows the page closed without ever asking the web view to load its
        // address.
        assertNull(shadowOf((WebView) page.findViewById(R.id.activity_web_view_web_view)).getLastLoadedUrl());
    }

    @Test
    public void aSearchListsTheMatchesInRedAndATapOpensTheProduct() {
        MainActivity main = AppHost.home();
        RecyclerView results = search(main, "ametista");
        // Rows are read only once the list has items and every one of them is laid out as a child;
        // before that, getChildAt would miss rows.
        AppHost.idleUntil(() -> results.getAdapter().getItemCount() > 0 && results.getChildCount() == results.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            TextView text = results.getChildAt(i).findViewById(R.id.text_1);
            names.add(text.getText().toString());
            // Every result row carries exactly one color span over its text.
            assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class).length);
        }
        assertTrue(names.contains("Matizador Ametista Itallian Color"));
        assertTrue(names.contains("Shampoo Ametista Itallian Color"));

        results.getChildAt(0).performClick();
        ProductDetailsActivity details = AppHost.next(main, ProductDetailsActivity.class);
        // the product screen does not enable the search
        assertNull(searchItem(details));
    }

    @Test
    public void aSearchWithoutMatchShowsAnEmptyList() {
        MainActivity main = AppHost.home();
        RecyclerView results = search(main, "nenhum produto assim");
        // No wait is needed here, because search already returns only once the results popup is
        // showing.
        assertEquals(0, results.getAdapter().getItemCount());
    }

    /**
     * Types the query in the toolbar's search action and gives the list of results once shown.
     */
    private RecyclerView search(BaseActivity activity, String query) {
        // searchItem returns null while the toolbar's menu lacks the search action, and each check
        // advances the clock 100 ms, so the wait lasts until the menu is filled.
        AppHost.idleUntil(() -> searchItem(activity) != null);
        MenuItem item = searchItem(activity);
        // The action view is expanded first so that its SearchView takes the query; passing true
        // to setQuery also submits it.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        // The results appear in the application's latest popup window, and it is used only once it
        // is showing.
        AppHost.idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popupWindow = shadowOf(app).getLatestPopupWindow();
        return (RecyclerView) popupWindow.getContentView();
    }

    private MenuItem searchItem(BaseActivity activity) {
        // the toolbar fills its menu on a later frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Menu.findItem gives null when the menu has no such item, which the product screen test
        // relies on.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
    }
}
