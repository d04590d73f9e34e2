/*
 * Stand-in for the image library bundled (obfuscated) with the SDK: its sized image request
 * "a.b.a.i". Own small replacement: an image source, the size it is wanted at (0 for its own
 * size) and its kind.
 */
package com.quaderia.sdk.dependencies.a.b.a;

public final class i {

    public final com.quaderia.sdk.dependencies.a.b.l source;
    public final int width;
    public final int height;
    public final l kind;

    public i(com.quaderia.sdk.dependencies.a.b.l source, int width, int height, l kind) {
        this.source = source;
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    public i(com.quaderia.sdk.dependencies.a.b.l source, l kind) {
        this(source, 0, 0, kind);
    }
}
