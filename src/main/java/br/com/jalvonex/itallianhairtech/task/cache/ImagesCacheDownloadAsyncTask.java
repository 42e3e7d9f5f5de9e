/*
 * Downloads a set of images into the app's internal files directory in the background. Each map
 * entry pairs a file name with a URL. downloadMissingItems fetches one entry with HTTP GET,
 * streams it into the cache directory through writeTempFile, and copies it into the files
 * directory through moveToFilesDir. It then removes the entry, reports progress and calls itself
 * for the next one. Any failure or cancellation throws and ends the chain; doInBackground wraps
 * the outcome in a Result that onPostExecute passes to the listener.
 */
package br.com.jalvonex.itallianhairtech.task.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class ImagesCacheDownloadAsyncTask extends AsyncTask<Void, Void, ImagesCacheDownloadAsyncTask.Result> {

    public static final String LOG_TAG = "ImagesCacheDownload";

    private static final int BUFFER_SIZE = 1024;

    private SoftReference<Context> mContextSoftReference;
    /**
     * Keys are file names and values are URLs. Entries are removed from this same map as they
     * download, so after a partial run it holds only the items still missing.
     */
    private HashMap<String, String> mItems;
    private WeakReference<OnDownloadImagesListener> mListenerWeakReference;
    private int mProgress = 0;
    private int mTotal;

    public ImagesCacheDownloadAsyncTask(Context context, HashMap<String, String> items, OnDownloadImagesListener listener) {
        mContextSoftReference = new SoftReference<>(context);
        mItems = items;
        mListenerWeakReference = new WeakReference<>(listener);

        // The total is fixed here, so progress is measured against the original count even as
        // mItems shrinks. After two of five downloads it reports 2 of 5.
        mTotal = mItems.size();
    }

    @Override
    protected Result doInBackground(Void... voids) {
        if (Debug.isDebuggerConnected())
            Debug.waitForDebugger();

        Result result;
        try {
            downloadMissingItems();
            result = new Result(true, null);
        } catch (Exception e) {
            result = new Result(false, e);
        }

        return result;
    }

    private void downloadMissingItems() throws Exception {
        if (isCancelled())
            throw new RuntimeException("Task was cancelled.");

        // Each call handles one item and the recursion stops once the map is empty, so the call
        // depth equals the number of items to fetch.
        if (mItems.keySet().size() > 0) {
            // Get first file name / key.
            String fileKey = mItems.keySet().iterator().next();
            String urlString = mItems.get(fileKey);

            // Open connection.
            URL url = new URL(urlString);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each time out after 15 seconds.
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();

            // Save temporary file.
            int responseCode = httpURLConnection.getResponseCode();
            // Any status other than 200, including redirects and other 2xx codes, disconnects and
            // throws, which ends the whole batch.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    // Read content.
                    BufferedInputStream source = new BufferedInputStream(httpURLConnection.getInputStream());
                    // Write content.
                    File temporaryFile = writeTempFile(fileKey, source);
                    // Move file from cache directory to files directory.
                    moveToFilesDir(temporaryFile);
                } finally {
                    // The finally block disconnects even when writing or copying throws.
                    httpURLConnection.disconnect();
                }
            } else {
                httpURLConnection.disconnect();
                throw new RuntimeException("Connection was not successful (" + Integer.toString(responseCode) + ")");
            }

            // Remove successfully downloaded file.
            mItems.remove(fileKey);
            mProgress++;
            // Notify progress.
            publishProgress();

            // Recursive call.
            downloadMissingItems();
        }
    }

    private File writeTempFile(String fileName, BufferedInputStream source) throws NullPointerException, IOException {
        Context context = mContextSoftReference.get();
        if (isCancelled() || (context == null))
            throw new NullPointerException("Task was cancelled or context was garbage collected.");

        // The key is used directly as the file name in the cache directory, and any existing file
        // with that name is deleted first.
        File temporaryFile = new File(context.getCacheDir(), fileName);
        if (temporaryFile.exists()) {
            boolean deleted = temporaryFile.delete();
            if (!deleted)
                throw new IOException("Could not delete previous file at " + temporaryFile.getPath());
        }

        // Both streams are closed whatever the outcome.
        try (BufferedInputStream input = source;
             BufferedOutputStream target = new BufferedOutputStream(new FileOutputStream(temporaryFile))) {
            int read;
            byte[] buffer = new byte[BUFFER_SIZE];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((read = input.read(buffer, 0, BUFFER_SIZE)) != -1)
                target.write(buffer, 0, read);
        }

        return temporaryFile;
    }

    private void moveToFilesDir(File temporaryFile) throws NullPointerException, IOException {
        Context context = mContextSoftReference.get();
        if (isCancelled() || (context == null))
            throw new NullPointerException("Task was cancelled or context was garbage collected.");

        // Create file object.
        File targetFile = new File(context.getFilesDir(), temporaryFile.getName());

        // Open channels, closed whatever the outcome.
        try (FileChannel destination = new FileOutputStream(targetFile).getChannel();
             FileChannel source = new FileInputStream(temporaryFile).getChannel()) {
            // Copy file contents from source to destination.
            source.transferTo(0, source.size(), destination);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        OnDownloadImagesListener listener = mListenerWeakReference.get();
        // Skipped when the task is cancelled or the listener has been collected.
        if (!isCancelled() && (listener != null))
            listener.onDownloadImagesProgress(mProgress, mTotal);
    }

    @Override
    protected void onPostExecute(Result result) {
        OnDownloadImagesListener listener = mListenerWeakReference.get();
        // result.result is true only when every entry was downloaded and the map ended empty.
        if (!isCancelled() && (listener != null))
            listener.onDownloadImagesFinish(result.result, result.exception);
    }

    public interface OnDownloadImagesListener {
        void onDownloadImagesProgress(int progress, int total);
        void onDownloadImagesFinish(boolean result, Exception exception);
    }

    public class Result {
        boolean result;
        Exception exception;

        public Result(boolean result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }
    }
}
