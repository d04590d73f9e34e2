/*
 * Stand-in for the engine that embeds the SDK natively: the Java side of its JNI library (xplode_host.c beside this
 * file, built to target/native/libxplodehost.so by the Maven build). Loading the library gives
 * XplodeNativeListener's native methods their host; takeCalls reads back what the host received.
 */
package nativehost;

import java.io.File;

public final class NativeHost {

    /** Where the build step puts the library, relative to the project root. */
    public static final String LIBRARY = "target/native/libxplodehost.so";

    private NativeHost() {
    }

    /** Loads the host's library, as an engine does before it registers its listener. */
    public static void load() {
        System.load(new File(LIBRARY).getAbsolutePath());
    }

    /** The calls the host received since the last take, one per line ("name [placement] [code]"). */
    public static native String takeCalls();
}
