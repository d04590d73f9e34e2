/*
 * Reads a whole gzip-compressed file into memory and decodes it as UTF-8.
 */
package com.quaderia.sdk.internal.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** File helpers for the SDK's caches. */
public final class FileUtils {

    private FileUtils() {
    }

    /** Reads a gzip-compressed UTF-8 file, as PromotionLoadedTask writes the breakpoint cache. */
    public static String readToString(File file) throws IOException {
        // The gzip header is read in this constructor, so an empty or non-gzip file throws an
        // IOException here.
        InputStream in = new GZIPInputStream(new FileInputStream(file));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding once at the end, rather than per buffer, keeps a multi-byte UTF-8 character
            // that is split across two 8192-byte reads intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
