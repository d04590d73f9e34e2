package com.quaderia.sdk.internal.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaderia.sdk.internal.PreferencesHolder;
import com.quaderia.sdk.internal.utils.StorageUtils;

import java.io.File;
import java.util.Arrays;

public final class MediaCache {
    static MediaCache instance = new MediaCache();

    public static MediaCache getInstance() {
        return instance;
    }


    /**
     * The flag key is the URL's hashCode as decimal text, the same hash findMediaFile puts after
     * "#". Null or empty URLs count as not downloaded.
     */
    public static boolean isMediaDownloaded(Context context, String fileUrl) {
        if (!TextUtils.isEmpty(fileUrl)) {
            return PreferencesHolder.getPreferences(context).getBoolean(String.valueOf(fileUrl.hashCode()), false);
        }
        return false;
    }

    // Deletes downloaded media files in sorted order until the cache fits the size limit
    final void trimCache(Context context, long maxSize, int indexFromEnd) {
        // indexFromEnd counts back from the end of the sorted list and must be at least 1.
        // Unflagged files are passed over by stepping one further back; the loop ends when the
        // total fits maxSize or no candidate is left.
        while (true) {
            long totalSize = 0L;
            for (File file : StorageUtils.getMediaDir(context).listFiles()) {
                totalSize += file.length();
            }
            if (totalSize > maxSize) {
                File[] listFiles = StorageUtils.getMediaDir(context).listFiles();
                Arrays.sort(listFiles, new MediaFileComparator(this));
                if (indexFromEnd > listFiles.length || listFiles.length <= 0) {
                    return;
                }
                File candidate = listFiles[listFiles.length - indexFromEnd];
                // File names must contain "#"; the part after it is the preferences key.
                String key = candidate.getName().split("#")[1];
                if (PreferencesHolder.getPreferences(context).getBoolean(key, false)) {
                    StringBuilder sb = new StringBuilder("Clear media downloaded flag with key [");
                    sb.append(key).append("]");
                    SharedPreferences.Editor edit = PreferencesHolder.getPreferences(context).edit();
                    edit.remove(key);
                    edit.commit();
                    candidate.delete();
                    StringBuilder sb2 = new StringBuilder("Removing media content with file name [").append(candidate.getName()).append("]");
                } else {
                    indexFromEnd++;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Returns an existing file whose name ends in "#" and the URL hash, else a fresh
     * "nanoTime#hash" name; the file itself is not created here.
     */
    public static File findMediaFile(Context context, String fileUrl) {
        String fileName = null;
        for (String name : StorageUtils.getMediaDir(context).list()) {
            if (name.endsWith("#" + fileUrl.hashCode())) {
                fileName = name;
                break;
            }
        }
        if (fileName == null) {
            fileName = System.nanoTime() + "#" + fileUrl.hashCode();
        }
        return new File(StorageUtils.getMediaDir(context), fileName);
    }

    public static void clearCache(Context context) {
        File[] listFiles = StorageUtils.getMediaDir(context).listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                file.delete();
            }
        }
    }
}
