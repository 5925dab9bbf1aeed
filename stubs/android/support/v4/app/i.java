/*
 * Stand-in for the Android support library's notification compat class, as the obfuscated
 * android.support.v4.app.i with its builder d that AWNotification calls. Each call is handed on
 * to android.app.Notification.Builder, which does the work.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class i
{
    public static class d
    {
        private final Notification.Builder builder;

        public d(Context context)
        {
            builder = new Notification.Builder(context);
        }

        public d a(Bitmap largeIcon)
        {
            builder.setLargeIcon(largeIcon);
            return this;
        }

        public d a(int smallIcon)
        {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public d a(CharSequence title)
        {
            builder.setContentTitle(title);
            return this;
        }

        public d b(CharSequence text)
        {
            builder.setContentText(text);
            return this;
        }

        public d b(int number)
        {
            builder.setNumber(number);
            return this;
        }

        public d a(PendingIntent contentIntent)
        {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public Notification a()
        {
            return builder.build();
        }
    }
}
