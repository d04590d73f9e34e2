package com.ixvalio.split.camera;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
