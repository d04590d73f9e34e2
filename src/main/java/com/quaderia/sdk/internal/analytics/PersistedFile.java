package com.quaderia.sdk.internal.analytics;

import com.quaderia.sdk.dependencies.c.b.b;

import java.io.File;

public abstract class PersistedFile {
    public PersistedFile(File file, b.a serializer) {
        this.file = file;
        this.serializer = serializer;
    }

    /**
     * The constructor does not set this, and code here checks it for null before use.
     */
    public EventQueue queue;
    public b.a serializer;
    public File file;
}
