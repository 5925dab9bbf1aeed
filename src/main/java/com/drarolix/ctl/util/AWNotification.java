/*
 * Shows or clears one notification that counts new messages, always under notificationId. A value
 * of zero cancels it, and any other value builds it from the app's icon, label and the count.
 * Tapping it brings the app's activity back to the front.
 */
package com.drarolix.ctl.util;

import android.content.Context;
import android.content.Intent;

public class AWNotification {
    /**
     * Posting and cancelling share this id, so a new count replaces the previous notification.
     */
    public static int notificationId = 1;

    public static void setApplicationBadge(int value) {
        // Zero cancels, and any other value, negatives included, posts a notification.
        if (value==0) {
            ((android.app.NotificationManager)AWTools.getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        } else {
            String appName = (String) AWTools.getActivity().getPackageManager().getApplicationLabel(AWTools.getActivity().getApplicationInfo());
            String packageName = AWTools.getActivity().getPackageName();
            android.content.res.Resources res = AWTools.getActivity().getResources();
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeResource(AWTools.getActivity().getResources(),AWTools.getActivity().getApplicationInfo().icon);
            // Looks up the ic_stat_notify drawable in the app package; getIdentifier returns 0
            // when it is absent.
            int smallId = res.getIdentifier("ic_stat_notify","drawable",packageName);
            android.support.v4.app.i.d builder = new android.support.v4.app.i.d(AWTools.getActivity());
            // Only a count of exactly 1 is singular: 1 gives "1 new message" and 3 gives "3 new
            // messages".
            builder.a(bitmap).a(smallId).b(value + ( (value==1) ? " new message" : " new messages")).a(appName).b(value);
            android.content.Intent intent = new android.content.Intent(AWTools.getActivity(), AWTools.getActivity().getClass());
            // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
            // starting a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 0 and no flags, so repeated calls match and reuse the same pending
            // intent.
            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getActivity(AWTools.getActivity(), 0, intent, 0);
            builder.a(pendingIntent);
            android.app.Notification notification = builder.a();
            ((android.app.NotificationManager)AWTools.getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId,notification);
        }
    }
}
