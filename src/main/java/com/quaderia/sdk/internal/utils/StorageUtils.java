/*
 * Maps each kind of SDK file to a directory and creates it on every lookup; analytics sits under
 * the base folder, and media sits under external files when those are usable.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the SDK keeps its files: the breakpoint cache and the analytics queues in the app's
 * private storage, downloaded media on external storage when there is some.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** The SDK's own directory in the app's private files. */
    public static File getBaseDir(Context context) {
        return mkdirs(new File(context.getFilesDir(), "quaderia"));
    }

    /** The directory of the analytics event queues. */
    public static File getAnalyticsDir(Context context) {
        return mkdirs(new File(getBaseDir(context), "analytics"));
    }

    /** The directory of downloaded media; it is created when missing. */
    public static File getMediaDir(Context context) {
        // A later call can answer differently if external storage is unmounted, so media written
        // earlier may sit under the other root.
        File root = hasExternalStorage(context) ? new File(context.getExternalFilesDir(null), "quaderia") : getBaseDir(context);
        return mkdirs(new File(root, "media"));
    }

    /** Whether external storage is mounted and the app has a directory on it. */
    public static boolean hasExternalStorage(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null;
    }

    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
