package com.obtelix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
