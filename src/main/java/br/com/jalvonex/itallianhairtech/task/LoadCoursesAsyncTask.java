/*
 * Loads the full course list through CourseDao on a background thread. It then passes list,
 * success flag and any caught exception to the listener on the main thread. Without a context, or
 * when cancelled before starting, the list stays null and success stays true.
 */
package br.com.jalvonex.itallianhairtech.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;

import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.database.dao.CourseDao;
import br.com.jalvonex.itallianhairtech.model.Course;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoadCoursesAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Null until CourseDao returns, and it stays null if the lookup throws.
     */
    private ArrayList<Course> mResultCourses = null;
    private boolean mResultSuccessful = true;
    private Exception mResultException = null;
    private WeakReference<Context> mContextWeakReference;
    private CustomController.OnLoadCoursesListener mListener;

    public LoadCoursesAsyncTask(Context context, CustomController.OnLoadCoursesListener listener){
        super();
        this.mContextWeakReference = new WeakReference<>(context);
        this.mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (Debug.isDebuggerConnected()){
            Debug.waitForDebugger();
        }

        // Read once so the same context is checked and passed on.
        Context context = this.mContextWeakReference.get();
        if (context != null && !this.isCancelled()) {
            try {
                // Every exception from the lookup is caught and reported instead of being thrown.
                this.mResultCourses = CourseDao.loadCourses(context);

            } catch (Exception e) {
                mResultSuccessful = false;
                mResultException = e;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // Requires a non-null listener; cancelled tasks deliver nothing.
        if (!this.isCancelled()) {
            this.mListener.onLoadCourses(this.mResultCourses, this.mResultSuccessful,
                    this.mResultException);
        }
    }
}
