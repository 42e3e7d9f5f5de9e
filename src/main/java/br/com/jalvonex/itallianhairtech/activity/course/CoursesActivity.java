/*
 * Loads the course list through CustomController, shows it filtered by a selected state and
 * category, and opens the details screen for a tapped course. The load starts from
 * onNavigationDrawerUpdated when no courses are held; on success the list goes to the course
 * adapter and a background task builds the distinct, sorted state and category lists, each headed
 * by the "all" label, then closes the progress dialog. Tapping a filter header opens, closes or
 * switches the shared filter panel, and choosing an entry updates the selection and re-filters the
 * full list. Courses, both filter lists and both selections survive recreation through the
 * saved-state bundle.
 */
package br.com.jalvonex.itallianhairtech.activity.course;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.adapter.CoursesAdapter;
import br.com.jalvonex.itallianhairtech.adapter.CoursesFilterAdapter;
import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.model.Course;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Lists courses filtered by state and category. A single filter RecyclerView is shared, and its
 * adapter switches between the states list and the categories list.
 */
public class CoursesActivity extends BaseActivity implements
        CoursesFilterAdapter.OnAdapterInteractionListener,
        CoursesAdapter.OnAdapterInteractionListener{

    /**
     * Bundle keys used by onSaveInstanceState and prepareActivityState, each holding one of the
     * five fields below.
     */
    private static final String ARG_COURSES = "br.com.jalvonex.itallianhairtech.activity.course.CoursesActivity.ARG_COURSES";
    private static final String ARG_STATES = "br.com.jalvonex.itallianhairtech.activity.course.CoursesActivity.ARG_STATES";
    private static final String ARG_SELECTED_STATE = "br.com.jalvonex.itallianhairtech.activity.course.CoursesActivity.ARG_SELECTED_STATE";
    private static final String ARG_CATEGORIES = "br.com.jalvonex.itallianhairtech.activity.course.CoursesActivity.ARG_CATEGORIES";
    private static final String ARG_SELECTED_CATEGORY = "br.com.jalvonex.itallianhairtech.activity.course.CoursesActivity.ARG_SELECTED_CATEGORY";

    /**
     * Filter entries built by PrepareFiltersAsyncTask: distinct values in sorted order with the
     * "all" label at index 0. Null until that task has run, and while null the matching filter
     * header does nothing.
     */
    private ArrayList<String> mStates = null;
    private ArrayList<String> mCategories = null;
    /**
     * The full loaded list; filtering never replaces it, the adapter receives it whole together
     * with the selections.
     */
    private ArrayList<Course> mCourses = null;
    /**
     * Null means no filter on that field; picking the "all" entry sets it back to null.
     */
    private String mSelectedState = null;
    private String mSelectedCategory = null;

    private Toolbar mToolbar;
    private RecyclerView mFiltersRecyclerView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private CoursesAdapter mAdapter;
    private LinearLayoutManager mFiltersLayoutManager;
    private CoursesFilterAdapter mFiltersAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, CoursesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);

        this.sendAnalyticData("Cursos");

        prepareViews();

        // Only restores saved fields and shows them. The network load is started from
        // onNavigationDrawerUpdated, not here.
        prepareActivityState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the course list keeps a recreated screen from loading again, since
        // onNavigationDrawerUpdated loads only when the list is null or empty.
        outState.putParcelableArrayList(ARG_COURSES, this.mCourses);
        outState.putStringArrayList(ARG_STATES, this.mStates);
        outState.putString(ARG_SELECTED_STATE, this.mSelectedState);
        outState.putStringArrayList(ARG_CATEGORIES, this.mCategories);
        outState.putString(ARG_SELECTED_CATEGORY, this.mSelectedCategory);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel and leaves the screen only on the next press.
        if (this.mFiltersRecyclerView.getVisibility() == View.VISIBLE) {
            this.mFiltersRecyclerView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelectState(String state) {
        // The "all" label is compared ignoring case and clears the selection instead of being
        // stored.
        if (!state.equalsIgnoreCase(getString(R.string.activity_courses_text_all))) {
            this.mSelectedState = state;
        } else {
            this.mSelectedState = null;
        }

        // With the panel open on the states list, this toggle closes it.
        toggleStatesFilter();

        // Re-filters the full list with both selections, so choosing a state keeps the category
        // already chosen.
        this.mAdapter.setDataSet(this.mSelectedState, mSelectedCategory, this.mCourses, true);
    }

    @Override
    public void onSelectCategory(String category) {
        if (!category.equalsIgnoreCase(getString(R.string.activity_courses_text_all))) {
            this.mSelectedCategory = category;
        } else {
            this.mSelectedCategory = null;
        }

        toggleCategoriesFilter();

        this.mAdapter.setDataSet(mSelectedState, this.mSelectedCategory, this.mCourses, true);
    }

    @Override
    public void onSelectCourse(Course course) {
        // The details screen receives the tapped course as an extra.
        CourseDetailsActivity.start(this, course);
    }

    private void prepareViews() {
        this.mToolbar = findViewById(R.id.toolbar);
        View statesFilterView = findViewById(R.id.activity_courses_filter_states_text_view);
        View coursesFilterView = findViewById(R.id.activity_courses_filter_courses_text_view);
        this.mFiltersRecyclerView = findViewById(R.id.activity_courses_filters_recycler_view);
        this.mRecyclerView = findViewById(R.id.activity_courses_recycler_view);

        setSupportActionBar(this.mToolbar);
        prepareNavigationDrawer(this.mToolbar);
        setSearchEnabled(true);

        statesFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStatesFilter();
            }
        });

        coursesFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCategoriesFilter();
            }
        });

        this.mFiltersLayoutManager = new LinearLayoutManager(this);
        // The filter adapter starts in state mode; the two toggles switch its mode and list later.
        this.mFiltersAdapter = new CoursesFilterAdapter(this, CoursesFilterAdapter.MODE_STATE, this);
        this.mFiltersRecyclerView.setHasFixedSize(true);
        this.mFiltersRecyclerView.setLayoutManager(this.mFiltersLayoutManager);
        this.mFiltersRecyclerView.setAdapter(this.mFiltersAdapter);

        this.mLayoutManager = new LinearLayoutManager(this);
        this.mAdapter = new CoursesAdapter(this, this);
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        this.mRecyclerView.setAdapter(this.mAdapter);
    }

    private void prepareActivityState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.mCourses = savedInstanceState.getParcelableArrayList(ARG_COURSES);
            this.mStates = savedInstanceState.getStringArrayList(ARG_STATES);
            this.mSelectedState = savedInstanceState.getString(ARG_SELECTED_STATE);
            this.mCategories = savedInstanceState.getStringArrayList(ARG_CATEGORIES);
            this.mSelectedCategory = savedInstanceState.getString(ARG_SELECTED_CATEGORY);

            // The course list is re-filtered with the restored selections. Only the states list
            // goes back into the filter adapter here; the categories list is handed over when its
            // header is next tapped.
            this.mAdapter.setDataSet(this.mSelectedState, this.mSelectedCategory, this.mCourses, false);
            if (this.mStates != null) {
                this.mFiltersAdapter.setDataSet(this.mStates, CoursesFilterAdapter.MODE_STATE);
            }
        }
    }

    @Override
    public void onNavigationDrawerUpdated() {
        // Loads when the list is null, as on a fresh start, or empty; a restored non-empty list is
        // reused without a request.
        if (this.mCourses == null || this.mCourses.size() == 0) {
            attemptCoursesLoad();
        }
    }

    private void attemptCoursesLoad() {
        // This progress dialog is closed in PrepareFiltersAsyncTask.onPostExecute once the filters
        // are built.
        showIndeterminateProgressDialog();

        CustomController.getInstance().loadCourses(this, new CustomController.OnLoadCoursesListener() {
            @Override
            public void onLoadCourses(ArrayList<Course> courses, boolean success, Exception error) {
                // A null list counts as failure even when success is true.
                if (success && courses != null) {
                    mCourses = courses;

                    // The list is shown at once; the filter lists follow when the background task
                    // finishes.
                    mAdapter.setDataSet(mSelectedState, mSelectedCategory, courses, true);

                    new PrepareFiltersAsyncTask().execute();
                } else {
                    // Closing the error dialog finishes the activity, so this screen offers no
                    // retry.
                    showAlertDialog(R.string.dialog_title_error, R.string.error_message_could_not_load_states_please_try_again_later, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Three outcomes: a panel open on states is closed; otherwise, if states are built, the panel
     * opens and switches to states when it held categories; if states are still null nothing
     * happens. For example, with the panel open on categories, tapping the states header keeps it
     * open and swaps the list.
     */
    private void toggleStatesFilter() {
        if (this.mFiltersRecyclerView.getVisibility() == View.VISIBLE && this.mFiltersAdapter.isStatesFilter()) {
            this.mFiltersRecyclerView.setVisibility(View.GONE);
        } else {
            if (this.mStates != null) {
                this.mFiltersRecyclerView.setVisibility(View.VISIBLE);

                if (!this.mFiltersAdapter.isStatesFilter()) {
                    this.mFiltersAdapter.setDataSet(this.mStates, CoursesFilterAdapter.MODE_STATE);
                }
            }
        }
    }

    /**
     * Mirrors toggleStatesFilter, keyed on the categories list and category mode.
     */
    private void toggleCategoriesFilter() {
        // Same toggle as for states, using the categories list.
        if (this.mFiltersRecyclerView.getVisibility() == View.VISIBLE && this.mFiltersAdapter.isCategoriesFilter()) {
            this.mFiltersRecyclerView.setVisibility(View.GONE);
        } else {
            if (this.mCategories != null) {
                this.mFiltersRecyclerView.setVisibility(View.VISIBLE);

                if (!this.mFiltersAdapter.isCategoriesFilter()) {
                    this.mFiltersAdapter.setDataSet(this.mCategories, CoursesFilterAdapter.MODE_CATEGORY);
                }
            }
        }
    }

    /**
     * Builds mStates and mCategories from mCourses off the main thread, then on the main thread
     * loads the states into the filter adapter and closes the dialogs.
     */
    private class PrepareFiltersAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (Debug.isDebuggerConnected()) {
                Debug.waitForDebugger();
            }

            // With no courses both lists are left as they were, so onPostExecute only closes the
            // dialogs unless states already existed.
            if (mCourses != null && mCourses.size() > 0) {
                ArrayList<String> states = new ArrayList<>();
                ArrayList<String> categories = new ArrayList<>();

                for (Course course : mCourses) {
                    states.add(course.getState());
                    categories.add(course.getCategoryName());
                }

                // The HashSet drops duplicates but loses order, hence the sort after it. For
                // states "SP", "RJ", "SP" the result is "RJ", "SP", then the "all" label goes in
                // front.
                HashSet<String> statesHashSet = new HashSet<>();
                statesHashSet.addAll(states);

                mStates = new ArrayList<>();
                mStates.addAll(statesHashSet);

                // compareTo is case-sensitive, so a value starting with an uppercase letter sorts
                // before one starting with a lowercase letter.
                Collections.sort(mStates, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        return s1.compareTo(s2);
                    }
                });

                // The "all" label is inserted after sorting so it stays at index 0 rather than
                // being sorted in with the states.
                mStates.add(0, getString(R.string.activity_courses_text_all));

                HashSet<String> categoriesHashSet = new HashSet<>();
                categoriesHashSet.addAll(categories);

                mCategories = new ArrayList<>();
                mCategories.addAll(categoriesHashSet);

                Collections.sort(mCategories, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        return s1.compareTo(s2);
                    }
                });

                mCategories.add(0, getString(R.string.activity_courses_text_all));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mStates != null) {
                // Only the states list is loaded here; categories reach the adapter through
                // toggleCategoriesFilter.
                mFiltersAdapter.setDataSet(mStates, CoursesFilterAdapter.MODE_STATE);
            }

            // Closes the progress dialog opened by attemptCoursesLoad.
            dismissDialogs();
        }
    }


}
