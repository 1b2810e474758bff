package com.calriro.mpa;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
