/*
 * Which query runs is fixed by the constructor: the two-argument form leaves the parent null and
 * selects rows whose parent_media_id is zero or negative. The three-argument form matches rows
 * whose parent_media_id equals the brand's id. Both sort by display_order ascending. Rows become
 * Brand objects one at a time; a row that fails to convert is left out while the loop continues,
 * and the last such exception is reported with a false success flag.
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
import java.util.ArrayList;

/**
 * Task used to fetch brands from the database. The list of results can be the top-level brands
 * or can be the children of a particular brand.
 *
 * All database operations are performed in a background thread and the results are delivered
 * in the main thread through the listener.
 *
 * This task should not be dependant on an Activity or Fragment. Context is stored as a
 * weak reference
 */
public class LoadBrandsAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Null selects top-level brands; only the three-argument constructor sets it.
     */
    private Brand mParentBrand = null;
    /**
     * Stays null when the context was collected or the task was cancelled before the query;
     * otherwise an empty or filled list.
     */
    private ArrayList<Brand> mResultBrands = null;
    private boolean mResultSuccessful = true;
    /**
     * Only the most recent conversion failure is kept; earlier ones are overwritten.
     */
    private Exception mResultException = null;
    private WeakReference<Context> mContextWeakReference;
    private CustomController.OnLoadBrandsListener mListener;

    public LoadBrandsAsyncTask(Context context, CustomController.OnLoadBrandsListener listener){
        super();
        this.mContextWeakReference = new WeakReference<>(context);
        this.mListener = listener;
    }

    public LoadBrandsAsyncTask(Context context, Brand brand,  CustomController.OnLoadBrandsListener listener){
        super();
        this.mContextWeakReference = new WeakReference<>(context);
        this.mParentBrand = brand;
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
            Cursor cursor = null;
            // Example: with no parent, rows with parent_media_id 0 or -1 are included and one with
            // 7 is not; with a parent whose id is 7, only rows holding 7 are.
            if (this.mParentBrand == null) {
                this.mResultBrands = new ArrayList<>();

                cursor = readableDB.
                        query(
                                "brand", //table
                                null, //columns
                                "parent_media_id <= 0" , //selection
                                null, //selectionArgs
                                null, null, //groupBy, having
                                "display_order ASC"
                        );


                // Cancellation stops the loop early; the partial list is not delivered, because
                // onPostExecute skips cancelled tasks.
                while (cursor.moveToNext() && !this.isCancelled()){
                    try {
                        // A throwing row is skipped, so the list can be shorter than the cursor.
                        this.mResultBrands.add(new Brand(cursor));
                    }catch (Exception e){
                        mResultSuccessful = false;
                        mResultException = e;
                    }

                }

            } else {
                this.mResultBrands = new ArrayList<>();

                // The parent's id is converted with Long.toString and bound as the single
                // selection argument.
                cursor = readableDB.
                        query(
                                "brand", //table
                                null, //columns
                                "parent_media_id == ?", //selection
                                new String[]{Long.toString(this.mParentBrand.getId())}, //selectionArgs
                                null, null, //groupBy, having
                                "display_order ASC"
                        );


                while (cursor.moveToNext() && !this.isCancelled()){
                    try {
                        this.mResultBrands.add(new Brand(cursor));
                    }catch (Exception e){
                        mResultSuccessful = false;
                        mResultException = e;
                    }

                }
            }

            // Both branches assign the cursor, so it is non-null here whenever this block runs.
            cursor.close();
            readableDB.close();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        if (!this.isCancelled()) {
            // Requires a non-null listener; it receives null brands when no query ran.
            this.mListener.onLoadBrands(this.mResultBrands, this.mResultSuccessful,
                    this.mResultException);
        }
    }
}
