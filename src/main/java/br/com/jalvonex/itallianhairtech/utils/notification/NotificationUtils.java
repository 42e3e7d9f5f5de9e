/*
 * Builds and posts system notifications with the platform Notification.Builder. On Android O and
 * later it uses the channel-aware constructor; below O it uses the older constructor, where the
 * channel id is not used. The get overloads only build a Notification and leave posting to the
 * caller. The show overloads build the notification and post it through NotificationManager under
 * an id chosen by the caller, so a later call with the same id updates it in place, and
 * clearNotification removes it by that id. The progress variants set the notification to alert
 * only once, so repeated updates stay silent.
 */
package br.com.jalvonex.itallianhairtech.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationUtils {

    /**
     * Returns a plain notification without posting it; it has no tap action and is not
     * auto-cancelled, so the caller decides how it is posted and dismissed.
     */
    public static Notification get(Context context, String channelId, int smallIconResId, String title, String content) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                new Notification.Builder(context, channelId)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(smallIconResId)
                        .build() :
                new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(smallIconResId)
                        .build();
    }

    /**
     * Same as the plain get, plus a progress bar. setProgress takes max before progress, so
     * progress 30 with max 100 draws a bar 30 percent full, and indeterminate true ignores both
     * numbers.
     */
    public static Notification get(Context context, String channelId, int smallIconResId, String title, String content, int progress, int max, boolean indeterminate) {
        // setOnlyAlertOnce lets the caller rebuild this notification for each progress step and
        // repost it under one id without sound or vibration after the first alert.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                new Notification.Builder(context, channelId)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setProgress(max, progress, indeterminate)
                        .setOnlyAlertOnce(true)
                        .setSmallIcon(smallIconResId)
                        .build() :
                new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setProgress(max, progress, indeterminate)
                        .setOnlyAlertOnce(true)
                        .setSmallIcon(smallIconResId)
                        .build();
    }

    /**
     * Posts under notificationId, so a later post with the same id replaces this one. BigTextStyle
     * lets long content expand, and auto-cancel dismisses the notification when tapped.
     */
    public static void show(Context context, String channelId, int notificationId, int smallIconResId, String title, String content) {
        // Both branches build the same notification, and only the Builder constructor differs,
        // because the channel constructor exists only from O onward.
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                new Notification.Builder(context, channelId)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(content))
                        .setSmallIcon(smallIconResId)
                        .setAutoCancel(true)
                        .build() :
                new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(content))
                        .setSmallIcon(smallIconResId)
                        .setAutoCancel(true)
                        .build();
        // If no NotificationManager is returned, nothing is posted and no error is raised.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Same as the previous show, except that tapping the notification fires the given
     * PendingIntent, and auto-cancel then dismisses it.
     */
    public static void show(Context context, String channelId, int notificationId, int smallIconResId, String title, String content, PendingIntent intent) {
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                new Notification.Builder(context, channelId)
                        .setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(content))
                        .setContentText(content)
                        .setSmallIcon(smallIconResId)
                        .setContentIntent(intent)
                        .setAutoCancel(true)
                        .build() :
                new Notification.Builder(context)
                        .setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(content))
                        .setContentText(content)
                        .setSmallIcon(smallIconResId)
                        .setContentIntent(intent)
                        .setAutoCancel(true)
                        .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Unlike the other tap-action show, this one sets no BigTextStyle, so long content cannot be
     * expanded. The large icon is added only when a bitmap is given, and null leaves the default
     * look.
     */
    public static void show(Context context, String channelId, int notificationId, int smallIconResId, String title, String content, Bitmap largeIconBitmap, PendingIntent intent) {
        Notification notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(smallIconResId)
                    .setContentIntent(intent)
                    .setAutoCancel(true);
            if(largeIconBitmap != null){
                builder.setLargeIcon(largeIconBitmap);
            }
            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(smallIconResId)
                    .setContentIntent(intent)
                    .setAutoCancel(true);
            if( largeIconBitmap != null ){
                builder.setLargeIcon(largeIconBitmap);
            }
            notification = builder.build();
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Delegates with a null intent, so the notification has no tap action.
     */
    public static void show(Context context, String channelId, int notificationId, int smallIconResId, String title, String content, int progress, int max, boolean indeterminate){
        show(context, channelId, notificationId, smallIconResId, title, content, progress, max, indeterminate, null);
    }

    /**
     * A progress notification that is not auto-cancelled, so tapping does not dismiss it. For
     * example, posting progress 0, 50 and 100 with max 100 under one id advances the same bar, and
     * clearNotification or a show under that id then replaces or removes it.
     */
    public static void show(Context context, String channelId, int notificationId, int smallIconResId, String title, String content, int progress, int max, boolean indeterminate, PendingIntent intent) {
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                new Notification.Builder(context, channelId)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(smallIconResId)
                        .setProgress(max, progress, indeterminate)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(intent)
                        .build() :
                new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(smallIconResId)
                        .setProgress(max, progress, indeterminate)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(intent)
                        .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Removes a notification that was posted under this id; if nothing is posted under the id, the
     * call has no visible effect.
     */
    public static void clearNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }
}
