package net.zalrivex.android.qateef;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
