/*
 * Loads media items either from the backend or from the local SQLite table media, selected by a
 * tag or by a parent media. Remote loads go through Retrofit and a shared response handler that
 * sorts array results by display order. Local loads run in an AsyncTask. For a tag, it first finds
 * that tag's media row, then reads the row's active children, each with a count of its own
 * children. Both paths report through OnLoadMediasListener with a list, a success flag and an
 * exception.
 */
package br.com.jalvonex.itallianhairtech.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Debug;

import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.network.MediaResources;
import br.com.jalvonex.itallianhairtech.network.ServiceFactory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaController {

    private static MediaController mInstance;

    private MediaController() {

    }

    public static MediaController getInstance() {
        if(mInstance == null) {
            mInstance = new MediaController();
        }
        return mInstance;
    }

    /**
     * With remote false, loads the children of the media carrying the given tag from the local
     * database. With remote true, the tag is sent to the backend instead. The listener is
     * required, since it is called without a null check.
     */
    public void loadMedias(Context context, String tag, boolean remote, final OnLoadMediasListener listener) {
        if(!remote) {
            // A new task is created for each call, because an AsyncTask instance can only be
            // executed once.
            LoadMediasAsyncTask asyncTask = new LoadMediasAsyncTask(context, tag, listener);
            asyncTask.execute();
        } else {
            if(ServiceFactory.hasInternetConnection(context)) {
                Call<JsonObject> call = ServiceFactory.createService(MediaResources.class).loadMediasWithTag(tag);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Both remote overloads share the envelope parsing in onLoadMedias.
                        MediaController.this.onLoadMedias(response, listener);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        listener.onLoadMedias(null, false, new Exception(t));
                    }
                });
            } else {
                listener.onLoadMedias(null, false, new NoInternetConnectionException());
            }
        }
    }

    /**
     * Same as the tag overload, but starts from a known parent. The remote request uses
     * parentMedia.getId(), so parentMedia must be non-null there. Locally, a null parent yields a
     * null list reported as successful.
     */
    public void loadMedias(Context context, Media parentMedia, boolean remote, final OnLoadMediasListener listener) {
        if(!remote) {
            LoadMediasAsyncTask asyncTask = new LoadMediasAsyncTask(context, parentMedia, listener);
            asyncTask.execute();
        } else {
            if(ServiceFactory.hasInternetConnection(context)) {
                Call<JsonObject> call = ServiceFactory.createService(MediaResources.class).loadMediasChildMedias(parentMedia.getId());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        MediaController.this.onLoadMedias(response, listener);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        listener.onLoadMedias(null, false, new Exception(t));
                    }
                });
            } else {
                listener.onLoadMedias(null, false, new NoInternetConnectionException());
            }
        }
    }

    /**
     * Parses the backend envelope in four cases. A result of 1 with an array gives a list sorted
     * ascending by display order. A result of 1 with an object gives a one-element list. A result
     * of 0 makes the server message the failure. Anything else is a generic failure. A null body
     * or a missing field throws; the error is logged and handed to the listener.
     */
    private void onLoadMedias(Response<JsonObject> response, final OnLoadMediasListener listener) {
        try {
            if(response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonArray()) {
                Gson gson = new Gson();
                ArrayList<Media> items = gson.fromJson(response.body().get("response"), new TypeToken<ArrayList<Media>>(){}.getType());

                if(items != null) {
                    //Sort medias by display order
                    Collections.sort(items, new Comparator<Media>() {
                        @Override
                        public int compare(Media left, Media right) {
                            // Collections.sort is stable, so items with equal display orders keep
                            // the order they arrived in. For example, orders 3, 1, 3 become 1, 3,
                            // 3, with the two 3s in their original order.
                            if(left.getDisplayOrder() < right.getDisplayOrder()) {
                                return -1;
                            } else if(left.getDisplayOrder() > right.getDisplayOrder()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                }

                listener.onLoadMedias(items, true, null);
            } else if(response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonObject()) {
                Gson gson = new Gson();
                // A single object is wrapped unsorted, since there is nothing to order.
                Media media = gson.fromJson(response.body().get("response"), Media.class);

                ArrayList<Media> items = new ArrayList<>();
                items.add(media);

                listener.onLoadMedias(items, true, null);
            } else if(response.isSuccessful() && response.body().get("result").getAsInt() == 0) {
                String errorMessage = response.body().get("message").getAsString();
                listener.onLoadMedias(null, false, new RuntimeException(errorMessage));
            } else {
                listener.onLoadMedias(null, false, new RuntimeException("Response was not successful"));
            }
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onLoadMedias(null, false, e);
        }
    }

    /**
     * Reads media from the local database on a background thread and delivers the result in
     * onPostExecute. The outcome is carried from doInBackground to onPostExecute in fields. Being
     * an inner class, it holds a reference to the controller.
     */
    private class LoadMediasAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * The context is held weakly. If it has been collected before the background work starts,
         * no query runs, and the listener gets a null list with success still true.
         */
        private WeakReference<Context> mContextWeakReference;
        private OnLoadMediasListener mListener;

        private String mTag = null;
        private Media mParentMedia = null;

        private ArrayList<Media> mResultMedias = null;
        /**
         * Starts true and is only ever set to false. One bad row therefore marks the whole load as
         * failed, while the rows that did parse are still returned.
         */
        private boolean mResultSuccessful = true;
        /**
         * Holds the most recent row-parsing exception. It stays null when the only failure is a
         * missing tag row.
         */
        private Exception mResultException = null;

        public LoadMediasAsyncTask(Context context, Media parentMedia, OnLoadMediasListener listener) {
            mContextWeakReference = new WeakReference<>(context);
            mParentMedia = parentMedia;
            mListener = listener;
        }

        public LoadMediasAsyncTask(Context context, String tag, OnLoadMediasListener listener) {
            mContextWeakReference = new WeakReference<>(context);
            mTag = tag;
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // When a debugger is attached, waits for it so that breakpoints on this background
            // thread are hit.
            if (Debug.isDebuggerConnected())
                Debug.waitForDebugger();

            if(mContextWeakReference.get() != null && !isCancelled()) {
                Cursor cursor = null;
                SQLiteDatabase db = new DatabaseHelper(mContextWeakReference.get()).getReadableDatabase();

                // Tag lookup: the first active row with this tag becomes the parent. With no
                // match, success is set to false and mParentMedia stays null, so no children are
                // read and the listener gets a null list.
                if(mTag != null) {
                    cursor = db.query("media",
                            null,
                            "tag == ? AND active == 1",
                            new String[]{mTag},
                            null,
                            null,
                            null);
                    if(cursor.moveToFirst()) {
                        try {
                            mParentMedia = new Media(cursor);
                        } catch(Exception e) {
                            mResultSuccessful = false;
                            mResultException = e;
                        }
                    } else {
                        mResultSuccessful = false;
                    }
                }

                if(mParentMedia != null) {
                    mResultMedias = new ArrayList<>();

                    // The tag cursor is closed before the variable is reused for the children
                    // query.
                    if(cursor != null)
                        cursor.close();

                    // Selects the active rows whose parent_media_id equals the parent's id. Each
                    // row also gets child_count, the number of media rows naming it as parent,
                    // counted whether active or not. The rows come back ordered by display_order
                    // in SQL, while remote results are sorted in Java instead.
                    cursor = db.rawQuery("SELECT a1.*, (SELECT COUNT(*) FROM media WHERE parent_media_id = a1.media_id) as child_count FROM media as a1 " +
                                    "WHERE parent_media_id == " + Long.toString(mParentMedia.getId()) + " AND a1.active == 1 " +
                                    "ORDER BY display_order",
                            null,
                            null);
                    // Reading stops early on cancellation. A row that fails to parse is skipped
                    // and recorded, and reading continues with the next row.
                    while(cursor.moveToNext() && !isCancelled()) {
                        try {
                            Media media = new Media(cursor);
                            mResultMedias.add(media);
                        } catch(Exception e) {
                            mResultSuccessful = false;
                            mResultException = e;
                        }
                    }
                }

                if(cursor != null)
                    cursor.close();

                db.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A cancelled task never calls the listener.
            if(!isCancelled()) {
                mListener.onLoadMedias(mResultMedias, mResultSuccessful, mResultException);
            }
        }

    }

    /**
     * Receives the media list, which may be partial or null, the success flag, and an exception
     * that may be null even when the flag is false.
     */
    public interface OnLoadMediasListener {
        void onLoadMedias(ArrayList<Media> medias, boolean successful, Exception exception);
    }

}
