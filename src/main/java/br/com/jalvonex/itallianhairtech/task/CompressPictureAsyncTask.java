/*
 * Shrinks an image file in place on a background thread. Picasso decodes it scaled to a height of
 * 640 pixels with width 0, keeping the aspect ratio. The result is written back over the same file
 * as JPEG at quality 70. Afterwards, the optional listener learns on the main thread whether this
 * succeeded.
 */
package br.com.jalvonex.itallianhairtech.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressPictureAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private File mFile;
    private OnCompressPictureListener mListener;

    public CompressPictureAsyncTask(Context context, File file, OnCompressPictureListener listener) {
        this.mContext = context;
        this.mFile = file;
        this.mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Stays false when decoding or writing throws an IOException.
        Boolean result = false;

        // Example: a 3000x4000 photo is decoded at 480x640 before being re-encoded.
        try {
            // The bitmap is fully decoded before the FileOutputStream truncates the same file,
            // and the stream is closed whatever the outcome.
            Bitmap bitmap = Picasso.get().load(mFile).resize(0, 640).get();
            try (FileOutputStream output = new FileOutputStream(mFile)) {
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, output);
            }

        } catch (IOException e) {
            // Failures are sent to Crashlytics and logged, and the task still finishes, reporting
            // false.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("CompressPictureAsyncTask", "doInBackground: ", e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The listener is optional; with none, the result is dropped.
        if (this.mListener != null) {
            this.mListener.onCompressPicture(aBoolean);
        }
    }

    public interface OnCompressPictureListener {
        public void onCompressPicture(boolean success);
    }
}
