package com.norledex.karaoke;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
