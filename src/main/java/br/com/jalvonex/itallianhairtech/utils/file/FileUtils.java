/*
 * Builds a File for a new, timestamp-named file inside one of four app or device directories,
 * chosen by an int constant. Only the Pictures case touches the file system, where it creates an
 * app-named subfolder; in every case the returned File is only a path, and no file is created on
 * disk. The two getFile overloads differ only in the extension, which is either fixed to png or
 * given by the caller.
 */
package br.com.jalvonex.itallianhairtech.utils.file;

import android.content.Context;
import android.os.Environment;

import br.com.jalvonex.itallianhairtech.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class FileUtils {

    /**
     * Selector values for getFile's directoryType; any other value falls back to the cache
     * directory.
     */
    public static final int APPLICATION_EXTERNAL_FILES_DIR = 0;
    public static final int APPLICATION_INTERNAL_FILES_DIR = 1;
    public static final int APPLICATION_CACHES_DIR = 2;
    public static final int DEVICE_PICTURES_FOLDER = 3;

    public static File getFile(Context context, int directoryType) throws IOException {
        // Named after the current time in milliseconds, so two calls within the same millisecond
        // for the same directory produce the same path.
        final String fileName = Long.toString(Calendar.getInstance().getTimeInMillis()) + ".png";
        File directory = null;
        switch (directoryType) {
            case APPLICATION_EXTERNAL_FILES_DIR:
                directory = context.getExternalFilesDir(null);
                break;
            case APPLICATION_INTERNAL_FILES_DIR:
                directory = context.getFilesDir();
                break;
            case DEVICE_PICTURES_FOLDER:
 				// The subfolder is named after the app_name string resource and sits under the
 				// shared Pictures directory.
 				directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + context.getString(R.string.app_name));
				//Folder may not exist or recently generated, so a check is required!
				if( !directory.exists() && !directory.mkdirs() ){
					throw new IOException("Could not load or create application folder inside pictures directory");
				}
				break;
            case APPLICATION_CACHES_DIR:
                directory = context.getCacheDir();
                break;
            // An unknown type, such as 7, uses the cache directory, just as APPLICATION_CACHES_DIR
            // does.
            default:
                directory = context.getCacheDir();
        }

        return new File(directory, fileName);
    }

    public static File getFile(Context context, int directoryType, String extension) throws IOException {
        // The extension is expected without a dot: passing "jpg" yields a name ending in ".jpg",
        // while passing ".jpg" would produce two dots.
        final String fileName = Long.toString(Calendar.getInstance().getTimeInMillis()) + "." + extension;
        File directory = null;
        switch (directoryType) {
            case APPLICATION_EXTERNAL_FILES_DIR:
                directory = context.getExternalFilesDir(null);
                break;
            case APPLICATION_INTERNAL_FILES_DIR:
                directory = context.getFilesDir();
                break;
            case DEVICE_PICTURES_FOLDER:
 				directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + context.getString(R.string.app_name));
				//Folder may not exist or recently generated, so a check is required!
				if( !directory.exists() && !directory.mkdirs() ){
					throw new IOException("Could not load or create application folder inside pictures directory");
				}
				break;
            case APPLICATION_CACHES_DIR:
                directory = context.getCacheDir();
                break;
            default:
                directory = context.getCacheDir();
        }

        return new File(directory, fileName);
    }

    /**
     * Checks the path exactly as given; a relative path resolves against the process working
     * directory.
     */
    public static boolean exists(String filePath){
        return new File(filePath).exists();
    }

}
