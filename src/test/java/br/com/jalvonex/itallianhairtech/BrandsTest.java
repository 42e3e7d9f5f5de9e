/*
 * Drives the brand screens through Robolectric from the home screen and checks each result against
 * the brand table, read straight from the database. To reach a screen, the helpers find where the
 * list's own query puts a brand, turn that index into a row and a left or right picture, and tap
 * it. That is how a test gets to a sub-brand list and then to a sub-brand's details. Several tests
 * delete rows after a screen has loaded, so what still shows must come from the screen's saved
 * state. The write and position helpers each open and close their own DatabaseHelper connection.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.jalvonex.itallianhairtech.activity.brand.BrandDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.brand.BrandsActivity;
import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductDetailsActivity;
import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrandsTest extends AppTest {

    /**
     * Selection for brands with no parent. It is appended after WHERE in both counts and
     * position's query, so it must stay a bare SQL condition with no leading keyword.
     */
    private static final String TOP_LEVEL = "parent_media_id <= 0";

    @Test
    public void theDrawerOpensTheTopLevelBrandsTwoPerRow() {
        MainActivity main = AppHost.home();
        AppHost.openDrawerItem(main, R.id.nav_brands);
        BrandsActivity brands = AppHost.next(main, BrandsActivity.class);

        RecyclerView list = brands.findViewById(R.id.activity_brands_recycler_view);
        long topLevel = count("brand WHERE " + TOP_LEVEL);
        // Two brands share a row, so the row count is the top-level count rounded up: 5 brands
        // give (5 + 1) / 2 = 3 rows, and 4 brands give (4 + 1) / 2 = 2.
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == (topLevel + 1) / 2);
        // The stub data must also hold sub-brands, or the top-level filter checked above could not
        // be told apart from listing every brand.
        assertTrue(count("brand WHERE parent_media_id > 0") > 0);
        assertEquals(app.getString(R.string.nav_brands), ((Toolbar) brands.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aRecreatedListShowsTheBrandsItSaved() {
        MainActivity main = AppHost.home();
        BrandsActivity.start(main, true);
        // Built from the started intent rather than through AppHost.next, so the controller is
        // kept for the recreate below.
        ActivityController<BrandsActivity> brands = Robolectric.buildActivity(BrandsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = brands.get().findViewById(R.id.activity_brands_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        int rows = list.getAdapter().getItemCount();
        // gone from the database: only what the screen kept can show
        write("DELETE FROM brand WHERE " + TOP_LEVEL);

        // recreate runs the save and restore cycle. With the rows already deleted, an equal count
        // shows the list came from saved state and not from a new query.
        RecyclerView recreated = brands.recreate().get().findViewById(R.id.activity_brands_recycler_view);
        assertEquals(rows, recreated.getAdapter().getItemCount());
    }

    @Test
    public void aBrandWithSubBrandsOpensTheirListUnderItsTitle() {
        BrandsActivity brands = openBrands();
        tapBrand(brands, TOP_LEVEL, "Itallian Pro");
        // Tapping a brand that has sub-brands starts another BrandsActivity rather than the
        // details screen.
        BrandsActivity subBrands = AppHost.next(brands, BrandsActivity.class);

        assertEquals("Itallian Pro", ((Toolbar) subBrands.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = subBrands.findViewById(R.id.activity_brands_recycler_view);
        // its two sub-brands share one row
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aBrandWithoutSubBrandsShowsItsCategoriesWithVolumetryHeaders() {
        BrandDetailsActivity details = openDetails().get();

        assertEquals("Itallian Pro Color", text(details, R.id.activity_brand_details_name_text_view));
        // the brand's logo in the toolbar, fitted to its view (the error logo keeps its own size)
        ImageView logo = details.findViewById(R.id.toolbar_image_view);
        // The logo arrives after setup, so the test waits for a drawable before comparing heights.
        AppHost.idleUntil(() -> logo.getDrawable() != null);
        assertEquals(logo.getHeight(), logo.getDrawable().getIntrinsicHeight());
        assertEquals("Coloração e tratamento pós-química.", text(details, R.id.activity_brand_details_description_text_view).trim());
        LinearLayout rows = details.findViewById(R.id.activity_brand_details_products_by_category_linear_layout);
        // One block per category, each holding a header text in text_1 and a nested list in
        // recycler_1.
        assertEquals(2, rows.getChildCount());
        // the category of the lower display order first; products sorted by volumetry under headers
        assertEquals("Tratamento", text(rows.getChildAt(0), R.id.text_1));
        // The nested list mixes volumetry headers and product names in one adapter: the 1 L header
        // comes before its two products, then the 500 g header before its one.
        assertEquals(Arrays.asList("1 L", "Condicionador Pro", "Shampoo Pro", "500 g", "Máscara Pro"), rowTexts(rows.getChildAt(0)));
        assertEquals("Coloração", text(rows.getChildAt(1), R.id.text_1));
        assertEquals(Arrays.asList("60 g", "Coloração Creme 7.0", "900 ml", "Ativador Color"), rowTexts(rows.getChildAt(1)));
    }

    @Test
    public void aProductTapOpensItsDetails() {
        BrandDetailsActivity details = openDetails().get();
        LinearLayout rows = details.findViewById(R.id.activity_brand_details_products_by_category_linear_layout);
        RecyclerView products = rows.getChildAt(0).findViewById(R.id.recycler_1);
        // Position 1, not 0: position 0 of the first category's list is the 1 L header, and
        // position 1 is its first product, Condicionador Pro.
        AppHost.idleUntil(() -> products.findViewHolderForAdapterPosition(1) != null);

        products.findViewHolderForAdapterPosition(1).itemView.performClick();
        ProductDetailsActivity product = AppHost.next(details, ProductDetailsActivity.class);
        // The product screen fills its name after it starts, so the test waits for a non-empty
        // text before comparing it.
        AppHost.idleUntil(() -> !text(product, R.id.activity_product_details_name_value_text_view).isEmpty());
        assertEquals("Condicionador Pro", text(product, R.id.activity_product_details_name_value_text_view));
    }

    @Test
    public void pullingTheListReloadsItFromTheDatabase() throws Exception {
        BrandsActivity brands = openBrands();
        RecyclerView list = brands.findViewById(R.id.activity_brands_recycler_view);
        // All top-level brands are removed while the list still shows them. After the pull, an
        // empty adapter proves the refresh queried the database again.
        write("DELETE FROM brand WHERE " + TOP_LEVEL);

        pull(brands.findViewById(R.id.activity_brands_swipe_refresh_layout));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aBrandWithNoContentYetSaysSoAndCloses() {
        BrandsActivity brands = openBrands();
        // The index is taken before the delete, because position can no longer find a brand once
        // it is removed.
        int index = position(TOP_LEVEL, "Itallian Home");
        // the catalogue lost the brand after the list was shown
        write("DELETE FROM brand WHERE title = ?", "Itallian Home");
        tap(brands, index);
        // The details screen still starts. Its own load finds no brand, and it reports that in an
        // alert.
        BrandDetailsActivity details = AppHost.next(brands, BrandDetailsActivity.class);

        Dialog alert = AppHost.waitForAlert();
        assertEquals(app.getString(R.string.error_message_brand_has_not_info_yet_please_check_again_later), AppHost.message(alert));
        AppHost.dismiss(alert);
        // Dismissing the alert is what closes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void aRecreatedDetailsScreenKeepsWhatItLoaded() {
        ActivityController<BrandDetailsActivity> controller = openDetails();
        // gone from the database: a new load would find no brand
        write("DELETE FROM brand WHERE title = ?", "Itallian Pro Color");

        BrandDetailsActivity recreated = controller.recreate().get();
        assertEquals("Itallian Pro Color", text(recreated, R.id.activity_brand_details_name_text_view));
        LinearLayout rows = recreated.findViewById(R.id.activity_brand_details_products_by_category_linear_layout);
        assertEquals(2, rows.getChildCount());
        // no new loading dialog
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(recreated.isFinishing());
    }

    /**
     * Starts the brand list straight from the home screen instead of through the drawer, and
     * returns it once its adapter holds rows.
     */
    private BrandsActivity openBrands() {
        MainActivity main = AppHost.home();
        BrandsActivity.start(main, true);
        BrandsActivity brands = AppHost.next(main, BrandsActivity.class);
        RecyclerView list = brands.findViewById(R.id.activity_brands_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return brands;
    }

    /**
     * Opens the details of a sub-brand, from the list of the top-level brands.
     */
    private ActivityController<BrandDetailsActivity> openDetails() {
        BrandsActivity brands = openBrands();
        tapBrand(brands, TOP_LEVEL, "Itallian Pro");
        BrandsActivity subBrands = AppHost.next(brands, BrandsActivity.class);
        // The sub-brand selection and order must match the sub-brand list's own query, or position
        // would give an index that points at a different picture.
        tapBrand(subBrands, "parent_media_id = 600", "Itallian Pro Color");
        Intent[] intent = new Intent[1];
        // The details start is polled for, since the tap may post it. The one-element array lets
        // the lambda hand the intent out.
        AppHost.idleUntil(() -> (intent[0] = shadowOf(subBrands).getNextStartedActivity()) != null);
        // Returned as a controller so callers can recreate the screen.
        ActivityController<BrandDetailsActivity> details = Robolectric.buildActivity(BrandDetailsActivity.class, intent[0]).setup();
        LinearLayout rows = details.get().findViewById(R.id.activity_brand_details_products_by_category_linear_layout);
        // The category blocks come from an asynchronous load, so the test waits until at least one
        // is added.
        AppHost.idleUntil(() -> rows.getChildCount() > 0);
        return details;
    }

    private void tapBrand(BrandsActivity screen, String selection, String title) {
        tap(screen, position(selection, title));
    }

    /**
     * Where the list's own query (the selection, ordered by display order) puts the brand.
     */
    private int position(String selection, String title) {
        // The index stays -1 while no title matches. The loop stops at the first match, so a
        // repeated title gives its first position.
        int index = -1;
        SQLiteDatabase database = new DatabaseHelper(app).getReadableDatabase();
        // The query is the same as the list's (the selection, ordered by display_order ascending),
        // so a cursor position equals the brand's index in the list.
        try (Cursor cursor = database.rawQuery("SELECT title FROM brand WHERE " + selection + " ORDER BY display_order ASC", null)) {
            while (cursor.moveToNext() && index < 0)
                if (title.equals(cursor.getString(0)))
                    index = cursor.getPosition();
        }
        database.close();
        return index;
    }

    /**
     * Taps the picture of the brand at this index of the list: two brands a row.
     */
    private void tap(BrandsActivity screen, int index) {
        RecyclerView list = screen.findViewById(R.id.activity_brands_recycler_view);
        // Two brands a row: brand index 5 sits in row 5 / 2 = 2 and, being odd, is image_2, the
        // right picture. Index 4 is image_1 of the same row.
        int row = index / 2;
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > row);
        // A view holder exists only for a row that has been laid out, so the list is scrolled to
        // the row before looking the holder up.
        list.scrollToPosition(row);
        AppHost.idleUntil(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(index % 2 == 0 ? R.id.image_1 : R.id.image_2).performClick();
    }

    /**
     * The texts of a category row's list, each row bound as the list binds it.
     */
    private List<String> rowTexts(View categoryRow) {
        RecyclerView recycler = categoryRow.findViewById(R.id.recycler_1);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of each position's own view type is created and bound, so header and
            // product rows get their own layouts. Rows that would be off screen are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(text(holder.itemView, R.id.text_1));
        }
        return texts;
    }

    /**
     * Pulls the list down past the refresh distance, as a finger does, and waits for the refresh
     * to end.
     */
    private void pull(SwipeRefreshLayout layout) throws Exception {
        // Every event shares one down time. The moves run from y 40 to 1000 in steps of 40, 25
        // moves in all, far past the refresh distance.
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 1000; y += 40)
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        // The layout reports refreshing as soon as the finger lifts, but the reload waits on the
        // spinner's animation ending, which is handled below.
        assertTrue(layout.isRefreshing());
        // Robolectric runs the spinner's animation but never tells the spinner it ended, which is
        // what starts the refresh: tell it, as Android does
        View spinner = layout.getChildAt(layout.getChildAt(0) instanceof ImageView ? 0 : 1);
        AppHost.idleUntil(() -> spinner.getAnimation() == null);
        // onAnimationEnd is protected on View, so reflection is needed to call it from the test.
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        onAnimationEnd.invoke(spinner);
        // Waiting until refreshing stops means the caller reads the adapter only after the reload.
        AppHost.idleUntil(() -> !layout.isRefreshing());
    }

    private static String text(Activity activity, int id) {
        // Looks the id up from the window's decor view, which is the root of everything the
        // activity draws.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The args bind to the statement's ? placeholders in order. Each call opens its own connection
     * and closes it afterwards.
     */
    private void write(String sql, Object... args) {
        SQLiteDatabase database = new DatabaseHelper(app).getWritableDatabase();
        database.execSQL(sql, args);
        database.close();
    }
}
