/*
 * loadBitmap tries memory under a key of URL and requested size, then asks download for the disk
 * file, decodes it and puts only kind a results back. download is synchronized on the one shared
 * loader, so callers wait even when the file for their URL is already cached. init must run first,
 * and getInstance is null until it has.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.quaderia.sdk.dependencies.image.ImageKind;
import com.quaderia.sdk.dependencies.image.ImageRequest;
import com.quaderia.sdk.dependencies.image.ImageSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images for promotions and push notifications: each URL is downloaded once into a disk
 * cache and decoded at the size the request asks for. Small images (kind a) are also kept in
 * memory. Blocking; call it off the UI thread.
 */
public final class ImageLoader {

    private static ImageLoader instance;

    private final File cacheDir;
    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count: 4 MB holds exactly
     * one 1024x1024 ARGB_8888 bitmap, and adding more evicts the least recently used.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "quaderia-images");
        cacheDir.mkdirs();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context is kept rather than an Activity passed in; later calls with
            // another context are ignored.
            instance = new ImageLoader(context.getApplicationContext());
        }
    }

    /** The loader set up by init. */
    public static synchronized ImageLoader getInstance() {
        return instance;
    }

    /** Returns the image at the requested size, or null when it cannot be loaded. */
    public Bitmap loadBitmap(ImageRequest request) {
        // The key includes the requested size, so the same URL asked for at 100x100 and at 200x200
        // gives two entries.
        String key = request.source.url + "@" + request.width + "x" + request.height;
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        // Runs on every memory miss, so kinds other than a are decoded from disk on every call.
        File file = download(request.source.url);
        if (file == null) {
            return null;
        }
        bitmap = decode(file, request);
        if (bitmap != null && request.kind == ImageKind.a) {
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Returns the cached file of the URL, downloading it first when missing; null on failure. One
     * download at a time: the prefetch and the views ask for the same URL at once, and they would
     * write the same ".part" file.
     */
    synchronized File download(String url) {
        // The file name is the decimal String.hashCode of the URL, possibly negative, so the same
        // URL always maps to the same file.
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (file.exists()) {
            return file;
        }
        // Writing into ".part" and renaming at the end means the final name appears only for a
        // complete download.
        File part = new File(cacheDir, file.getName() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("Xplode.ImageLoader", "Image " + url + " answered " + connection.getResponseCode());
                    return null;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            return part.renameTo(file) ? file : null;
        } catch (IOException e) {
            part.delete();
            Log.e("Xplode.ImageLoader", "Could not load image " + url, e);
            return null;
        }
    }

    /**
     * Decodes the file for the request's target size (or the source's declared size): sampled
     * down by powers of two, then, for exact sources, scaled to fit inside or fill the target.
     */
    private static Bitmap decode(File file, ImageRequest request) {
        ImageSource source = request.source;
        // A request size of 0 or less falls back to the source's declared size; if both are unset,
        // no sampling or scaling happens.
        int targetWidth = request.width > 0 ? request.width : source.width;
        int targetHeight = request.height > 0 ? request.height : source.height;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated; an undecodable file leaves them at -1, which gives null.
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        if (targetWidth > 0 && targetHeight > 0) {
            // Doubles the sample size while halving once more would still cover the target on both
            // sides: a 4000x3000 file for 900x600 stops at 4 (1000x750), because 8 would give
            // 500x375.
            while (options.outWidth / (options.inSampleSize * 2) >= targetWidth
                    && options.outHeight / (options.inSampleSize * 2) >= targetHeight) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null || !source.exact || targetWidth <= 0 || targetHeight <= 0) {
            return bitmap;
        }
        float widthScale = (float) targetWidth / bitmap.getWidth();
        float heightScale = (float) targetHeight / bitmap.getHeight();
        // CENTER_CROP takes the larger ratio, so the image fills the target; other modes take the
        // smaller, so it fits inside. For 1000x750 into 900x600 the ratios are 0.9 and 0.8: crop
        // gives 900x675, fit gives 800x600.
        float scale = source.mode == ImageView.ScaleType.CENTER_CROP ? Math.max(widthScale, heightScale)
                : Math.min(widthScale, heightScale);
        if (scale > 1f && !source.upscale) {
            return bitmap;
        }
        // Math.max(1, ...) keeps a tiny scale from rounding a side down to zero, which
        // createScaledBitmap would reject.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
