/*
 * Downloads one media URL into the file MediaCache picks for it and returns that file's absolute
 * path, or null when nothing was stored. Nothing happens when the weak context has been cleared.
 * Otherwise a started event is posted before the status is read. On 200 the body is copied through
 * copyStream and a loaded event follows, while any other status posts a failed event flagged
 * false. An IOException deletes the partial file, posts a failed event flagged true and rethrows
 * as RequestException -2.
 */
package com.quaderia.sdk.internal.task;

import android.content.Context;
import android.util.Log;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.events.promotion.MediaContentLoadFailedEvent;
import com.quaderia.sdk.internal.events.promotion.MediaContentLoadedEvent;
import com.quaderia.sdk.internal.events.promotion.MediaDownloadStartedEvent;
import com.quaderia.sdk.internal.promo.MediaCache;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestException;
import com.quaderia.sdk.internal.utils.HttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

public final class MediaDownloadTask extends NetworkRequest
{
    /**
     * If cleared before the task runs, downloadMedia posts no event and returns null.
     */
    private WeakReference<Context> contextRef;
    public String url;
    private String breakpointName;
    /**
     * Passed unchanged into both failure events; this class itself never retries.
     */
    private int attempt;
    private static final HashSet<Long> taskKeys;

    static {
        taskKeys = new HashSet<Long>();
        MediaDownloadTask.taskKeys.add(-1L);
    }

    @Override
    public final Object performRequest() throws RequestException {
        return this.downloadMedia();
    }

    public MediaDownloadTask(final WeakReference<Context> contextRef, final int attempt, final String breakpointName, final String url) {
        super(-2L, MediaDownloadTask.taskKeys);
        this.breakpointName = breakpointName;
        this.url = url;
        this.attempt = attempt;
        this.contextRef = contextRef;
    }

    private String downloadMedia() throws RequestException {
        String localPath = null;
        final Context context = this.contextRef.get();
        if (context != null) {
            MediaCache.getInstance();
            // The target file is chosen before the connection opens, so the catch below can delete
            // it on any IOException.
            final File outputFile = MediaCache.findMediaFile(context, this.url);
            try {
                final HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
                connection.addRequestProperty("Accept", "*");
                HttpUtils.prepareConnection(connection);
                EventBusHolder.getBus().post(new MediaDownloadStartedEvent());
                // Only 200 counts as success; redirects and 204 take the failure branch with the
                // false flag.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    copyStream(outputFile, connection.getInputStream());
                    localPath = outputFile.getAbsolutePath();
                    EventBusHolder.getBus().post(new MediaContentLoadedEvent(this.contextRef, this.breakpointName, localPath, this.url));
                }
                else {
                    connection.disconnect();
                    EventBusHolder.getBus().post(new MediaContentLoadFailedEvent(this.contextRef, this.attempt, this.breakpointName, this.url, false));
                }
            }
            catch (IOException e) {
                // Removes a partial or empty file so a failed download leaves nothing at the cache
                // path.
                outputFile.delete();
                Log.e("Xplode.MediaDownload", "Exception when downloading media from " + this.url, e);
                EventBusHolder.getBus().post(new MediaContentLoadFailedEvent(this.contextRef, this.attempt, this.breakpointName, this.url, true));
                throw new RequestException(-2);
            }
        }
        return localPath;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1; FileOutputStream creates or truncates the
     * file, and both streams are closed in finally even when a write throws.
     */
    private static void copyStream(final File output, final InputStream stream) throws IOException
    {
        final BufferedInputStream inputStream = new BufferedInputStream(stream);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(output);
            final byte[] buffer = new byte[8192];
            int bytes;
            while ((bytes = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytes);
            }
        }
        finally {
            inputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    @Override
    public final int getPriority() {
        return 500;
    }
}
