/*
 * Reads and writes single boolean, int and string values in one private preferences file. It does
 * so either on the calling thread or through one-shot background tasks that report back on the
 * main thread through a listener. Each asynchronous public method builds a fresh task that
 * captures the context, key and value, then executes it at once. The tasks hold the context weakly
 * and skip storage entirely when it has been collected or the task is cancelled. Absent keys read
 * as false, -1 or null respectively.
 */
package br.com.jalvonex.itallianhairtech.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Debug;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Utility to help access preferences stored on the device.
 *
 * The listener-based methods access the preferences asynchronously in order not
 * to block the UI.
 *
 * Use getBoolean, getInt or getString to get a preference stored
 * with each of those type.
 *
 * Use the equivalent put method to store a preference.
 *
 * Use remove to delete a preference from storage.
 */

public class SharedPreferencesUtils {
    /**
     * Name of the single preferences file that every reader, writer and task here opens in private
     * mode; changing it leaves values stored under the old name unreachable.
     */
    public static final String PREFERENCE_FILE_KEY = "br.com.jalvonex.itallianhairtech" +
            ".storage.PREFERENCE_FILE_KEY";

    /**
     * Runs on the calling thread, so it may block while the file is loaded; an absent key returns
     * false, which cannot be told apart from a stored false.
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * The listener receives the value on the main thread, or null if the context had already been
     * collected; after cancellation it is not called at all.
     */
    public static void getBoolean(Context context, String key,
                                    OnReadOperationListener<Boolean> listener) {
        ReadOperationAsyncTask<Boolean> task = new ReadOperationAsyncTask<>(context, key,
                Boolean.class, listener);
        task.execute();
    }

    /**
     * The listener gets commit's success flag, or false when the context was collected first; it
     * is held only weakly, so the caller must keep it reachable until the result arrives or the
     * callback is skipped.
     */
    public static void putBoolean(Context context, String key, boolean value,
                                    OnStoreOperationListener listener) {
        StoreOperationAsyncTask<Boolean> task = new StoreOperationAsyncTask<>(context,
                key, value, listener);
        task.execute();
    }

    /**
     * Here -1 marks an absent key, so a stored -1 and no value at all read the same.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(key, -1);
    }

    /**
     * Delivers the boxed int, -1 for an absent key, or null when the context was gone.
     */
    public static void getInt(Context context, String key,
                                   OnReadOperationListener<Integer> listener) {
        ReadOperationAsyncTask<Integer> task = new ReadOperationAsyncTask<>(context, key,
                Integer.class, listener);
        task.execute();
    }

    /**
     * The int is boxed to Integer, which is what makes StoreOperationAsyncTask choose putInt by
     * its instanceof check.
     */
    public static void putInt(Context context, String key, int value,
                                   OnStoreOperationListener listener) {
        StoreOperationAsyncTask<Integer> task = new StoreOperationAsyncTask<>(context, key, value,
                listener);
        task.execute();
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public static String getString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    /**
     * The listener gets null both for an absent key and for a collected context.
     */
    public static void getString(Context context, String key,
                                      OnReadOperationListener<String> listener) {
        ReadOperationAsyncTask<String> task = new ReadOperationAsyncTask<>(context, key,
                String.class, listener);
        task.execute();
    }
    /**
     * A null value matches none of the task's instanceof checks, so nothing is written and the
     * listener receives false.
     */
    public static void putString(Context context, String key, String value,
                                      OnStoreOperationListener listener) {
        StoreOperationAsyncTask<String> task = new StoreOperationAsyncTask<>(context, key, value,
                listener);
        task.execute();
    }

    /**
     * Deletes the key on a background thread and reports commit's result to a weakly held
     * listener.
     */
    public static void remove(Context context, String key,
                              OnRemoveOperationListener listener){
        RemoveOperationAsyncTask task = new RemoveOperationAsyncTask(context, key, listener);
        task.execute();
    }


    /**
     * Called on the main thread with the value read, or null when nothing could be read.
     */
    public interface OnReadOperationListener<E>{
        public void onReadOperation(E e);
    }

    public interface OnRemoveOperationListener{
        /**
         * Receives commit's result, or false when the context had been collected before the
         * removal.
         */
        public void onRemoveOperation(boolean successful);
    }

    public interface OnStoreOperationListener{
        /**
         * Receives commit's result, or false when nothing was written.
         */
        public void onStoreOperation(boolean successful);
    }

    /**
     * Reads one key in the background; the Class token picks which typed getter runs and casts the
     * boxed result back to E. Unlike the store and remove tasks, it holds its listener strongly,
     * so the callback still fires after the caller drops its own reference.
     */
    private static class ReadOperationAsyncTask<E> extends AsyncTask<Void, Void, E> {
        /**
         * Weak so that a pending task does not keep the caller's context alive.
         */
        private WeakReference<Context> mContextWeakReference;
        private String mKey;
        /**
         * Only Boolean.class, Integer.class and String.class are handled; any other token leads to
         * a null result.
         */
        private Class<E> mType;
        private OnReadOperationListener<E> mListener;

        ReadOperationAsyncTask(Context context, String key, Class<E> type,
                               OnReadOperationListener<E> listener){
            this.mContextWeakReference = new WeakReference<>(context);
            this.mKey = key;
            this.mType = type;

            // A null listener is only logged; onPostExecute then skips the callback.
            if (listener != null) {
                this.mListener = listener;
            }else {
                Log.d("ReadOperationAsyncTask", "Listener is null");
            }
        }

        @Override
        protected E doInBackground(Void... params) {
            // Only when a debugger is already attached does the worker thread call
            // waitForDebugger; normal runs go straight to the read.
            if (Debug.isDebuggerConnected()) {
                Debug.waitForDebugger();
            }

            // Cancellation or a collected context falls through to the null return at the end.
            if (!this.isCancelled() && this.mContextWeakReference.get() != null){
                Context context = this.mContextWeakReference.get();
                // Identity comparison with the class literals chooses the getter; each branch
                // opens the same preferences file.
                if (this.mType == Boolean.class) {
                    SharedPreferences preferences = context.getSharedPreferences(
                            PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

                    boolean value = preferences.getBoolean(this.mKey, false);
                    // The primitive is autoboxed to Boolean, so the cast always succeeds in this
                    // branch.
                    return this.mType.cast(value);
                } else if(this.mType == Integer.class){
                    SharedPreferences preferences = context.getSharedPreferences(
                            PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

                    // Example: an absent key gives -1, which is boxed to Integer -1 and delivered
                    // as such.
                    int value = preferences.getInt(this.mKey, -1);
                    return this.mType.cast(value);
                }else if (this.mType == String.class) {
                    SharedPreferences preferences = context.getSharedPreferences(
                            PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

                    String value = preferences.getString(this.mKey, null);
                    return this.mType.cast(value);
                }else{
                    // Unsupported type token: logged, then the method returns null.
                    Log.d("ReadOperationAsyncTask", "Not string type");
                }
            }else {
                Log.d("ReadOperationAsyncTask", "I am cancelled or I have lost context " +
                        "reference");
            }

            // Reached after cancellation, a lost context or an unsupported type.
            return null;
        }

        @Override
        protected void onPostExecute(E e) {
            // Runs on the main thread; Class.cast accepts null, so a null result reaches the
            // listener unchanged.
            if (!this.isCancelled() && this.mListener != null) {
                this.mListener.onReadOperation(this.mType.cast(e));
            } else {
                Log.d("ReadOperationAsyncTask", "I am cancelled or I have lost listener " +
                        "reference");
            }
        }
    }

    /**
     * Removes one key in the background and reports commit's result through a weakly held
     * listener.
     */
    private static class RemoveOperationAsyncTask extends AsyncTask<Void, Void, Boolean>{
        private WeakReference<Context> mContextWeakReference;
        private String mKey;
        /**
         * Stays null when no listener was given, which onPostExecute checks before dereferencing
         * it.
         */
        private WeakReference<OnRemoveOperationListener> mListenerWeakReference;

        RemoveOperationAsyncTask(final Context context, final String key,
                                 OnRemoveOperationListener listener){
            this.mContextWeakReference = new WeakReference<>(context);
            this.mKey = key;
            if (listener != null) {
                this.mListenerWeakReference = new WeakReference<>(listener);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (Debug.isDebuggerConnected()) {
                Debug.waitForDebugger();
            }

            // Without a context, or after cancellation, it reports false and leaves storage
            // untouched.
            if (!this.isCancelled() && this.mContextWeakReference.get() != null) {

                SharedPreferences preferences = this.mContextWeakReference.get()
                        .getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(this.mKey);

                // commit writes synchronously on this worker thread and returns whether the change
                // was persisted.
                return editor.commit();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The callback is skipped when the task was cancelled, when no listener was given, or
            // when the listener has been garbage collected.
            if (!this.isCancelled() && this.mListenerWeakReference != null &&
                    this.mListenerWeakReference.get() != null) {
                final OnRemoveOperationListener listener = this.mListenerWeakReference.get();
                listener.onRemoveOperation(success);
            }
        }
    }

    /**
     * Writes one value in the background. The value's runtime class, not E, picks putBoolean,
     * putInt or putString, and any other type reports false.
     */
    private static class StoreOperationAsyncTask<E> extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<Context> mContextWeakReference;
        private String mKey;
        /**
         * Holds the boxed value; it can only be null when a null string was passed.
         */
        private E mValue;
        private WeakReference<OnStoreOperationListener> mListenerWeakReference;

        StoreOperationAsyncTask(final Context context, final String key, final E value,
                                OnStoreOperationListener listener){
            this.mContextWeakReference = new WeakReference<>(context);
            this.mKey = key;
            this.mValue = value;

            if (listener != null){
                this.mListenerWeakReference = new WeakReference<>(listener);
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (Debug.isDebuggerConnected()) {
                Debug.waitForDebugger();
            }

            // Besides cancellation, both the reference and its referent are checked before any
            // storage access.
            if (!this.isCancelled() && this.mContextWeakReference != null &&
                    this.mContextWeakReference.get() != null){

                final Context context = this.mContextWeakReference.get();
                // Example: a value of Integer 5 skips this branch and goes to putInt, while a null
                // value matches no branch.
                if (this.mValue instanceof Boolean) {
                    SharedPreferences preferences = context.
                            getSharedPreferences(PREFERENCE_FILE_KEY,
                                    Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(this.mKey, (Boolean) this.mValue);

                    // Returns whether commit managed to persist the new value.
                    return editor.commit();
                } else if (this.mValue instanceof Integer) {
                    SharedPreferences preferences = context.
                            getSharedPreferences(PREFERENCE_FILE_KEY,
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt(this.mKey, (Integer) this.mValue);

                    return editor.commit();
                } else if (this.mValue instanceof String){
                    SharedPreferences preferences = context.
                            getSharedPreferences(PREFERENCE_FILE_KEY,
                                    Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(this.mKey, (String) this.mValue);

                    return editor.commit();
                }
            }

            // Reached after cancellation, a collected context, a null value or an unsupported
            // type.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // As in removal, the callback needs the task uncancelled and the weakly held listener
            // still alive.
            if (!this.isCancelled() && this.mListenerWeakReference != null &&
                    this.mListenerWeakReference.get() != null) {
                final OnStoreOperationListener listener = this.mListenerWeakReference.get();

                listener.onStoreOperation(success);
            }
        }
    }
}
