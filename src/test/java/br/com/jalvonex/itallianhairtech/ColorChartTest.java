/*
 * Walks the colour chart screens through Robolectric: the brand list, then a brand's colours, then
 * a colour's tones, checking each against the media table. Stub medias are made inactive mid-test
 * through update, which exercises empty states, error alerts and screens restoring what they
 * saved. Sharing is tested by denying storage first and then answering the permission request by
 * hand in answerPermission. The image is read from the share chooser in sharedImage. The row and
 * chart helpers wait for a colour row to be laid out, and open its tones, before a test taps
 * further.
 */
package br.com.jalvonex.itallianhairtech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.activity.color_chart.ColorChartBrandColorTonesActivity;
import br.com.jalvonex.itallianhairtech.activity.color_chart.ColorChartBrandColorsActivity;
import br.com.jalvonex.itallianhairtech.activity.color_chart.ColorChartBrandsActivity;
import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.provider.CacheFileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ColorChartTest extends AppTest {

    /**
     * The only permission each share request here must ask for, always under request code 0.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The stub chart: brand 801 with colour 811 (no tones) and 812 (tones); brand 802 with no colours.
     */
    private static final long BRAND = 801, BRAND_WITHOUT_COLOURS = 802, COLOUR = 812;

    @Test
    public void theDrawerOpensTheBrandsAndABrandItsColours() {
        MainActivity main = AppHost.home();
        AppHost.openDrawerItem(main, R.id.nav_color_chart);
        ColorChartBrandsActivity brands = AppHost.next(main, ColorChartBrandsActivity.class);
        RecyclerView list = brands.findViewById(R.id.activity_color_chart_brands_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // The brand list holds one entry per active media whose parent_media_id is 10, so its item
        // count equals that count.
        assertEquals(count("media WHERE parent_media_id = 10 AND active = 1"), list.getAdapter().getItemCount());
        // The empty state stays hidden while there are brands to show.
        assertEquals(View.GONE, brands.findViewById(R.id.activity_color_chart_brands_empty_state_text_view).getVisibility());

        AppHost.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ColorChartBrandColorsActivity colours = AppHost.next(brands, ColorChartBrandColorsActivity.class);
        LinearLayout rows = colours.findViewById(R.id.activity_color_chart_brand_colors_container_linear_layout);
        // the brand's active colours, the inactive one left out
        AppHost.idleUntil(() -> rows.getChildCount() == count("media WHERE parent_media_id = " + BRAND + " AND active = 1"));
        // Makes sure the stub really holds an inactive colour; without one, the equality above
        // would not test the filter.
        assertTrue(count("media WHERE parent_media_id = " + BRAND + " AND active = 0") > 0);
        assertNotNull(row(colours, "Louros"));
        // Up closes the colours screen first, since it is on top, and then the brand list.
        assertUpCloses(colours);
        assertUpCloses(brands);
    }

    @Test
    public void aRowOpensOnItsFirstTonesScaledToItsWidthAndClosesOnASecondTap() {
        ColorChartBrandColorsActivity colours = colours(BRAND);
        View row = row(colours, "Louros");
        LinearLayout tones = row.findViewById(R.id.container_1);
        row.performClick();
        // Opening a row adds one ImageView, its first tones chart, to container_1.
        AppHost.idleUntil(() -> tones.getChildCount() == 1);
        ImageView image = (ImageView) tones.getChildAt(0);
        // the first tone is 64 x 160
        assertEquals(tones.getWidth(), image.getLayoutParams().width);
        // The height keeps the image's aspect: a 64 by 160 tone shown 320 wide gets 320 * 160 / 64
        // = 800. Multiplying before dividing avoids losing the fraction.
        assertEquals(tones.getWidth() * 160 / 64, image.getLayoutParams().height);
        ScrollView scrollView = colours.findViewById(R.id.activity_color_chart_brand_colors_scroll_view);
        // each frame the display draws moves the smooth scroll on
        AppHost.idleUntil(() -> {
            scrollView.computeScroll();
            // The check passes only once the scroll reaches the row's top, so the opened row is
            // brought up to the top of the screen.
            return scrollView.getScrollY() == (int) row.getY();
        });
        // A row already at y 0 would pass the scroll check with no scrolling, so this confirms a
        // real scroll happened.
        assertTrue(row.getY() > 0);

        row.performClick();
        // A second tap closes the row, hiding both the tones and the share control in container_2.
        assertEquals(View.GONE, tones.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.container_2).getVisibility());

        View rowWithoutTones = row(colours, "Castanhos");
        rowWithoutTones.performClick();
        // A row with no tones only shows a toast. The toast may be posted later, hence the wait.
        AppHost.idleUntil(() -> "Nenhuma tonalidade para esta cor".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((LinearLayout) rowWithoutTones.findViewById(R.id.container_1)).getChildCount());
    }

    @Test
    public void aRowIsSharedAsAnImageOnceTheStoragePermissionIsGranted() {
        // Storage starts denied, so the first share must ask for the permission.
        shadowOf(app).denyPermissions(STORAGE);
        ColorChartBrandColorsActivity colours = colours(BRAND);
        View row = row(colours, "Louros");
        row.performClick();
        AppHost.idleUntil(() -> ((LinearLayout) row.findViewById(R.id.container_1)).getChildCount() == 1);

        // container_2, shown with the opened tones, starts the share. With storage denied, it
        // first requests the permission.
        row.findViewById(R.id.container_2).performClick();
        answerPermission(colours, PackageManager.PERMISSION_DENIED);
        Dialog alert = AppHost.waitForAlert();
        assertEquals(app.getString(R.string.error_message_write_external_storage_permission_denied), AppHost.message(alert));
        AppHost.dismiss(alert);
        // A denial shows an alert and starts no share chooser.
        assertNull(shadowOf(colours).getNextStartedActivity());

        row.findViewById(R.id.container_2).performClick();
        answerPermission(colours, PackageManager.PERMISSION_GRANTED);
        Uri image = sharedImage(colours);
        assertEquals(CacheFileProvider.AUTHORITY, image.getAuthority());
        // The URI's last segment names a file in the app's cache directory. A non-empty file shows
        // the row was drawn into it.
        assertTrue(new File(app.getCacheDir(), image.getLastPathSegment()).length() > 0);

        // granted already: the share goes on at once; a grant with no row to share is an error
        row.findViewById(R.id.container_2).performClick();
        assertNotNull(sharedImage(colours));
        // Request code 0 matches the screen's own request, so this result goes through the same
        // path as a real answer.
        colours.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.error_message_could_not_generate_share_image), AppHost.message(AppHost.waitForAlert()));
    }

    @Test
    public void theOpenedRowsChartOpensTheColoursTonesScreenWhichListsAndSharesThem() {
        shadowOf(app).denyPermissions(STORAGE);
        ColorChartBrandColorsActivity colours = colours(BRAND);
        // Tapping the opened row's chart starts the tones screen for that colour.
        chart(colours, "Louros").performClick();
        ColorChartBrandColorTonesActivity tones = AppHost.next(colours, ColorChartBrandColorTonesActivity.class);
        assertEquals("Louros", ((TextView) tones.findViewById(R.id.activity_color_chart_brand_color_tones_title_text_view)).getText().toString());
        ImageView picture = tones.findViewById(R.id.activity_color_chart_brand_color_tones_sub_toolbar_background_image_view);
        AppHost.idleUntil(() -> picture.getDrawable() != null);
        RecyclerView list = tones.findViewById(R.id.activity_color_chart_brand_color_tones_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // two tones a row
        assertEquals((count("media WHERE parent_media_id = " + COLOUR + " AND active = 1") + 1) / 2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, tones.findViewById(R.id.activity_color_chart_brand_color_tones_empty_state_text_view).getVisibility());

        View share = tones.findViewById(R.id.activity_color_chart_brand_color_tones_share_view);
        share.performClick();
        answerPermission(tones, PackageManager.PERMISSION_DENIED);
        // A denied request starts no share on the tones screen either.
        assertNull(shadowOf(tones).getNextStartedActivity());
        // The set is gathered across the granted share below and compared at the end with the main
        // thread alone.
        Set<Thread> drawing = AppHost.drawingThreads(tones.findViewById(R.id.activity_color_chart_brand_color_tones_container_view));
        share.performClick();
        answerPermission(tones, PackageManager.PERMISSION_GRANTED);
        File screen = new File(sharedImage(tones).getPath());
        // The tones screen is captured as a non-empty JPEG file.
        assertTrue(screen.getName().endsWith(".jpg") && screen.length() > 0);
        // the screen is drawn for the picture on the main thread only
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), drawing);
        assertUpCloses(tones);
    }

    @Test
    public void aRecreatedBrandsListShowsTheBrandsItSaved() {
        MainActivity main = AppHost.home();
        AppHost.openDrawerItem(main, R.id.nav_color_chart);
        // nextController keeps the controller so the screen can be recreated below.
        ActivityController<ColorChartBrandsActivity> brands = AppHost.nextController(main, ColorChartBrandsActivity.class);
        RecyclerView list = brands.get().findViewById(R.id.activity_color_chart_brands_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        int rows = list.getAdapter().getItemCount();
        // gone from the database: only what the screen kept can show
        update("parent_media_id = ?", "10");

        ColorChartBrandsActivity recreated = brands.recreate().get();
        // Idles the main looper so that anything the recreated screen posts has run before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, ((RecyclerView) recreated.findViewById(R.id.activity_color_chart_brands_recycler_view)).getAdapter().getItemCount());
        // The saved list is not empty, so the empty state stays hidden even though the database
        // now has no active brands.
        assertEquals(View.GONE, recreated.findViewById(R.id.activity_color_chart_brands_empty_state_text_view).getVisibility());
    }

    @Test
    public void aBrandWithoutColoursAndAColourWithoutTonesShowTheEmptyState() {
        // Brand 802 has no colours, so its screen ends on the empty state.
        ColorChartBrandColorsActivity colours = colours(BRAND_WITHOUT_COLOURS);
        AppHost.idleUntil(() -> colours.findViewById(R.id.activity_color_chart_brand_colors_empty_state_text_view).getVisibility() == View.VISIBLE);
        ColorChartBrandColorsActivity withColours = colours(BRAND);
        ImageView chart = chart(withColours, "Louros");
        // the colour's tones are gone by the tap, as a sync that no longer holds them leaves it
        update("parent_media_id = ?", Long.toString(COLOUR));
        // The chart was taken while the tones were still active. The tap starts the tones screen,
        // whose own load now finds none.
        chart.performClick();
        ColorChartBrandColorTonesActivity tones = AppHost.next(withColours, ColorChartBrandColorTonesActivity.class);
        AppHost.idleUntil(() -> tones.findViewById(R.id.activity_color_chart_brand_color_tones_empty_state_text_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theBrandsShowTheEmptyStateWithoutBrandsAndCloseOnAnErrorWithoutAChart() {
        MainActivity main = AppHost.home();
        // Done before the start, so the first load finds no active brands and shows the empty
        // state.
        update("parent_media_id = ?", "10");
        ColorChartBrandsActivity.start(main);
        ColorChartBrandsActivity brands = AppHost.next(main, ColorChartBrandsActivity.class);
        AppHost.idleUntil(() -> brands.findViewById(R.id.activity_color_chart_brands_empty_state_text_view).getVisibility() == View.VISIBLE);

        // Turns off the medias tagged colors. The next brands screen then shows the could-not-load
        // alert and closes once it is dismissed.
        update("tag = ?", "colors");
        ColorChartBrandsActivity.start(main);
        ColorChartBrandsActivity withoutChart = AppHost.next(main, ColorChartBrandsActivity.class);
        Dialog alert = AppHost.waitForAlert();
        assertEquals(app.getString(R.string.dialog_message_could_not_load_color_chart_please_try_again_later), AppHost.message(alert));
        AppHost.dismiss(alert);
        assertTrue(withoutChart.isFinishing());
    }

    private ColorChartBrandColorsActivity colours(long brandId) {
        MainActivity main = AppHost.home();
        // Starts the colours screen straight from the home screen, with the brand's Media read
        // from the database, bypassing the brand list.
        ColorChartBrandColorsActivity.start(main, media(brandId));
        return AppHost.next(main, ColorChartBrandColorsActivity.class);
    }

    /**
     * Taps the colour's row and gives the tone chart it opens on.
     */
    private ImageView chart(ColorChartBrandColorsActivity colours, String title) {
        View row = row(colours, title);
        LinearLayout tones = row.findViewById(R.id.container_1);
        row.performClick();
        AppHost.idleUntil(() -> tones.getChildCount() == 1);
        // The single child added on opening is the chart the row opens on.
        return (ImageView) tones.getChildAt(0);
    }

    /**
     * Waits for the colour's row and gives it.
     */
    private View row(Activity colours, String title) {
        LinearLayout rows = colours.findViewById(R.id.activity_color_chart_brand_colors_container_linear_layout);
        View[] found = new View[1];
        AppHost.idleUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Scans every child on each poll and keeps the last match.
                if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.text_1)).getText().toString()))
                    found[0] = rows.getChildAt(i);
            }
            // A row counts only once it has a width, meaning it has been laid out and can be
            // clicked and measured.
            return found[0] != null && found[0].getWidth() > 0;
        });
        return found[0];
    }

    /**
     * Answers the screen's request for the storage permission as the system's dialog does.
     */
    private void answerPermission(Activity activity, int result) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The test fails unless the screen has just asked for exactly the storage permission, with
        // request code 0.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(app).grantPermissions(STORAGE);
        // The names and results extras carry the answer back in the same form the permission
        // request returns them.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /**
     * Waits for the share chooser and gives the image it offers.
     */
    private Uri sharedImage(Activity activity) {
        Intent[] chooser = new Intent[1];
        // The chooser is polled for, because the share may be started after image work that
        // finishes later.
        AppHost.idleUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the send intent, whose stream extra holds the image's URI.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private void assertUpCloses(Activity activity) {
        // Clicks the home menu item, which is the toolbar's up button.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    private Media media(long id) {
        SQLiteDatabase database = new DatabaseHelper(app).getReadableDatabase();
        Cursor cursor = database.query("media", null, "media_id = ?", new String[]{Long.toString(id)}, null, null, null);
        // A new cursor sits before its first row, so it must be moved before Media reads from it.
        cursor.moveToFirst();
        Media media = new Media(cursor);
        cursor.close();
        database.close();
        return media;
    }

    /**
     * Makes the medias that match inactive, as a sync that no longer holds them would.
     */
    private void update(String where, String value) {
        // Opens its own connection and sets active to 0 on every match. Nothing is deleted, so the
        // screens must filter on active themselves.
        SQLiteDatabase database = new DatabaseHelper(app).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("active", 0);
        database.update("media", values, where, new String[]{value});
        database.close();
    }
}
