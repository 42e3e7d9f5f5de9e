/*
 * Runs a product search off the main thread. The constructor keeps the context weakly, along with
 * the query and the listener. doInBackground asks ProductDao for matches and stores either the
 * list or the thrown exception in the result fields. onPostExecute then passes those three fields
 * to the listener on the main thread.
 */
package br.com.jalvonex.itallianhairtech.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;

import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.database.dao.ProductDao;
import br.com.jalvonex.itallianhairtech.model.Product;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PerformSearchAsyncTask extends AsyncTask<Void, Void, Void> {

    // Context.
    private WeakReference<Context> mContextWeakReference;
    // Query string.
    private String mQuery;
    // Listener.
    private CustomController.OnPerformSearchListener mListener;
    // Results.
    private boolean mResultSuccessful = true;
    private ArrayList<Product> mResultProducts = null;
    private Exception mResultException = null;

    public PerformSearchAsyncTask(Context context, String query, CustomController.OnPerformSearchListener listener) {
        mContextWeakReference = new WeakReference<Context>(context);
        mQuery = query;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (Debug.isDebuggerConnected())
            Debug.waitForDebugger();

        Context context = mContextWeakReference.get();
        // If the context has been collected or the task was cancelled, no search runs, and the
        // listener later gets a null list with success still true.
        if ((context != null) && !isCancelled()) {
            try {
                mResultProducts = ProductDao.findProducts(context, mQuery);
            } catch (Exception e) {
                // A failed search leaves mResultProducts null and hands the exception to the
                // listener instead of throwing.
                mResultSuccessful = false;
                mResultException = e;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!isCancelled())
            mListener.onPerformSearch(mResultProducts, mResultSuccessful, mResultException);
    }
}
