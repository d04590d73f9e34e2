/*
 * Abstract holder for a backing file, its tape converter, and a queue that starts null until
 * something assigns it.
 */
package com.quaderia.sdk.internal.analytics;

import com.squareup.tape.FileObjectQueue;

import java.io.File;

public abstract class PersistedFile {
    public PersistedFile(File file, FileObjectQueue.Converter serializer) {
        this.file = file;
        this.serializer = serializer;
    }

    public EventQueue queue;
    public FileObjectQueue.Converter serializer;
    public File file;
}
