/*
 * Robolectric tests that walk the product screens from the home drawer: the category grid, a
 * sub-grid, a product list and product details. Each test first reads or changes the app's own
 * SQLite data through DatabaseHelper and then starts the screens against it. The changed data
 * covers these cases: an empty category, a recreated list whose rows were deleted, blank picture
 * addresses, a dropped product table, a deactivated sub-category and no active categories. Screens
 * load asynchronously, so every check on loaded content sits behind an AppHost.idleUntil condition
 * rather than running right after the screen starts.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductCategoriesActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductsActivity;
import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.model.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric runs the activities and the SQLite database in the JVM, so the helpers below and the
 * activities work on the same data files.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest extends AppTest {

    @Test
    public void theDrawerOpensTheGridThenTheSubGridThenTheListThenTheProduct() {
        MainActivity main = AppHost.home();
        AppHost.openDrawerItem(main, R.id.nav_products);
        ProductCategoriesActivity grid = AppHost.next(main, ProductCategoriesActivity.class);
        RecyclerView gridView = grid.findViewById(R.id.activity_product_categories_recycler_view);
        // The top grid is checked to lay its categories out two per column span.
        assertEquals(2, ((GridLayoutManager) gridView.getLayoutManager()).getSpanCount());
        // The expected categories come from the database rather than a fixed list, so adding a
        // category to the data does not break the test.
        List<String> categories = childTitles("product_categories");
        // Waiting until the adapter holds every active child guarantees the holder for "Cabelos"
        // exists before it is tapped.
        AppHost.idleUntil(() -> gridView.getAdapter().getItemCount() == categories.size());

        // The adapter position is taken from the database order, so this only works while the grid
        // sorts by display_order as childTitles does.
        tap(gridView, categories.indexOf("Cabelos"));
        // A category with children opens another ProductCategoriesActivity for its children, not a
        // product list.
        ProductCategoriesActivity subGrid = AppHost.next(grid, ProductCategoriesActivity.class);
        assertEquals("Cabelos", ((Toolbar) subGrid.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView subGridView = subGrid.findViewById(R.id.activity_product_categories_recycler_view);
        AppHost.idleUntil(() -> subGridView.getAdapter().getItemCount() == 2);

        // Position 0 of the sub-grid is expected to be the "Shampoos" category checked on the next
        // screen.
        tap(subGridView, 0);
        ProductsActivity list = AppHost.next(subGrid, ProductsActivity.class);
        assertEquals("Shampoos", list.getTitle());
        RecyclerView listView = list.findViewById(R.id.activity_products_recycler_view);
        // three products, two per row: the last row's end half is left blank
        AppHost.idleUntil(() -> listView.getAdapter().getItemCount() == 2);
        // Each adapter position is a row holding two products, so positions 0 and 1 are the two
        // rows of the three products.
        View firstRow = listView.findViewHolderForAdapterPosition(0).itemView;
        View lastRow = listView.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Itallian Color", text(firstRow, R.id.text_1));
        assertEquals("Fortalece a raiz", text(firstRow, R.id.text_2));
        assertEquals("300 ml", text(firstRow, R.id.text_3));
        assertEquals(app.getString(R.string.activity_products_text_comment, "Uso diário"), text(firstRow, R.id.text_4));
        // text_8 is expected to be empty for this product, not hidden.
        assertEquals("", text(firstRow, R.id.text_8));
        assertEquals("Limpeza profunda", text(lastRow, R.id.text_2));
        // INVISIBLE rather than GONE is asserted for the blank half, so a change to GONE fails
        // here.
        assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.image_2).getVisibility());
        assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.divider_1).getVisibility());
        // The empty-list text stays GONE once products are shown.
        assertEquals(View.GONE, list.findViewById(R.id.activity_products_empty_list_text_view).getVisibility());

        // Tapping view_2 of the first row opens that product's details screen.
        firstRow.findViewById(R.id.view_2).performClick();
        ProductDetailsActivity details = AppHost.next(list, ProductDetailsActivity.class);
        TextView name = details.findViewById(R.id.activity_product_details_name_value_text_view);
        // The details name is filled after the screen starts, so the check waits instead of
        // asserting at once.
        AppHost.idleUntil(() -> "Shampoo Matizador".equals(name.getText().toString()));
    }

    @Test
    public void aCategoryWithoutProductsShowsTheEmptyListText() {
        MainActivity main = AppHost.home();
        // The list is started directly with a Media built from the database, skipping the grids.
        ProductsActivity.start(main, category("Condicionadores"));
        ProductsActivity list = AppHost.next(main, ProductsActivity.class);
        View empty = list.findViewById(R.id.activity_products_empty_list_text_view);
        // The empty text only turns visible after the load returns no rows.
        AppHost.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.activity_products_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aRecreatedListShowsItsSavedProductsWithoutLoadingAgain() {
        MainActivity main = AppHost.home();
        ProductsActivity.start(main, category("Shampoos"));
        ProductsActivity list = AppHost.next(main, ProductsActivity.class);
        RecyclerView listView = list.findViewById(R.id.activity_products_recycler_view);
        AppHost.idleUntil(() -> listView.getAdapter().getItemCount() == 2);
        // a load now would find no products
        write("DELETE FROM product WHERE category_id = ?", category("Shampoos").getId());

        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(list, state);
        // The new activity gets the old intent and the saved Bundle. Its two rows can only come
        // from the Bundle, because the database rows are already deleted.
        ProductsActivity recreated = Robolectric.buildActivity(ProductsActivity.class, list.getIntent()).setup(state).get();
        assertEquals(2, ((RecyclerView) recreated.findViewById(R.id.activity_products_recycler_view)).getAdapter().getItemCount());
        // Refresh not running confirms no load was started on restore.
        assertFalse(((SwipeRefreshLayout) recreated.findViewById(R.id.activity_products_swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void aProductWithAnEmptyPictureAddressShowsTheErrorLogo() {
        MainActivity main = AppHost.home();
        Media shampoos = category("Shampoos");
        // Every product of the category gets a blank picture address before the list is opened.
        write("UPDATE product SET picture_url = '' WHERE category_id = ?", shampoos.getId());
        ProductsActivity.start(main, shampoos);
        ProductsActivity list = AppHost.next(main, ProductsActivity.class);
        RecyclerView listView = list.findViewById(R.id.activity_products_recycler_view);
        // The second condition waits until the first row is laid out, since a holder is only found
        // for an attached row.
        AppHost.idleUntil(() -> listView.getAdapter().getItemCount() == 2 && listView.findViewHolderForAdapterPosition(0) != null);
        ImageView picture = listView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_1);
        // The drawable is compared by the resource it was created from, which Robolectric's shadow
        // records.
        assertEquals(R.drawable.img_logo_2_48dp, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedProductLoadSaysSoAndClosesTheList() {
        MainActivity main = AppHost.home();
        Media shampoos = category("Shampoos");
        // Dropping the table makes the product query throw, which drives the error path.
        write("DROP TABLE product");
        ProductsActivity.start(main, shampoos);
        ProductsActivity list = AppHost.next(main, ProductsActivity.class);
        Dialog alert = AppHost.waitForAlert();
        assertEquals(app.getString(R.string.error_message_could_not_load_category_products_please_try_again_later), AppHost.message(alert));
        // The refresh spinner must be stopped even when the load fails.
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.activity_products_swipe_refresh_layout)).isRefreshing());
        AppHost.dismiss(alert);
        // The list finishes only after the alert is dismissed.
        assertTrue(list.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsTheGrid() throws Exception {
        MainActivity main = AppHost.home();
        ProductCategoriesActivity.start(main, category("Cabelos"));
        ProductCategoriesActivity subGrid = AppHost.next(main, ProductCategoriesActivity.class);
        RecyclerView gridView = subGrid.findViewById(R.id.activity_product_categories_recycler_view);
        AppHost.idleUntil(() -> gridView.getAdapter().getItemCount() == 2);
        // One of the two sub-categories is deactivated after the first load, so a reload should
        // show one tile.
        write("UPDATE media SET active = 0 WHERE media_id = ?", category("Condicionadores").getId());

        SwipeRefreshLayout refresh = subGrid.findViewById(R.id.activity_product_categories_swipe_refresh_layout);
        // The listener is read from SwipeRefreshLayout's private field and called as a pull
        // gesture would. This depends on androidx keeping the name mListener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Both the new count and the stopped spinner are awaited, so a reload that never clears
        // its spinner times out.
        AppHost.idleUntil(() -> gridView.getAdapter().getItemCount() == 1 && !refresh.isRefreshing());
    }

    @Test
    public void aGridWithoutStoredCategoriesSaysSo() {
        MainActivity main = AppHost.home();
        // Deactivating the parent tagged "product_categories" leaves the top grid with nothing to
        // load.
        write("UPDATE media SET active = 0 WHERE tag = ?", "product_categories");
        AppHost.openDrawerItem(main, R.id.nav_products);
        AppHost.next(main, ProductCategoriesActivity.class);
        Dialog alert = AppHost.waitForAlert();
        // The expected text is the banner-media load error string resource.
        assertEquals(app.getString(R.string.error_message_could_not_load_banner_medias_please_try_again_later), AppHost.message(alert));
    }

    /**
     * The holder must already be laid out at that position, otherwise
     * findViewHolderForAdapterPosition returns null.
     */
    private static void tap(RecyclerView recyclerView, int position) {
        recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_1).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The titles of the active children of the media with this tag, in the grid's order.
     */
    private List<String> childTitles(String tag) {
        // The scalar subquery picks the active parent with the tag. If it finds none, the
        // comparison with NULL matches nothing and the list is empty.
        SQLiteDatabase database = new DatabaseHelper(app).getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT title FROM media WHERE active = 1 AND parent_media_id = "
                + "(SELECT media_id FROM media WHERE tag = ? AND active = 1) ORDER BY display_order", new String[]{tag});
        List<String> titles = new ArrayList<>();
        while (cursor.moveToNext())
            titles.add(cursor.getString(0));
        cursor.close();
        database.close();
        return titles;
    }

    /**
     * child_count counts all children of the row, active or not; the title must match a row, since
     * the cursor is read after moveToFirst without a check.
     */
    private Media category(String title) {
        SQLiteDatabase database = new DatabaseHelper(app).getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT *, (SELECT COUNT(*) FROM media WHERE parent_media_id = a1.media_id) AS child_count"
                + " FROM media AS a1 WHERE title = ?", new String[]{title});
        cursor.moveToFirst();
        Media media = new Media(cursor);
        cursor.close();
        database.close();
        return media;
    }

    /**
     * The arguments are bound as SQL parameters. Each call opens its own writable handle and
     * closes it after the single statement.
     */
    private void write(String sql, Object... args) {
        SQLiteDatabase database = new DatabaseHelper(app).getWritableDatabase();
        database.execSQL(sql, args);
        database.close();
    }
}
