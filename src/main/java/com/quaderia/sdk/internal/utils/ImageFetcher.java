/*
 * Warms ImageLoader's caches: fetch makes sure the loader exists, then queues one task on
 * MainThreadPoster that walks the whole list.
 */
package com.quaderia.sdk.internal.utils;

import com.quaderia.sdk.dependencies.image.ImageKind;
import com.quaderia.sdk.dependencies.image.ImageRequest;
import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

import java.util.List;

/**
 * Prefetches promotion images in the background, so they are in ImageLoader's caches when the
 * promotion is shown.
 */
public final class ImageFetcher {

    private static final ImageFetcher instance = new ImageFetcher();

    public static ImageFetcher getInstance() {
        return instance;
    }

    /** Loads each image request of the list on the background pool. */
    public void fetch(final List requests) {
        // init runs before the task is queued, so getInstance inside the task never returns null;
        // repeated calls keep the first loader.
        ImageLoader.init(XplodeSdk.getContext());
        MainThreadPoster.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (Object request : requests) {
                    // Elements must be ImageRequest objects, because the raw list is cast one
                    // element at a time.
                    ImageRequest image = (ImageRequest) request;
                    if (image.kind == ImageKind.a) {
                        // small images go to the memory cache as well
                        ImageLoader.getInstance().loadBitmap(image);
                    } else {
                        // Other kinds are only stored on disk, so showing them later decodes from
                        // the file without a download.
                        ImageLoader.getInstance().download(image.source.url);
                    }
                }
            }
        });
    }
}
