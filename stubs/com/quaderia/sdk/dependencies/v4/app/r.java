// Stands in for the support library's NotificationCompat of a revision later than the r7 jar on
// Maven Central (which has no styles): the builder (r.d), the big picture (r.b) and big text (r.c)
// styles, and r.a().a(builder) building the Notification. The platform's Notification.Builder
// does the work.
package com.quaderia.sdk.dependencies.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public final class r
{
    private static final r INSTANCE = new r();

    private r()
    {
    }

    public static r a()
    {
        return INSTANCE;
    }

    /** Builds the notification the builder describes. */
    public Notification a(d builder)
    {
        Notification.Builder platform = new Notification.Builder(builder.context)
                .setWhen(builder.r.when)
                .setSmallIcon(builder.r.icon)
                .setTicker(builder.r.tickerText)
                .setDefaults(builder.r.defaults)
                .setContentTitle(builder.b)
                .setContentText(builder.c)
                .setContentIntent(builder.d)
                .setLargeIcon(builder.g)
                .setNumber(builder.i);
        if (builder.style != null)
            builder.style.apply(platform);
        Notification notification = platform.build();
        notification.flags |= builder.r.flags;
        return notification;
    }

    /** Notification builder. */
    public static final class d
    {
        final Context context;
        Style style;
        /** Holds icon, ticker text, defaults and flags. */
        public Notification r = new Notification();
        /** Content title. */
        public CharSequence b;
        /** Content text. */
        public CharSequence c;
        /** Content intent. */
        public PendingIntent d;
        /** Large icon. */
        public Bitmap g;
        /** Number shown with the notification. */
        public int i;

        public d(Context context)
        {
            this.context = context;
        }

        /** Sets the expanded style. */
        public d a(Style style)
        {
            this.style = style;
            return this;
        }
    }

    /** Expanded layout of a notification, applied when it is built. */
    public abstract static class Style
    {
        abstract void apply(Notification.Builder platform);
    }

    /** Big picture style. */
    public static final class b extends Style
    {
        /** The picture. */
        public Bitmap a;
        private CharSequence summary;

        /** Sets the summary text. */
        public b a(CharSequence summary)
        {
            this.summary = summary;
            return this;
        }

        @Override
        void apply(Notification.Builder platform)
        {
            platform.setStyle(new Notification.BigPictureStyle().bigPicture(a).setSummaryText(summary));
        }
    }

    /** Big text style; attaches itself to the builder it is made for. */
    public static final class c extends Style
    {
        /** The big text. */
        public CharSequence a;
        /** The title shown when expanded. */
        public CharSequence e;

        public c(d builder)
        {
            builder.a(this);
        }

        @Override
        void apply(Notification.Builder platform)
        {
            platform.setStyle(new Notification.BigTextStyle().bigText(a).setBigContentTitle(e));
        }
    }
}
