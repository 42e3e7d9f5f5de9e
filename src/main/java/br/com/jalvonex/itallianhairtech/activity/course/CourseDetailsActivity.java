/*
 * Shows one course passed in as a parcelable extra: its start day and month, title, location and
 * HTML content, plus a buy button that opens the course's external address in another app.
 * onCreate binds the views, then takes the course from the saved state or the launching intent,
 * then fills the views, so the course is set before any view reads it. The course is written back
 * in onSaveInstanceState under the same key, which lets a recreated activity skip the intent. The
 * share menu item passes the scrolling container to the inherited attemptShare.
 */
package br.com.jalvonex.itallianhairtech.activity.course;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.model.Course;

import java.text.SimpleDateFormat;

public class CourseDetailsActivity extends BaseActivity{

    private Course mCourse;
    private TextView mTitleTextView;
    private TextView mDayOfMonthTextView;
    private TextView mMonthTextView;
    private TextView mLocationTextView;
    private Button mBuyButton;
    private TextView mContentTextView;
    private View mContainerView;
    private Toolbar mToolbar;

    /**
     * Launches the details screen for the given course from any context; the course travels as an
     * extra under Course.ARG.
     */
    public static void start(Context context, Course course) {
        context.startActivity(getStartIntent(context, course));
    }

    public static Intent getStartIntent(Context context, Course course) {
        Intent intent = new Intent(context, CourseDetailsActivity.class);
        // With CLEAR_TOP, if a details screen is already in the task, the activities above it are
        // cleared rather than another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Course.ARG, course);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);

        // Views must be bound first: prepareActivityState hands mToolbar to the navigation drawer,
        // and updateViews writes into the text views.
        prepareViews();

        prepareActivityState(savedInstanceState);

        updateViews();

        // Runs after prepareActivityState, which throws when there is no course, so getTitle here
        // always has a course to read.
        this.sendAnalyticData("Detalhes do Curso", "Detalhes do Curso", this.mCourse.getTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.share, menu);

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the course lets prepareActivityState read it from the bundle on recreation
        // instead of from the intent.
        outState.putParcelable(Course.ARG, mCourse);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_share: {
                attemptShare(mContainerView);
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void prepareViews() {
        this.mContainerView = findViewById(R.id.activity_course_details_container_scroll_view);
        this.mToolbar = findViewById(R.id.toolbar);
        this.mDayOfMonthTextView = findViewById(R.id.activity_course_details_day_of_month_text_view);
        this.mMonthTextView = findViewById(R.id.activity_course_details_month_text_view);
        this.mTitleTextView = findViewById(R.id.activity_course_details_title_text_view);
        this.mLocationTextView = findViewById(R.id.activity_course_details_location_text_view);
        this.mBuyButton = findViewById(R.id.activity_course_details_buy_button);
        this.mContentTextView = findViewById(R.id.activity_course_details_content_text_view);

        this.mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerIntoCourse();
            }
        });

        setSupportActionBar(this.mToolbar);
    }

    private void updateViews() {
        // Both formats use the device's default locale, so for a start date on the 5th of March
        // "dd" gives "05" and "MMM" gives that locale's short month name.
        this.mDayOfMonthTextView.setText(new SimpleDateFormat("dd").format(this.mCourse.getStartDate()));
        this.mMonthTextView.setText(new SimpleDateFormat("MMM").format(this.mCourse.getStartDate()));
        this.mTitleTextView.setText(this.mCourse.getTitle());
        this.mLocationTextView.setText(getString(R.string.activity_course_details_text_location, this.mCourse.getCity(), this.mCourse.getState()));

        // The buy button shows only for a URL that Patterns.WEB_URL accepts, so registerIntoCourse
        // is reachable only with such a URL.
        if (this.mCourse.getExternalUrl() != null && Patterns.WEB_URL.matcher(this.mCourse.getExternalUrl()).matches()){
            this.mBuyButton.setVisibility(View.VISIBLE);
        } else {
            this.mBuyButton.setVisibility(View.GONE);
        }

        String content = this.mCourse.getContent();
        // Everything from the first <style> up to the start of its closing tag is cut before
        // parsing, so style rules are not shown as text. For "a<style>x</style>b" the cut is
        // "<style>x", indexes 1 to 9, and replace removes every copy of that text.
        if (content.contains("<style>")) {
            // An unclosed style runs to the end of the content.
            int styleEnd = content.indexOf("</style>", content.indexOf("<style>"));
            String badContent = content.substring(content.indexOf("<style>"), styleEnd > -1 ? styleEnd : content.length());
            content = content.replace(badContent, "");
        }

        // FROM_HTML_MODE_COMPACT needs API 24; older devices use the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            this.mContentTextView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        } else {
            this.mContentTextView.setText(Html.fromHtml(content));
        }
    }

    private void prepareActivityState(Bundle savedInstanceState) {
        // A fresh start reads the intent; a recreated activity reads what onSaveInstanceState
        // stored.
        if (savedInstanceState == null) {
            this.mCourse = getIntent().getParcelableExtra(Course.ARG);
        } else {
            this.mCourse = savedInstanceState.getParcelable(Course.ARG);
        }

        if (this.mCourse == null) {
            // Without a course there is nothing to show, so the activity fails at creation instead
            // of later inside updateViews.
            throw new RuntimeException("Course cannot be null");
        }

        // Needs mToolbar, which prepareViews has already bound.
        prepareNavigationDrawer(this.mToolbar);
    }

    /**
     * Hands the course URL to whichever app handles ACTION_VIEW. WEB_URL also matches an address
     * without a scheme, which no app opens, so such an address is taken as http.
     */
    private void registerIntoCourse() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(this.mCourse.getExternalUrl());
        intent.setData(uri.getScheme() != null ? uri : Uri.parse("http://" + this.mCourse.getExternalUrl()));
        startActivity(intent);
    }
}
