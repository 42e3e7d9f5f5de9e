/*
 * Foreground service that downloads brand, media and product images not yet present in the app's
 * files directory. onStartCommand collects each missing cache file name with its web URL into one
 * map and passes the map to ImagesCacheDownloadAsyncTask. The task's progress and finish callbacks
 * refresh one notification and post sticky events on ImageCacheEventBus. On finish the outcome is
 * stored in shared preferences and the service stops itself. The static mCreated and mRunning
 * flags make repeated creates and start commands do nothing until finishService clears them.
 */
package br.com.jalvonex.itallianhairtech.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.util.Patterns;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.bus.cache.ImageCacheEventBus;
import br.com.jalvonex.itallianhairtech.bus.cache.event.OnImageCacheUpdateEvent;
import br.com.jalvonex.itallianhairtech.config.Constants;
import br.com.jalvonex.itallianhairtech.database.dao.BrandDao;
import br.com.jalvonex.itallianhairtech.database.dao.MediaDao;
import br.com.jalvonex.itallianhairtech.database.dao.ProductDao;
import br.com.jalvonex.itallianhairtech.model.Brand;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.model.Product;
import br.com.jalvonex.itallianhairtech.storage.SharedPreferencesUtils;
import br.com.jalvonex.itallianhairtech.task.cache.ImagesCacheDownloadAsyncTask;
import br.com.jalvonex.itallianhairtech.utils.notification.NotificationUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Class destined to download brand, media and product images for offline usage
 */
public class ImagesCacheService extends Service implements ImagesCacheDownloadAsyncTask.OnDownloadImagesListener {

    private static final String LOG_TAG = "ImagesCacheService";

    /**
     * Static, so it is shared by every instance in the process; only finishService resets it.
     */
    private static boolean mCreated = false;

    /**
     * Stops a second scan and download when a start command arrives while one is already running.
     */
    private static boolean mRunning = false;

    private ServiceBinder mBinder = new ServiceBinder();

    /**
     * Running download task; cancelled on finish and on destroy.
     */
    private ImagesCacheDownloadAsyncTask mTask = null;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ImagesCacheService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(LOG_TAG, "Creating service");

        if (!mCreated) {
            Log.d(LOG_TAG, "Posting notification");
            mCreated = true;

            // This notification id and channel are reused by publishProgress, so progress
            // updates replace this notification instead of adding new ones.
            startForeground(Constants.SERVICE_ID_IMAGES_CACHE,
                    NotificationUtils.get(
                            this,
                            Constants.NOTIFICATION_CHANNEL_ID_DOWNLOAD_IMAGES,
                            R.drawable.ic_file_download_black_24px,
                            getString(R.string.app_name),
                            getString(R.string.service_download_images_preparing_please_wait),
                            0,
                            1,
                            true));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mRunning) {
            mRunning = true;
            Log.d(LOG_TAG, "Starting service");
            loadMissingItems();
        } else {
            Log.d(LOG_TAG, "Service already started");
        }

        // START_STICKY lets the system restart the service if its process is killed. A new process
        // starts with both static flags false, so the scan runs again.
        return START_STICKY;
    }

    /**
     * The map is keyed by cache file name, so items sharing a file are downloaded once and the
     * first URL found wins, in the order brands, medias, products. An entry is added only for a
     * non-null URL that matches Patterns.WEB_URL and whose file is absent. For example, a brand
     * and a product naming the same file give one entry with the brand's URL.
     */
    private void loadMissingItems() {
        HashMap<String, String> missingMedias = new HashMap<>();

        List<Brand> brands = BrandDao.loadBrands(this);
        for (Brand brand : brands) {
            if (brand.getContentUrl() != null
                    && Patterns.WEB_URL.matcher(brand.getContentUrl()).matches()
                    && !new File(getFilesDir(), brand.getContentCacheFileName()).exists()
                    && !missingMedias.containsKey(brand.getContentCacheFileName())) {

                // If doesn't have it on cache, has content url and
                // doesn't have this medias on missing media list insert it

                missingMedias.put(brand.getContentCacheFileName(), brand.getContentUrl());
            }
        }

        List<Media> medias = MediaDao.loadMedias(this);
        for (Media media : medias) {
            if (media.getContentUrl() != null
                    && Patterns.WEB_URL.matcher(media.getContentUrl()).matches()
                    && !new File(getFilesDir(), media.getContentCacheFileName()).exists()
                    && !missingMedias.containsKey(media.getContentCacheFileName())) {

                // If doesn't have it on cache, has content url and
                // doesn't have this medias on missing media list insert it

                missingMedias.put(media.getContentCacheFileName(), media.getContentUrl());
            }
        }

        List<Product> products = ProductDao.loadProducts(this);
        // Each product can add up to three entries: the picture, the specs image and the
        // step-by-step image.
        for (Product product : products) {
            if (product.getPictureUrl() != null
                    && Patterns.WEB_URL.matcher(product.getPictureUrl()).matches()
                    && !new File(getFilesDir(), product.getPictureCacheFileName()).exists()
                    && !missingMedias.containsKey(product.getPictureCacheFileName())) {

                // If doesn't have it on cache, has picture url and
                // doesn't have this medias on missing media list insert it

                missingMedias.put(product.getPictureCacheFileName(), product.getPictureUrl());
            }
            if (product.getSpecsImageUrl() != null
                    && Patterns.WEB_URL.matcher(product.getSpecsImageUrl()).matches()
                    && !new File(getFilesDir(), product.getSpecsCacheFileName()).exists()
                    && !missingMedias.containsKey(product.getSpecsCacheFileName())) {

                // If doesn't have it on cache, has specs image url and
                // doesn't have this medias on missing media list insert it

                missingMedias.put(product.getSpecsCacheFileName(), product.getSpecsImageUrl());
            }
            if (product.getStepByStepUrl() != null
                    && Patterns.WEB_URL.matcher(product.getStepByStepUrl()).matches()
                    && !new File(getFilesDir(), product.getStepByStepCacheFileName()).exists()
                    && !missingMedias.containsKey(product.getStepByStepCacheFileName())) {

                // If doesn't have it on cache, has stepByStep url and
                // doesn't have this medias on missing media list insert it

                missingMedias.put(product.getStepByStepCacheFileName(), product.getStepByStepUrl());
            }
        }

        if (missingMedias.size() > 0) {
            // Shows 0 of the total before the task starts, e.g. 0 of 12.
            publishProgress(0, missingMedias.size());

            mTask = new ImagesCacheDownloadAsyncTask(this, missingMedias, this);
            // Runs on the shared thread pool rather than the default serial executor.
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // With nothing to fetch, the run counts as a success and the service stops right away.
            onDownloadImagesFinish(true, null);
        }
    }

    @Override
    public void onDownloadImagesProgress(int progress, int max) {
        publishProgress(progress, max);
    }

    @Override
    public void onDownloadImagesFinish(boolean success, Exception exception) {
        // Posted as sticky so subscribers that register later still get the result.
        ImageCacheEventBus.getInstance().postSticky(new OnImageCacheUpdateEvent(
            OnImageCacheUpdateEvent.TYPE_FINISH, success, exception));
        // Success writes true and failure writes false to the same key, so the stored flag
        // reflects only the latest run.
        if (success) {
            Log.d(LOG_TAG, "Finished downloading images");
            SharedPreferencesUtils.putBoolean(getApplicationContext(),
                    Constants.SHARED_PREFERENCES_KEY_KEEP_MEDIAS_FINISHED, true, null);
        } else {
            Log.d(LOG_TAG, "Error downloading images");
            SharedPreferencesUtils.putBoolean(getApplicationContext(),
                    Constants.SHARED_PREFERENCES_KEY_KEEP_MEDIAS_FINISHED, false, null);
        }
        finishService();
    }

    /**
     * Each call refreshes the notification text with the count, e.g. 3 of 12, and posts a sticky
     * progress event, so a subscriber that registers late sees the latest count.
     */
    private void publishProgress(int progress, int max) {

        NotificationUtils.show(
                this,
                Constants.NOTIFICATION_CHANNEL_ID_DOWNLOAD_IMAGES,
                Constants.SERVICE_ID_IMAGES_CACHE,
                R.drawable.ic_file_download_black_24px,
                getString(R.string.service_download_images_downloading_please_wait),
                getString(R.string.service_download_images_downloading_x_of_x, progress, max),
                progress,
                max,
                false);

        ImageCacheEventBus.getInstance().postSticky(new OnImageCacheUpdateEvent(
            OnImageCacheUpdateEvent.TYPE_PROGRESS, progress, max));

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(LOG_TAG, "Destroying service");

        // finishService then resets the static flags, so a later start scans again even in the
        // same process.
        if (mTask != null) {
            mTask.cancel(true);
        }
        finishService();
    }

    /**
     * Clears both static flags, cancels any task, removes the notification and stops the service.
     * It runs after a finish and again from onDestroy, so it is called twice per normal run.
     */
    private void finishService() {
        Log.d(LOG_TAG, "Finishing service");
        mCreated = false;
        mRunning = false;

        if (mTask != null) {
            mTask.cancel(true);
        }

        stopForeground(true);
        stopSelf();
    }

    public ServiceBinder getBinder() {
        return mBinder;
    }

    /**
     * Gives a bound client direct access to the running service instance.
     */
    public class ServiceBinder extends Binder {
        public ImagesCacheService getService() {
            return ImagesCacheService.this;
        }
    }
}
