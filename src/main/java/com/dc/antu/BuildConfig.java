package com.dc.antu;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
