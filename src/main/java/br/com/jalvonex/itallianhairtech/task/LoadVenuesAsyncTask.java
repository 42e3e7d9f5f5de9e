/*
 * Loads every venue through VenueDao on a background thread. It delivers list, success flag and
 * any caught exception to the listener on the main thread. When the context is gone or the task
 * was cancelled first, the list stays null and success stays true.
 */
package br.com.jalvonex.itallianhairtech.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;

import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.database.dao.VenueDao;
import br.com.jalvonex.itallianhairtech.model.Venue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoadVenuesAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Null until VenueDao returns, and it remains null if the lookup throws.
     */
    private ArrayList<Venue> mResultVenues = null;
    private boolean mResultSuccessful = true;
    private Exception mResultException = null;
    private WeakReference<Context> mContextWeakReference;
    private CustomController.OnLoadVenuesListener mListener;

    public LoadVenuesAsyncTask(Context context, CustomController.OnLoadVenuesListener listener){
        super();
        this.mContextWeakReference = new WeakReference<>(context);
        this.mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (Debug.isDebuggerConnected()){
            Debug.waitForDebugger();
        }

        // Read once so the checked context is the one passed to the lookup.
        Context context = this.mContextWeakReference.get();
        if (context != null && !this.isCancelled()) {
            try {
                // Any exception from the lookup is caught and reported rather than thrown.
                this.mResultVenues = VenueDao.loadVenues(context);

            } catch (Exception e) {
                mResultSuccessful = false;
                mResultException = e;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // Requires a non-null listener; a cancelled task delivers nothing.
        if (!this.isCancelled()) {
            this.mListener.onLoadVenues(this.mResultVenues, this.mResultSuccessful,
                    this.mResultException);
        }
    }
}
