/*
 * Stand-in for the image library bundled (obfuscated) with the SDK: its sized image request. Own
 * small replacement: an image source, the size it is wanted at (0 for its own size) and its kind.
 */
package com.quaderia.sdk.dependencies.image;

public final class ImageRequest {

    public final ImageSource source;
    public final int width;
    public final int height;
    public final ImageKind kind;

    public ImageRequest(ImageSource source, int width, int height, ImageKind kind) {
        this.source = source;
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    public ImageRequest(ImageSource source, ImageKind kind) {
        this(source, 0, 0, kind);
    }
}
