// Stands in for the support library's NotificationCompat of a revision later than the r7 jar on
// Maven Central (which has no styles): the builder, the big picture and big text styles, and
// getInstance().build(builder) building the Notification. The platform's Notification.Builder
// does the work.
package com.quaderia.sdk.dependencies.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public final class NotificationCompat
{
    private static final NotificationCompat INSTANCE = new NotificationCompat();

    private NotificationCompat()
    {
    }

    public static NotificationCompat getInstance()
    {
        return INSTANCE;
    }

    /** Builds the notification the builder describes. */
    public Notification build(Builder builder)
    {
        // Unlike the support library's NotificationCompat, which falls back on older platforms,
        // this always uses Notification.Builder (API 11) and, when a style is set, the platform's
        // notification styles (API 16).
        Notification.Builder platform = new Notification.Builder(builder.context)
                .setWhen(builder.notification.when)
                .setSmallIcon(builder.notification.icon)
                .setTicker(builder.notification.tickerText)
                .setDefaults(builder.notification.defaults)
                .setContentTitle(builder.contentTitle)
                .setContentText(builder.contentText)
                .setContentIntent(builder.contentIntent)
                .setLargeIcon(builder.largeIcon)
                .setNumber(builder.number);
        if (builder.style != null)
            builder.style.apply(platform);
        Notification notification = platform.build();
        notification.flags |= builder.notification.flags;
        return notification;
    }

    /** Notification builder. */
    public static final class Builder
    {
        final Context context;
        Style style;
        /** Holds icon, ticker text, defaults and flags. */
        public Notification notification = new Notification();
        /** Content title. */
        public CharSequence contentTitle;
        /** Content text. */
        public CharSequence contentText;
        /** Content intent. */
        public PendingIntent contentIntent;
        /** Large icon. */
        public Bitmap largeIcon;
        /** Number shown with the notification. */
        public int number;

        public Builder(Context context)
        {
            this.context = context;
        }

        /** Sets the expanded style. */
        public Builder setStyle(Style style)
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
    public static final class BigPictureStyle extends Style
    {
        /** The picture. */
        public Bitmap bigPicture;
        private CharSequence summary;

        /** Sets the summary text. */
        public BigPictureStyle setSummaryText(CharSequence summary)
        {
            this.summary = summary;
            return this;
        }

        @Override
        void apply(Notification.Builder platform)
        {
            platform.setStyle(new Notification.BigPictureStyle().bigPicture(bigPicture).setSummaryText(summary));
        }
    }

    /** Big text style; attaches itself to the builder it is made for. */
    public static final class BigTextStyle extends Style
    {
        /** The big text. */
        public CharSequence bigText;
        /** The title shown when expanded. */
        public CharSequence bigContentTitle;

        public BigTextStyle(Builder builder)
        {
            builder.setStyle(this);
        }

        @Override
        void apply(Notification.Builder platform)
        {
            platform.setStyle(new Notification.BigTextStyle().bigText(bigText).setBigContentTitle(bigContentTitle));
        }
    }
}
