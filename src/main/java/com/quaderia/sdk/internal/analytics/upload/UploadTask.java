package com.quaderia.sdk.internal.analytics.upload;

import android.util.Log;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.analytics.EventQueue;
import com.squareup.tape.FileObjectQueue;

import java.io.File;
import java.io.IOException;

/**
 * Opens the upload queue file and hands it to the EventUploader over the event bus; the uploader
 * then sends the requests an earlier run left in it.
 */
public final class UploadTask implements Runnable {

    private final File file;
    private final FileObjectQueue.Converter serializer;

    public UploadTask(File file, FileObjectQueue.Converter serializer) {
        this.file = file;
        this.serializer = serializer;
    }

    @Override public final void run() {
        try {
            EventBusHolder.getBus().post(new EventQueue(file, serializer));
        } catch (IOException e) {
            // Without the queue EventFlusher discards its batches.
            Log.e("Xplode.Analytics", "Cannot open the upload queue " + file, e);
        }
    }
}
