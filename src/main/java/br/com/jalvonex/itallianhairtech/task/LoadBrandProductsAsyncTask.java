/*
 * Fetches the products of one brand through ProductDao on a background thread. It then delivers
 * the list, a success flag and any exception to the listener on the main thread. Any exception
 * from the lookup, including one raised by the brand itself, is caught and reported as a failure
 * instead of ending the worker.
 */
package br.com.jalvonex.itallianhairtech.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;

import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.database.dao.ProductDao;
import br.com.jalvonex.itallianhairtech.model.Brand;
import br.com.jalvonex.itallianhairtech.model.Product;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoadBrandProductsAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Null when the context was gone, the task was cancelled before starting, or the lookup threw.
     */
    private ArrayList<Product> mResultProducts = null;
    private boolean mResultSuccessful = true;
    private Exception mResultException = null;
    private WeakReference<Context> mContextWeakReference;
    private CustomController.OnLoadBrandProductsListener mListener;
    private Brand mBrand;

    public LoadBrandProductsAsyncTask(Context context, Brand brand,
                                      CustomController.OnLoadBrandProductsListener listener){
        super();
        this.mContextWeakReference = new WeakReference<>(context);
        this.mBrand = brand;
        this.mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (Debug.isDebuggerConnected()){
            Debug.waitForDebugger();
        }

        // Read once into a local, so the same object is both checked and used.
        Context context = this.mContextWeakReference.get();
        if (context != null && !this.isCancelled()) {
            try {
                // The brand's id is the only key passed to the lookup.
                this.mResultProducts = ProductDao.
                        loadProductsWithBrandId(context, this.mBrand.getId());

            } catch (Exception e) {
                mResultSuccessful = false;
                mResultException = e;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // Requires a non-null listener; it is called even when the product list is null.
        if (!this.isCancelled()) {
            this.mListener.onLoadBrandProducts(this.mResultProducts, this.mResultSuccessful,
                    this.mResultException);
        }
    }
}
