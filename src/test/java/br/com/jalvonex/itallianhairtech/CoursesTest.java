/*
 * Exercises the courses list, its state and category filters, and the course details through
 * Robolectric, comparing each shown list with the test's own query on the course table. Expected
 * lists come from column, which keeps active courses starting at today's local midnight or later,
 * in the order the screen should use. open fills the shared fields courses, list and filters,
 * which the tests and tap then read, so every test calls it first, directly or through details.
 * Rows are read by binding fresh view holders, so whole lists are compared and not only the rows
 * on screen.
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
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.activity.course.CourseDetailsActivity;
import br.com.jalvonex.itallianhairtech.activity.course.CoursesActivity;
import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoursesTest extends AppTest {

    /**
     * Set by open and replaced on every call. It is also reassigned when a test recreates the
     * screen.
     */
    private CoursesActivity courses;
    private RecyclerView list;
    private RecyclerView filters;

    @Test
    public void theDrawerOpensTheUpcomingActiveCoursesSoonestFirst() {
        open();
        // The title column of the list must equal the database query, in the same order.
        assertEquals(upcoming(""), texts(list, R.id.text_3));
        // These two stored courses must stay out of the default list.
        // aCourseStartingAtMidnightTodayIsListed brings Escova Progressiva back by moving its
        // start to today.
        assertFalse(texts(list, R.id.text_3).contains("Escova Progressiva"));
        assertFalse(texts(list, R.id.text_3).contains("Penteados de Festa"));

        // The row is found by its title, and the other texts of that row are read by the same
        // index: text_1 is the day of month, text_4 the location, text_5 the content.
        int row = texts(list, R.id.text_3).indexOf("Corte Bordado");
        assertEquals("05", texts(list, R.id.text_1).get(row));
        assertEquals("Rio de Janeiro - Rio de Janeiro", texts(list, R.id.text_4).get(row));
        assertEquals("Técnicas de corte com navalha.", texts(list, R.id.text_5).get(row).trim());
    }

    @Test
    public void theStatesFilterListsAllThenEveryStateAndNarrowsTheList() {
        open();
        courses.findViewById(R.id.activity_courses_filter_states_text_view).performClick();
        assertEquals(View.VISIBLE, filters.getVisibility());
        // The filter list starts with the All entry, followed by each distinct state in sorted
        // order.
        assertEquals(withAll(distinct("state")), texts(filters, R.id.text_1));

        tap(filters, "Paraná");
        // Picking a filter hides the panel and narrows the list at once.
        assertEquals(View.GONE, filters.getVisibility());
        assertEquals(upcoming("AND state = ?", "Paraná"), texts(list, R.id.text_3));
    }

    @Test
    public void theCategoriesFilterListsAllThenEveryCategoryAndNarrowsTheList() {
        open();
        courses.findViewById(R.id.activity_courses_filter_courses_text_view).performClick();
        assertEquals(withAll(distinct("category_name")), texts(filters, R.id.text_1));

        tap(filters, "Coloração");
        assertEquals(upcoming("AND category_name = ?", "Coloração"), texts(list, R.id.text_3));
    }

    @Test
    public void bothFiltersCombineAndAllClearsItsOwn() {
        open();
        courses.findViewById(R.id.activity_courses_filter_states_text_view).performClick();
        tap(filters, "Rio de Janeiro");
        courses.findViewById(R.id.activity_courses_filter_courses_text_view).performClick();
        tap(filters, "Corte");
        // The two filters combine with AND, so only courses matching both the state and the
        // category remain.
        assertEquals(upcoming("AND state = ? AND category_name = ?", "Rio de Janeiro", "Corte"), texts(list, R.id.text_3));
        assertTrue(texts(list, R.id.text_3).contains("Corte Bordado"));

        courses.findViewById(R.id.activity_courses_filter_states_text_view).performClick();
        // Choosing All in the state filter clears only the state. The category choice stays in
        // force.
        tap(filters, app.getString(R.string.activity_courses_text_all));
        assertEquals(upcoming("AND category_name = ?", "Corte"), texts(list, R.id.text_3));
    }

    @Test
    public void backClosesAnOpenFilterBeforeLeaving() {
        open();
        courses.findViewById(R.id.activity_courses_filter_states_text_view).performClick();
        // The first back press only closes the open filter panel; the second one leaves the
        // screen.
        courses.onBackPressed();
        assertEquals(View.GONE, filters.getVisibility());
        assertFalse(courses.isFinishing());
        courses.onBackPressed();
        assertTrue(courses.isFinishing());
    }

    @Test
    public void detailsShowTheCourseAndTheBuyButtonOpensItsWebAddress() {
        CourseDetailsActivity details = details("Corte Bordado");
        assertEquals("Corte Bordado", text(details, R.id.activity_course_details_title_text_view));
        assertEquals("05", text(details, R.id.activity_course_details_day_of_month_text_view));
        assertEquals("Rio de Janeiro - Rio de Janeiro", text(details, R.id.activity_course_details_location_text_view));
        assertEquals("Técnicas de corte com navalha.", text(details, R.id.activity_course_details_content_text_view).trim());

        View buy = details.findViewById(R.id.activity_course_details_buy_button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The buy button opens the course's external address, which here is a page served by the
        // test server.
        assertEquals(Uri.parse(server.getBaseUrl() + "files/course_900.html"), intent.getData());
    }

    @Test
    public void aWebAddressWithoutASchemeOpensAsHttp() {
        MainActivity main = AppHost.home();
        // The database is changed after the home screen is up but before the list loads, so the
        // list reads the new address.
        write("UPDATE course SET external_url = ? WHERE title = ?", "cosmetics.example/cursos/corte-bordado", "Corte Bordado");
        open(main);
        tap(list, "Corte Bordado");
        CourseDetailsActivity details = AppHost.next(courses, CourseDetailsActivity.class);
        details.findViewById(R.id.activity_course_details_buy_button).performClick();
        assertEquals(Uri.parse("http://cosmetics.example/cursos/corte-bordado"), shadowOf(details).getNextStartedActivity().getData());
    }

    @Test
    public void aStyleLeftOpenIsCutFromTheListAndTheDetails() {
        MainActivity main = AppHost.home();
        // The content holds an opening style tag with no closing tag. Both the list and the
        // details must drop the rules that follow it.
        write("UPDATE course SET content = ? WHERE title = ?", "<p>Técnicas de corte.</p><style>p { color: red; }", "Corte Bordado");
        open(main);
        int row = texts(list, R.id.text_3).indexOf("Corte Bordado");
        assertEquals("Técnicas de corte.", texts(list, R.id.text_5).get(row).trim());
        tap(list, "Corte Bordado");
        CourseDetailsActivity details = AppHost.next(courses, CourseDetailsActivity.class);
        assertEquals("Técnicas de corte.", text(details, R.id.activity_course_details_content_text_view).trim());
    }

    @Test
    public void aCourseStartingAtMidnightTodayIsListed() {
        MainActivity main = AppHost.home();
        // Midnight today in the device's zone, the same bound column uses, so the course sits
        // exactly on the inclusive edge.
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        write("UPDATE course SET start_date = ? WHERE title = ?", midnight, "Escova Progressiva");
        open(main);
        // Starting exactly at the lower bound, it sorts first among the upcoming courses.
        assertEquals("Escova Progressiva", texts(list, R.id.text_3).get(0));
    }

    @Test
    public void aRecreatedScreenShowsTheCoursesAndStatesItSaved() {
        MainActivity main = AppHost.home();
        AppHost.openDrawerItem(main, R.id.nav_courses);
        ActivityController<CoursesActivity> controller = AppHost.nextController(main, CoursesActivity.class);
        RecyclerView loaded = controller.get().findViewById(R.id.activity_courses_recycler_view);
        RecyclerView loadedFilters = controller.get().findViewById(R.id.activity_courses_filters_recycler_view);
        // Waits for both adapters, since the list and the filters load separately.
        AppHost.idleUntil(() -> loaded.getAdapter().getItemCount() > 0 && loadedFilters.getAdapter().getItemCount() > 0);
        List<String> titles = texts(loaded, R.id.text_3);
        // The expected states are read before the delete, because afterwards the query would find
        // none.
        List<String> states = withAll(distinct("state"));
        // gone from the database: only what the screen kept can show
        write("DELETE FROM course");

        courses = controller.recreate().get();
        // Idles the main looper so the restored lists are bound before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(titles, texts(courses.findViewById(R.id.activity_courses_recycler_view), R.id.text_3));
        courses.findViewById(R.id.activity_courses_filter_states_text_view).performClick();
        assertEquals(states, texts(courses.findViewById(R.id.activity_courses_filters_recycler_view), R.id.text_1));
    }

    @Test
    public void detailsWithoutAWebAddressHideTheBuyButton() {
        CourseDetailsActivity details = details("Mechas e Luzes");
        assertEquals(View.GONE, details.findViewById(R.id.activity_course_details_buy_button).getVisibility());
    }

    @Test
    public void shareOffersTheScreenAsAnImage() {
        CourseDetailsActivity details = details("Corte Bordado");
        // The share menu item opens a chooser at once, with no permission step.
        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The shared stream is a JPEG image of the screen.
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".jpg"));
    }

    @Test
    public void aLoadFailureSaysSoAndCloses() {
        MainActivity main = AppHost.home();
        SQLiteDatabase database = new DatabaseHelper(app).getWritableDatabase();
        // Without the table, the screen's queries fail. The alert it shows is the one about
        // loading states.
        database.execSQL("DROP TABLE course");
        database.close();
        AppHost.openDrawerItem(main, R.id.nav_courses);
        CoursesActivity courses = AppHost.next(main, CoursesActivity.class);

        // Waits until an AlertDialog is the latest dialog, since another dialog may be the latest
        // before the error alert appears.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog alert = AppHost.waitForAlert();
        assertEquals(app.getString(R.string.error_message_could_not_load_states_please_try_again_later), AppHost.message(alert));
        AppHost.dismiss(alert);
        assertTrue(courses.isFinishing());
    }

    /**
     * Opens Courses from the home screen's drawer and waits for its list and filters.
     */
    private void open() {
        open(AppHost.home());
    }

    /**
     * Takes the home screen so a test can change the database after home is up but before the list
     * loads.
     */
    private void open(MainActivity main) {
        AppHost.openDrawerItem(main, R.id.nav_courses);
        courses = AppHost.next(main, CoursesActivity.class);
        list = courses.findViewById(R.id.activity_courses_recycler_view);
        filters = courses.findViewById(R.id.activity_courses_filters_recycler_view);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > 0 && filters.getAdapter().getItemCount() > 0);
    }

    private CourseDetailsActivity details(String title) {
        open();
        tap(list, title);
        CourseDetailsActivity details = AppHost.next(courses, CourseDetailsActivity.class);
        // Idles so the details finish binding before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    /**
     * Taps the row of the list whose first text is this, scrolled into view.
     */
    private static void tap(RecyclerView recyclerView, String text) {
        // The courses list keeps its title in text_3 and the filters list keeps its entry in
        // text_1, so the text view is chosen by the recycler's id.
        int textId = recyclerView.getId() == R.id.activity_courses_recycler_view ? R.id.text_3 : R.id.text_1;
        int position = texts(recyclerView, textId).indexOf(text);
        // Fails with the missing text as the message when no row shows it.
        assertTrue(text, position >= 0);
        recyclerView.scrollToPosition(position);
        AppHost.idleUntil(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs what the click posts, such as a filter update, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What each row of the list shows in this view, bound as the list binds it.
     */
    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView recyclerView, int textId) {
        // The cast lets createViewHolder and bindViewHolder accept a plain ViewHolder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) recyclerView.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void write(String sql, Object... args) {
        SQLiteDatabase database = new DatabaseHelper(app).getWritableDatabase();
        database.execSQL(sql, args);
        database.close();
    }

    private List<String> withAll(List<String> values) {
        // All always comes first, matching the filter list's first entry.
        List<String> all = new ArrayList<>(Arrays.asList(app.getString(R.string.activity_courses_text_all)));
        all.addAll(values);
        return all;
    }

    /**
     * Titles of the stored active courses starting today or later, soonest first, narrowed by the
     * condition.
     */
    private List<String> upcoming(String condition, String... values) {
        // Ordered the same way the screen orders courses: by start date, then by title to break
        // ties. A non-empty condition must begin with AND, because it follows start_date >= ?.
        return column("title", condition + " ORDER BY start_date, title", values);
    }

    private List<String> distinct(String column) {
        // No condition is added here, and the values come back sorted by the column itself.
        return column("DISTINCT " + column, "ORDER BY " + column);
    }

    private List<String> column(String column, String rest, String... values) {
        // Today's local midnight in epoch milliseconds, the same unit the stored start_date values
        // use.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The today bound fills the first ? slot and the values fill the rest in order: with a
        // state and a category, args is [today, state, category].
        String[] args = new String[values.length + 1];
        args[0] = Long.toString(today);
        System.arraycopy(values, 0, args, 1, values.length);
        SQLiteDatabase database = new DatabaseHelper(app).getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT " + column + " FROM course WHERE active = 1 AND start_date >= ? " + rest, args);
        List<String> result = new ArrayList<>();
        while (cursor.moveToNext())
            result.add(cursor.getString(0));
        cursor.close();
        database.close();
        return result;
    }
}
