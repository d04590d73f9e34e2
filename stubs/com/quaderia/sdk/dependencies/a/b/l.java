/*
 * Stand-in for the image library bundled (obfuscated) with the SDK: its image source descriptor
 * "a.b.l" and the builder "l.a". Own small replacement holding what ImageLoader reads: the URL,
 * the declared size, how the image scales into its target, whether it is scaled exactly to the
 * target (g) and whether it may be enlarged (h).
 */
package com.quaderia.sdk.dependencies.a.b;

import android.widget.ImageView;

public final class l {

    public final String url;
    public final int width;
    public final int height;
    public final ImageView.ScaleType mode;
    public final boolean exact;
    public final boolean upscale;

    l(a builder) {
        url = builder.url;
        width = builder.width;
        height = builder.height;
        mode = builder.mode;
        exact = builder.g;
        upscale = builder.h;
    }

    /** Builder of an image source. */
    public static final class a {
        final String url;
        final int width;
        final int height;
        ImageView.ScaleType mode = ImageView.ScaleType.FIT_CENTER;
        /** Scale the decoded image exactly to the target size, not only by powers of two. */
        public boolean g;
        /** Allow scaling the image up beyond its size. */
        public boolean h;

        public a(String url) {
            this(url, 0, 0);
        }

        public a(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        /** Sets how the image scales into its target: fit inside or fill (crop). */
        public a a(ImageView.ScaleType mode) {
            this.mode = mode;
            return this;
        }

        public l a() {
            return new l(this);
        }
    }
}
