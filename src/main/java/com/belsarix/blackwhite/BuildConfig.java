package com.belsarix.blackwhite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
