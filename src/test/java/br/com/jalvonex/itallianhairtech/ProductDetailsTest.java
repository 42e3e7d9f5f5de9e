/*
 * Robolectric tests of the product details screen, each opening a product read from the synced
 * database through ProductDetailsActivity.start, as the app does. Products 400, 401 and 402 differ
 * in video, related products, specs picture and usage, so together they cover each view shown or
 * hidden; 403 has a brand the database lacks. Other tests cover the three tabs, sharing the
 * rendered screen as a JPEG from the app's cache (with and without the storage permission and when
 * rendering fails), the image viewer, recreation, and a related row rebound while its picture is
 * loading. The helpers open, loaded, alert and chosen wait for each stage before the next
 * assertion.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.activity.ImageViewerActivity;
import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.activity.product.ProductDetailsActivity;
import br.com.jalvonex.itallianhairtech.adapter.ProductDetailsAdapter;
import br.com.jalvonex.itallianhairtech.database.dao.ProductDao;
import br.com.jalvonex.itallianhairtech.model.Product;
import br.com.jalvonex.itallianhairtech.provider.CacheFileProvider;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest extends AppTest {

    /**
     * The home screen each test starts from; open uses it to start the details screen and to take
     * the intent it sends.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        home = AppHost.home();
    }

    @Test
    public void detailsShowTheBrandProductAndRelatedProductsAndATapOpensOne() {
        ProductDetailsActivity details = loaded(open(400).get());
        ImageView logo = details.findViewById(R.id.toolbar_image_view);
        // The toolbar image shows the brand's logo, which loads after the brand is read.
        AppHost.idleUntil(() -> logo.getDrawable() != null);
        assertEquals("Máscara Brilho Intenso", text(details, R.id.activity_product_details_name_value_text_view));
        assertEquals("Óleo de argan", text(details, R.id.activity_product_details_applications_value_text_view));
        assertEquals("250 g", text(details, R.id.activity_product_details_volumetry_value_text_view));
        // Product 400 shows only the professional usage badge.
        assertTrue(shown(details, R.id.activity_product_details_usage_professional_linear_layout));
        assertFalse(shown(details, R.id.activity_product_details_usage_reseller_linear_layout));
        ImageView specs = details.findViewById(R.id.activity_product_details_specs_picture_image_view);
        // The specs picture is loaded from its own address and only appears later.
        AppHost.idleUntil(() -> specs.getDrawable() != null);

        // product_related read left to right: 400 -> 401 and 402
        RecyclerView related = details.findViewById(R.id.activity_product_details_similar_products_recycler_view);
        assertTrue(shown(details, R.id.activity_product_details_similar_products_text_view));
        // Two related products, from the two ids in product 400's product_related.
        assertEquals(2, related.getAdapter().getItemCount());
        AppHost.idleUntil(() -> related.findViewHolderForAdapterPosition(1) != null);
        View item = related.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Óleo Reparador", ((TextView) item.findViewById(R.id.text_1)).getText().toString());
        // A tap on a related row opens a new details screen for that product, started from the
        // current details screen.
        item.performClick();
        ProductDetailsActivity next = AppHost.next(details, ProductDetailsActivity.class);
        assertEquals("Óleo Reparador", text(loaded(next), R.id.activity_product_details_name_value_text_view));
    }

    @Test
    public void exactlyOneTabShowsAtATime() {
        ProductDetailsActivity details = loaded(open(400).get());
        // The About tab is the one shown first, and its text is compared trimmed because the body
        // may carry surrounding whitespace.
        assertEquals("Nutre e devolve o brilho.", text(details, R.id.activity_product_details_about_content_text_view).trim());
        assertTabs(details, true, false, false);
        // Each tab header's click shows its own container and hides the other two.
        details.findViewById(R.id.activity_product_details_active_principles_text_view).performClick();
        assertTabs(details, false, true, false);
        assertEquals("Argan e queratina.", text(details, R.id.activity_product_details_active_principles_content_text_view).trim());
        details.findViewById(R.id.activity_product_details_how_to_use_text_view).performClick();
        assertTabs(details, false, false, true);
        details.findViewById(R.id.activity_product_details_about_text_view).performClick();
        assertTabs(details, true, false, false);
    }

    @Test
    public void aProductWithAVideoShowsThePlayerAndSharesTheWatchLink() {
        ProductDetailsActivity details = loaded(open(400).get());
        WebView player = details.findViewById(R.id.activity_product_details_how_to_use_frame_layout);
        assertTrue(shown(details, R.id.activity_product_details_how_to_use_frame_layout));
        // The player is fed an HTML page whose embed address carries the product's video id, with
        // the player options appended after it.
        assertTrue(shadowOf(player).getLastLoadData().data.contains("src=\"http://www.youtube.com/embed/brilho400pv?"));
        assertTrue(shadowOf(player).getLastLoadData().data.contains("&autoplay=1&fs=0\""));

        details.findViewById(R.id.activity_product_details_share_video_linear_layout).performClick();
        // Sharing the video offers a plain text intent with the watch link for the same id.
        Intent send = chosen(details);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://www.youtube.com/watch?v=brilho400pv", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutVideoRelatedProductsOrSpecsTheirViewsAreHidden() {
        // Product 401 has no video, no related products and no specs picture, and only reseller
        // usage.
        ProductDetailsActivity details = loaded(open(401).get());
        assertFalse(shown(details, R.id.activity_product_details_how_to_use_frame_layout));
        assertFalse(shown(details, R.id.activity_product_details_share_video_linear_layout));
        assertFalse(shown(details, R.id.activity_product_details_similar_products_text_view));
        assertFalse(shown(details, R.id.activity_product_details_similar_products_recycler_view));
        assertFalse(shown(details, R.id.activity_product_details_specs_picture_image_view));
        assertFalse(shown(details, R.id.activity_product_details_usage_professional_linear_layout));
        assertTrue(shown(details, R.id.activity_product_details_usage_reseller_linear_layout));
    }

    @Test
    public void anyOtherUsageShowsBothBadgesAndAnEmptyVideoIdNoPlayer() {
        // Product 402 has a usage value that is neither professional nor reseller alone, so both
        // badges show, and its video id is empty, so the share video action stays hidden.
        ProductDetailsActivity details = loaded(open(402).get());
        assertTrue(shown(details, R.id.activity_product_details_usage_professional_linear_layout));
        assertTrue(shown(details, R.id.activity_product_details_usage_reseller_linear_layout));
        assertFalse(shown(details, R.id.activity_product_details_share_video_linear_layout));
    }

    @Test
    public void aRelatedRowReboundToAProductWithoutAPictureDropsTheLoadItWaitedFor() {
        ProductDetailsActivity details = loaded(open(400).get());
        // Products are read straight from the database so that the row's product gets a picture
        // and the second one can have its picture address cleared.
        Product withPicture = ProductDao.loadProductWithId(app, 401);
        Product withoutPicture = ProductDao.loadProductWithId(app, 402);
        withoutPicture.setPictureUrl("");
        ArrayList<Product> products = new ArrayList<>(Arrays.asList(withPicture, withoutPicture));
        ProductDetailsAdapter adapter = new ProductDetailsAdapter(details, products, details);
        RecyclerView related = details.findViewById(R.id.activity_product_details_similar_products_recycler_view);
        // The row is built and bound by hand, outside the screen's list, so that it can be rebound
        // at once.
        ProductDetailsAdapter.ViewHolder row = adapter.createViewHolder(related, 0);
        // A fixed 200 by 200 layout gives the picture a size, which the probe request below copies
        // so it asks for the same picture at the same size.
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.itemView.layout(0, 0, 200, 200);
        ImageView picture = row.itemView.findViewById(R.id.image_1);

        // Binding position 0 starts loading the picture of the product with a picture, and binding
        // position 1 at once points the same row at the product without one.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // the same picture, asked again: its load has ended for every row that waited for it
        ImageView probe = new ImageView(details);
        boolean[] loaded = new boolean[1];
        // The probe uses the same address, size and centerInside as the row, so its callback fires
        // only after the picture's load has ended.
        Picasso.get().load(withPicture.getPictureUrl()).resize(picture.getWidth(), picture.getHeight()).centerInside().into(probe, new Callback() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        AppHost.idleUntil(() -> loaded[0]);
        // After that load, the row's drawable has no bitmap, so the picture of the first product
        // never reached the row now showing the second.
        assertNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void shareRendersTheDetailsToAJpegAndSharesItsContentUri() {
        // With the storage permission granted, a click shares at once, with no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProductDetailsActivity details = loaded(open(400).get());
        // Records the threads that draw the details container while sharing.
        Set<Thread> drawing = AppHost.drawingThreads(details.findViewById(R.id.activity_product_details_constraint_layout));
        details.findViewById(R.id.activity_product_details_share_linear_layout).performClick();
        Intent send = chosen(details);
        // the screen is drawn for the picture on the main thread only
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), drawing);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The picture is shared as a content URI from CacheFileProvider, not as a file path.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(CacheFileProvider.AUTHORITY, uri.getAuthority());
        // The URI's last segment is a file name directly under the app's cache directory, and the
        // file must end in .jpg and hold data.
        File jpeg = new File(app.getCacheDir(), uri.getLastPathSegment());
        assertTrue(jpeg.getName().endsWith(".jpg"));
        assertTrue(jpeg.length() > 0);
    }

    @Test
    public void shareAsksForTheStoragePermissionFirstAndSharesOnceGranted() {
        // Denied first, so the click must ask for the permission instead of sharing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProductDetailsActivity details = loaded(open(400).get());
        details.findViewById(R.id.activity_product_details_share_linear_layout).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(details).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Taking the started activity here stops chosen from later reading the permission dialog
        // instead of the chooser.
        shadowOf(details).getNextStartedActivity(); // the system's permission dialog

        // A denial shows no dialog; the latest dialog (if any) must not be showing.
        details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted and the result says so, the share goes on without a
        // second click.
        details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("image/*", chosen(details).getType());
    }

    @Test
    public void aShareThatCannotRenderShowsTheImageGenerationError() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProductDetailsActivity details = loaded(open(400).get());
        // a container of no size gives no bitmap
        details.findViewById(R.id.activity_product_details_constraint_layout).layout(0, 0, 0, 0);
        details.findViewById(R.id.activity_product_details_share_linear_layout).performClick();
        assertEquals(app.getString(R.string.error_message_could_not_generate_share_image), AppHost.message(alert()));
        // A failed render starts no activity, so no chooser is offered.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void tappingThePictureOpensItInTheImageViewer() {
        ProductDetailsActivity details = loaded(open(400).get());
        details.findViewById(R.id.activity_product_details_picture_value_image_view).performClick();
        ImageViewerActivity viewer = AppHost.next(details, ImageViewerActivity.class);
        // The viewer gets the whole product under Product.ARG, and its id must still be 400.
        assertEquals(400, ((Product) viewer.getIntent().getParcelableExtra(Product.ARG)).getId());
        ImageView picture = viewer.findViewById(R.id.activity_image_viewer_image_view);
        AppHost.idleUntil(() -> picture.getDrawable() != null);
    }

    @Test
    public void aBrandTheDatabaseDoesNotHoldSaysSoAndCloses() {
        // Product 403's brand is missing from the database, so loaded is not used: the name never
        // fills.
        ProductDetailsActivity details = open(403).get();
        Dialog alert = alert();
        assertEquals(app.getString(R.string.error_message_brand_has_not_info_yet_please_check_again_later), AppHost.message(alert));
        // The screen waits for the alert's dismissal before finishing.
        assertFalse(details.isFinishing());
        AppHost.dismiss(alert);
        assertTrue(details.isFinishing());
    }

    @Test
    public void withoutAProductTheScreenClosesAtOnce() {
        // A null product gives an intent with no product, and the screen finishes during setup.
        Intent intent = ProductDetailsActivity.getStartIntent(home, null);
        assertTrue(Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsItsBrandRelatedProductsAndTabWithoutLoadingAgain() {
        ActivityController<ProductDetailsActivity> controller = open(400);
        loaded(controller.get()).findViewById(R.id.activity_product_details_how_to_use_text_view).performClick();
        // Dialogs from the first load are forgotten so that any dialog after recreation is a new
        // one.
        ShadowDialog.reset();

        ProductDetailsActivity recreated = controller.recreate().get();
        // No dialog at all means the recreated screen did not load again.
        assertNull(ShadowDialog.getLatestDialog());
        // The name is read at once, with no wait, because the restored state already holds it.
        assertEquals("Máscara Brilho Intenso", text(recreated, R.id.activity_product_details_name_value_text_view));
        assertTabs(recreated, false, false, true);
        RecyclerView related = recreated.findViewById(R.id.activity_product_details_similar_products_recycler_view);
        assertEquals(2, related.getAdapter().getItemCount());
        ImageView logo = recreated.findViewById(R.id.toolbar_image_view);
        // The logo is loaded again into the new toolbar image, so it is waited for.
        AppHost.idleUntil(() -> logo.getDrawable() != null);
    }

    /**
     * Opens the product's details as the app does: the product read from the synced database.
     */
    private ActivityController<ProductDetailsActivity> open(long productId) {
        // Reads the product from the database so the intent carries the same fields the app would
        // pass.
        Product product = ProductDao.loadProductWithId(app, productId);
        ProductDetailsActivity.start(home, product);
        // The intent start() gives is taken off home's started activities, which also keeps it
        // from being read later as another test's next activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from that intent and taken through its whole setup.
        return Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup();
    }

    /**
     * Waits for the brand and related products to load and the screen to fill.
     */
    private static ProductDetailsActivity loaded(ProductDetailsActivity details) {
        // The name text stays empty until the brand and product data arrive, so a non-empty name
        // marks the screen as filled.
        AppHost.idleUntil(() -> text(details, R.id.activity_product_details_name_value_text_view).length() > 0);
        return details;
    }

    private static Dialog alert() {
        // Only a showing AlertDialog counts; any other latest dialog keeps the wait going.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for the chooser the screen starts, and gives the intent it offers.
     */
    private static Intent chosen(ProductDetailsActivity details) {
        Intent[] chooser = new Intent[1];
        // Each getNextStartedActivity call takes the next started intent, and the one-element
        // array lets the lambda hand it out.
        AppHost.idleUntil(() -> (chooser[0] = shadowOf(details).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser's title must be the screen's share text.
        assertEquals(details.getString(R.string.activity_product_details_text_share), chooser[0].getStringExtra(Intent.EXTRA_TITLE));
        // The intent offered inside the chooser is the one the tests check, and it must be
        // present.
        Intent target = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(target);
        return target;
    }

    private static void assertTabs(ProductDetailsActivity details, boolean about, boolean activePrinciples, boolean howToUse) {
        assertEquals(about, shown(details, R.id.activity_product_details_about_container));
        assertEquals(activePrinciples, shown(details, R.id.activity_product_details_active_principles_container));
        assertEquals(howToUse, shown(details, R.id.activity_product_details_how_to_use_container));
    }

    private static boolean shown(ProductDetailsActivity details, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        return details.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(ProductDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }
}
