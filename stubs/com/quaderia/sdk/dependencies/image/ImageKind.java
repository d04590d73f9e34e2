/*
 * Stand-in for the image library bundled (obfuscated) with the SDK: its image kind. Own small
 * replacement: a is a small image (icon) that ImageLoader also keeps in memory, b a large content
 * image that is only kept on disk.
 */
package com.quaderia.sdk.dependencies.image;

public enum ImageKind {
    a,
    b
}
