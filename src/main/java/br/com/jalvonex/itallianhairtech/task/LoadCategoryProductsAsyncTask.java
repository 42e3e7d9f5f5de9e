/*
 * Loads the products filed under one category, given as a Media, through ProductDao on a
 * background thread. The list, a success flag and any caught exception reach the listener on the
 * main thread. A collected context or an early cancellation leaves the list null while success
 * stays true.
 */
package br.com.jalvonex.itallianhairtech.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;

import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.database.dao.ProductDao;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.model.Product;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoadCategoryProductsAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Null unless the lookup ran and returned a list.
     */
    private ArrayList<Product> mResultProducts = null;
    private boolean mResultSuccessful = true;
    private Exception mResultException = null;
    private WeakReference<Context> mContextWeakReference;
    private CustomController.OnLoadCategoryProductsListener mListener;
    /**
     * Only its id is used, as the category id for the product lookup.
     */
    private Media mCategory;

    public LoadCategoryProductsAsyncTask(Context context, Media media,
                                         CustomController.OnLoadCategoryProductsListener listener){
        super();
        this.mContextWeakReference = new WeakReference<>(context);
        this.mCategory = media;
        this.mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (Debug.isDebuggerConnected()){
            Debug.waitForDebugger();
        }

        Context context = this.mContextWeakReference.get();
        // Read once into a local, so the checked reference is the one passed on.
        if (context != null && !this.isCancelled()) {
            try {
                // Any exception here, including from a null category, becomes a false success flag
                // plus the exception.
                this.mResultProducts = ProductDao.
                        loadProductsWithCategoryId(context, this.mCategory.getId());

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
            this.mListener.onLoadCategoryProducts(this.mResultProducts, this.mResultSuccessful,
                    this.mResultException);
        }
    }
}
