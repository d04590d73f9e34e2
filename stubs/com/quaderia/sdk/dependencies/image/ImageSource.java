/*
 * Stand-in for the image library bundled (obfuscated) with the SDK: its image source descriptor
 * and the source's builder. Own small replacement holding what ImageLoader reads: the URL, the
 * declared size, how the image scales into its target, whether it is scaled exactly to the target
 * and whether it may be enlarged.
 */
package com.quaderia.sdk.dependencies.image;

import android.widget.ImageView;

public final class ImageSource {

    public final String url;
    public final int width;
    public final int height;
    public final ImageView.ScaleType mode;
    public final boolean exact;
    public final boolean upscale;

    ImageSource(Builder builder) {
        url = builder.url;
        width = builder.width;
        height = builder.height;
        mode = builder.mode;
        exact = builder.exact;
        upscale = builder.upscale;
    }

    /** Builder of an image source. */
    public static final class Builder {
        final String url;
        final int width;
        final int height;
        ImageView.ScaleType mode = ImageView.ScaleType.FIT_CENTER;
        /** Scale the decoded image exactly to the target size, not only by powers of two. */
        public boolean exact;
        /** Allow scaling the image up beyond its size. */
        public boolean upscale;

        public Builder(String url) {
            this(url, 0, 0);
        }

        public Builder(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        /** Sets how the image scales into its target: fit inside or fill (crop). */
        public Builder scaleType(ImageView.ScaleType mode) {
            this.mode = mode;
            return this;
        }

        public ImageSource build() {
            return new ImageSource(this);
        }
    }
}
