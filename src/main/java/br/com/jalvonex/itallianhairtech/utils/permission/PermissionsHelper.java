/*
 * Requests runtime permissions for an AppCompatActivity and first offers an explanation dialog
 * when the platform says a rationale should be shown. getPermission checks each permission with
 * hasPermission and shouldShowRequestPermissionRationale. It then either shows one dialog, whose
 * buttons retry the request or report a denial to the activity, or makes the system request at
 * once. Results reach the activity's onRequestPermissionsResult under the caller's request code.
 */
package br.com.jalvonex.itallianhairtech.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.jalvonex.itallianhairtech.R;

public class PermissionsHelper {

    /**
     * Expects, in rationaleMessageIds, the string resource id of each permission's rationale message. It
     * does nothing unless there are ids and they cover every requested permission.
     */
    public static void getPermission(final int[] rationaleMessageIds, final AppCompatActivity activity, final int requestCode, final String... permissions) {
        if (rationaleMessageIds != null && rationaleMessageIds.length > 0 && permissions != null && permissions.length > 0 && rationaleMessageIds.length >= permissions.length) {
            // rationaleShown blocks the direct request, and dialogShowed limits the screen to a
            // single dialog even when several permissions need a rationale.
            boolean rationaleShown = false;
            boolean dialogShowed = false;
            for (int i = 0; i < permissions.length; i++) {
                final String permission = permissions[i];
                // A permission counts here only if it is missing and a rationale is due for it.
                // For permissions [A, B] where only B qualifies, the dialog shows
                // rationaleMessageIds[1].
                if (!hasPermission(activity, permission) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    if (!dialogShowed) {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.dialog_title_permission_denied)
                                .setMessage(rationaleMessageIds[i])
                                .setNegativeButton(R.string.dialog_button_sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Calls the activity's result callback directly with a
                                        // single PERMISSION_DENIED entry, without going through
                                        // the system.
                                        activity.onRequestPermissionsResult(requestCode, permissions, new int[] {PackageManager.PERMISSION_DENIED});
                                    }
                                })
                                .setPositiveButton(R.string.dialog_button_try_again, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retrying asks again for the whole permission array, not
                                        // only the permissions that needed a rationale.
                                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                                    }
                                })
                                .create()
                                .show();
                        dialogShowed = true;
                    }
                    rationaleShown = true;
                }
            }
            // When no rationale is due, every permission, including any already granted, goes to
            // the system request.
            if (!rationaleShown) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }
    }

    public static boolean hasPermission(Activity activity, String... permissions) {
        boolean hasPermission = true;
        for (String permission : permissions) {
            // Once one permission fails, short-circuiting skips the remaining checks and the
            // result stays false; an empty permission list returns true.
            if (!(hasPermission && (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED))) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }
}
