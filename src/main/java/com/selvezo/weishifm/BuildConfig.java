package com.selvezo.weishifm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
