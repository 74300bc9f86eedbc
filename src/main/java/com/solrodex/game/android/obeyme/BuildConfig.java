package com.solrodex.game.android.obeyme;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.solrodex.game.android.obeyme";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 214;
    public static final String VERSION_NAME = "6.9.5";
}
