/*
 * A single static lookup that reads the intent's extras and never returns null.
 */
package com.quaderia.sdk.internal.utils.push;

import android.content.Context;
import android.content.Intent;

/**
 * Reads the kind of a push intent. The push service marks its own notices (deleted messages, send
 * errors) in the "message_type" extra; a data message carries none and counts as "gcm".
 */
public final class PushUtils
{
    public static String getPushType(Context context, Intent intent)
    {
        String messageType = intent.getStringExtra("message_type");
        // Any other value, such as the service's own notices, is returned unchanged.
        return messageType == null ? "gcm" : messageType;
    }
}
