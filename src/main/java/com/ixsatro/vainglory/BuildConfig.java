package com.ixsatro.vainglory;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
