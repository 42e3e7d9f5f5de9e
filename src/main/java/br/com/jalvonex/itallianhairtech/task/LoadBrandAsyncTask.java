/*
 * Loads one brand row by id from the local SQLite database on a background thread and hands it to
 * the listener on the main thread. doInBackground leaves its outcome in three result fields: the
 * Brand or null, a success flag, and any exception from building the Brand. onPostExecute forwards
 * all three unless the task was cancelled. A missing row and a collected context both arrive as a
 * null brand with success still true.
 */
package br.com.jalvonex.itallianhairtech.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Debug;

import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.model.Brand;

import java.lang.ref.WeakReference;

public class LoadBrandAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Null until a matching row is converted; stays null when no row has the requested id.
     */
    private Brand mResultBrand = null;
    /**
     * Starts true and becomes false only if the Brand constructor throws.
     */
    private boolean mResultSuccessful = true;
    private Exception mResultException = null;
    private WeakReference<Context> mContextWeakReference;
    private CustomController.OnLoadBrandListener mListener;
    private long mBrandId;


    public LoadBrandAsyncTask(Context context, long brandId, CustomController.OnLoadBrandListener listener){
        super();
        this.mContextWeakReference = new WeakReference<>(context);
        this.mBrandId = brandId;
        // Held strongly; onPostExecute calls it without a null check, so a non-null listener is
        // required.
        this.mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (Debug.isDebuggerConnected()){
            Debug.waitForDebugger();
        }

        if (this.mContextWeakReference.get() != null && !this.isCancelled()) {
            final DatabaseHelper helper = new DatabaseHelper(this.mContextWeakReference.get());
            final SQLiteDatabase readableDB = helper.getReadableDatabase();
            // The id is bound as a selection argument; only the first row is used, so the ordering
            // matters only if several rows share the id.
            Cursor cursor = readableDB.
                    query(
                            "brand", //table
                            null, //columns
                            "brand_id == ?", //selection
                            new String[]{Long.toString(this.mBrandId)}, //selectionArgs
                            null, null, //groupBy, having
                            "display_order ASC"
                    );


            // Cancellation after the query leaves the brand null.
            if (cursor.moveToFirst() && !this.isCancelled()){
                try {
                    this.mResultBrand = new Brand(cursor);
                }catch (Exception e){
                    mResultSuccessful = false;
                    mResultException = e;
                }

            }

            // Both are closed once the single row has been read or skipped.
            cursor.close();
            readableDB.close();

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        if (!this.isCancelled()) {
            this.mListener.onLoadBrand(this.mResultBrand, this.mResultSuccessful,
                    this.mResultException);
        }
    }
}
