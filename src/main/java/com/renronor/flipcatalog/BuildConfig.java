package com.renronor.flipcatalog;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
