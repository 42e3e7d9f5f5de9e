/*
 * Rebuilds the local SQLite catalogue from one ApplicationData snapshot in a background task.
 * doInBackground opens a writable database and starts a single transaction. It then drops and
 * recreates the media, brand, product, product_related, course and venue tables, and inserts each
 * collection in a fixed order, stopping at the first failure or cancellation. Only when every step
 * succeeds are the database and remote data versions saved to shared preferences and the
 * transaction marked successful. The boolean outcome reaches the listener in onPostExecute on the
 * main thread.
 */
package br.com.jalvonex.itallianhairtech.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Debug;

import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.database.dao.ProductDao;
import br.com.jalvonex.itallianhairtech.database.dao.VenueDao;
import br.com.jalvonex.itallianhairtech.model.ApplicationData;
import br.com.jalvonex.itallianhairtech.model.Brand;
import br.com.jalvonex.itallianhairtech.model.Course;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.model.Product;
import br.com.jalvonex.itallianhairtech.model.ProductRelated;
import br.com.jalvonex.itallianhairtech.model.Venue;
import br.com.jalvonex.itallianhairtech.storage.SharedPreferencesUtils;

import java.lang.ref.WeakReference;

public class StoreApplicationDataAsyncTask extends AsyncTask<Void, Integer, Boolean> {

    private Exception mError = null;

    // Context.
    private WeakReference<Context> mContextWeakReference;
    // Application data to be stored.
    private ApplicationData mApplicationData;
    // Current remote version of data.
    private int mCurrentRemoteVersion;
    // Listener.
    private CustomController.OnStoreApplicationDataListener mListener;

    /**
     * The context is held only weakly, so the task does not keep it from being collected. The
     * remote version is saved only if the import succeeds.
     */
    public StoreApplicationDataAsyncTask(Context context, int currentRemoteVersion, ApplicationData applicationData, CustomController.OnStoreApplicationDataListener listener) {
        mContextWeakReference = new WeakReference<>(context);
        mCurrentRemoteVersion = currentRemoteVersion;
        mApplicationData = applicationData;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Every failing step sets this to false. Each insert block after the first runs only while
        // it is still true, so the first failure skips all later collections.
        boolean result = true;
        // When a debugger is attached, the background thread waits for it so that breakpoints in
        // this method are hit.
        if (Debug.isDebuggerConnected())
            Debug.waitForDebugger();

        // If the context is already gone or the task was cancelled, the database is not opened and
        // result is false.
        if ((mContextWeakReference.get() != null) && !isCancelled()) {
            // Initialize database.
            DatabaseHelper databaseHelper = new DatabaseHelper(mContextWeakReference.get());
            // This one handle is used for every DROP, CREATE and insert below, so all of them fall
            // inside the transaction opened next.
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            // The transaction begins before the DROP statements. If it is never marked successful,
            // endTransaction rolls back the drops and creates as well, and the previous tables and
            // rows stay in place.
            database.beginTransaction();

            // Create media table.
            database.execSQL("DROP TABLE IF EXISTS media");
            // Colors, banners and categories are all inserted into this one table. If their
            // content values carry media_id, the same id appearing in two of those lists makes
            // insert return -1 and ends the import.
            database.execSQL(""
                + "CREATE TABLE media "
                + "("
                + "media_id INTEGER PRIMARY KEY  AUTOINCREMENT ,"
                + "project_id INTEGER,"
                + "parent_media_id INTEGER,"
                + "media_type_id INTEGER,"
                + "hash TEXT,"
                + "title TEXT,"
                + "subtitle TEXT,"
                + "text TEXT,"
                + "tag TEXT,"
                + "user_id INTEGER,"
                + "original_date INTEGER,"
                + "thumbnail_url TEXT,"
                + "thumbnail_width INTEGER,"
                + "thumbnail_height INTEGER,"
                + "content_url TEXT,"
                + "content_extension TEXT,"
                + "content_size INTEGER,"
                + "content_width INTEGER,"
                + "content_height INTEGER,"
                + "display_order INTEGER,"
                + "locked INTEGER,"
                + "active INTEGER,"
                + "media_type_name TEXT,"
                + "glyphicon_class TEXT, "
                + "UNIQUE (media_id)"
                + ")"
            );

            // Create brand table.
            database.execSQL("DROP TABLE IF EXISTS brand");
            // Brand columns repeat the media layout plus description, usage and create_date. The
            // keys from Brand.getContentValues must match these names, because insert returns -1
            // on an unknown column.
            database.execSQL(""
                + "CREATE TABLE brand "
                + "("
                + "brand_id INTEGER PRIMARY KEY  AUTOINCREMENT ,"
                + "project_id INTEGER,"
                + "parent_media_id INTEGER,"
                + "media_type_id INTEGER,"
                + "hash TEXT,"
                + "title TEXT,"
                + "subtitle TEXT,"
                + "text TEXT,"
                + "tag TEXT,"
                + "user_id INTEGER,"
                + "original_date INTEGER,"
                + "thumbnail_url TEXT,"
                + "thumbnail_width INTEGER,"
                + "thumbnail_height INTEGER,"
                + "content_url TEXT,"
                + "content_extension TEXT,"
                + "content_size INTEGER,"
                + "content_width INTEGER,"
                + "content_height INTEGER,"
                + "display_order INTEGER,"
                + "locked INTEGER,"
                + "active INTEGER,"
                + "media_type_name TEXT,"
                + "glyphicon_class TEXT,"
                + "description TEXT,"
                + "usage TEXT,"
                + "create_date TEXT, "
                + "UNIQUE (brand_id)"
                + ")"
            );

            // Create product table.
            database.execSQL("DROP TABLE IF EXISTS product");
            // Product rows are written through ProductDao.insertProduct rather than inserted here
            // directly, so its column names must agree with this schema.
            database.execSQL(""
                + "CREATE TABLE product "
                + "("
                + "product_id INTEGER PRIMARY KEY  AUTOINCREMENT ,"
                + "name TEXT,"
                + "characteristics TEXT,"
                + "comment TEXT,"
                + "picture_url TEXT,"
                + "active_principle TEXT,"
                + "volumetry TEXT,"
                + "product_usage TEXT,"
                + "specs_image_url TEXT,"
                + "about TEXT,"
                + "how_to_use TEXT,"
                + "step_by_step_text TEXT,"
                + "step_by_step_url TEXT,"
                + "brand_id INTEGER,"
                + "brand_name TEXT,"
                + "category_id INTEGER,"
                + "category_name TEXT,"
                + "category_display_order INTEGER,"
                + "create_date TEXT,"
                + "active INTEGER, "
                + "UNIQUE (product_id)"
                + ")"
            );

            // Create product_related table.
            database.execSQL("DROP TABLE IF EXISTS product_related");
            // This table has no id of its own; the pair of product ids is the key. Inserting (3,
            // 7) twice makes the second insert fail and aborts the import, while (7, 3) counts as
            // a separate row.
            database.execSQL(""
                + "CREATE TABLE product_related "
                + "("
                + "left_product_id INTEGER,"
                + "right_product_id INTEGER,"
                + "create_date TEXT,"
                + "active INTEGER, "
                + "PRIMARY KEY (left_product_id,right_product_id)"
                + ")"
            );

            // Create course table.
            database.execSQL("DROP TABLE IF EXISTS course");
            // Course stores start_date and create_date as INTEGER, whereas brand, product and
            // product_related declare create_date as TEXT.
            database.execSQL(""
                + "CREATE TABLE course "
                + "("
                + "course_id INTEGER PRIMARY KEY  AUTOINCREMENT ,"
                + "project_id INTEGER,"
                + "start_date INTEGER,"
                + "title TEXT,"
                + "content TEXT,"
                + "category_id INTEGER,"
                + "category_name TEXT,"
                + "city_id INTEGER,"
                + "city TEXT,"
                + "state_code TEXT,"
                + "state TEXT,"
                + "external_url TEXT,"
                + "create_date INTEGER,"
                + "active INTEGER, "
                + "UNIQUE (course_id)"
                + ")"
            );

            // Create venue table.
            database.execSQL("DROP TABLE IF EXISTS venue");
            // latitude and longitude are declared NUMBER, which SQLite gives numeric affinity.
            database.execSQL(""
                + "CREATE TABLE venue "
                + "("
                + "venue_id INTEGER PRIMARY KEY  AUTOINCREMENT ,"
                + "project_id INTEGER,"
                + "name TEXT,"
                + "street TEXT,"
                + "city_id INTEGER,"
                + "city TEXT,"
                + "state_code TEXT,"
                + "postal_code TEXT,"
                + "latitude NUMBER,"
                + "longitude NUMBER,"
                + "location TEXT,"
                + "phone1 TEXT,"
                + "phone2 TEXT,"
                + "email TEXT,"
                + "facebook_user TEXT,"
                + "instagram_user TEXT,"
                + "whatsapp_user TEXT,"
                + "active INTEGER,"
                + "extras TEXT, "
                + "UNIQUE (venue_id)"
                + ")"
            );

            // Insert 'colors'.
            if ((mApplicationData.getColors() != null) && !isCancelled()) {
                for (Media color : mApplicationData.getColors()) {
                    // Cancellation is checked again before each row, so a cancel during a long
                    // list stops within one insert.
                    if (isCancelled()) {
                        result = false;
                        break;
                    }
                    // insert returns the new row id, or -1 on error; any value that is not
                    // positive counts as failure and ends the loop.
                    if (database.insert("media", null, color.getContentValues()) <= 0) {
                        result = false;
                        break;
                    }
                }
            } else
                result = false;

            // Insert 'banners'.
            if (result && (mApplicationData.getBanners() != null) && !isCancelled()) {
                for (Media banner : mApplicationData.getBanners()) {
                    if (isCancelled()) {
                        result = false;
                        break;
                    }
                    if (database.insert("media", null, banner.getContentValues()) <= 0) {
                        result = false;
                        break;
                    }
                }
            } else
                result = false;

            // Insert 'brands'.
            if (result && (mApplicationData.getBrands() != null) && !isCancelled()) {
                for (Brand brand : mApplicationData.getBrands()) {
                    if (isCancelled()) {
                        result = false;
                        break;
                    }
                    if (database.insert("brand", null, brand.getContentValues()) <= 0) {
                        result = false;
                        break;
                    }
                }
            } else
                result = false;

            // Insert 'categories'.
            if (result && (mApplicationData.getCategories() != null) && !isCancelled()) {
                // Categories share the media table with colors and banners.
                for (Media category : mApplicationData.getCategories()) {
                    if (isCancelled()) {
                        result = false;
                        break;
                    }
                    if (database.insert("media", null, category.getContentValues()) <= 0) {
                        result = false;
                        break;
                    }
                }
            } else
                result = false;

            // Insert 'products'.
            if (result && (mApplicationData.getProducts() != null) && !isCancelled()) {
                for (Product product : mApplicationData.getProducts()) {
                    if (isCancelled()) {
                        result = false;
                        break;
                    }
                    // ProductDao gets the open database handle, so its writes join this
                    // transaction. Its return value is tested like a row id.
                    if (ProductDao.insertProduct(database, product) <= 0) {
                        result = false;
                        break;
                    }
                }
            } else
                result = false;

            // Insert 'products related'.
            if (result && (mApplicationData.getProductsRelated() != null) && !isCancelled()) {
                for (ProductRelated productRelated : mApplicationData.getProductsRelated()) {
                    if (isCancelled()) {
                        result = false;
                        break;
                    }
                    // A repeated left/right pair fails here because of the composite primary key.
                    if (database.insert("product_related", null, productRelated.getContentValues()) <= 0) {
                        result = false;
                        break;
                    }
                }
            } else
                result = false;

            // Insert 'courses'.
            if (result && (mApplicationData.getCourses() != null) && !isCancelled()) {
                for (Course course : mApplicationData.getCourses()) {
                    if (isCancelled()) {
                        result = false;
                        break;
                    }
                    if (database.insert("course", null, course.getContentValues()) <= 0) {
                        result = false;
                        break;
                    }
                }
            } else
                result = false;

            // Insert 'venues'.
            if (result && (mApplicationData.getVenues() != null) && !isCancelled()) {
                for (Venue venue : mApplicationData.getVenues()) {
                    if (isCancelled()) {
                        result = false;
                        break;
                    }
                    // VenueDao writes through the same handle and transaction, and its return
                    // value is judged like insert's.
                    if (VenueDao.insertVenue(database, venue) <= 0) {
                        result = false;
                        break;
                    }
                }
            } else
                result = false;

            // The context is read again because it may have been collected during the inserts. If
            // it is gone, the versions cannot be saved and the whole import counts as failed.
            if (result && (mContextWeakReference.get() != null)) {
                Context context = mContextWeakReference.get();
                // Both versions are written only after every insert succeeded, so a failed run
                // leaves the previously saved versions as they were.
                SharedPreferencesUtils.putInt(context, CustomController.SHARED_PREFERENCES_KEY_DATABASE_VERSION, DatabaseHelper.DATABASE_VERSION, null);
                SharedPreferencesUtils.putInt(context, CustomController.SHARED_PREFERENCES_KEY_DATA_VERSION, mCurrentRemoteVersion, null);

                // Without this call, endTransaction would roll back everything done since
                // beginTransaction.
                database.setTransactionSuccessful();
            } else
                result = false;

            // endTransaction commits if the transaction was marked successful and rolls back
            // otherwise. Closing afterwards means each run opens its own connection.
            database.endTransaction();
            database.close();
        } else
            result = false;

        // True only if the context was alive, the task was never seen as cancelled, no collection
        // was null, and every insert returned a row id.
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // This runs on the main thread. AsyncTask does not call it after the task is cancelled, so
        // a cancelled import never reaches the listener.
        mListener.onStoreApplicationData(result, mError);
    }
}
