package com.drasavio.psk31;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.drasavio.droidrtty";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "rtty";
    public static final int VERSION_CODE = 213;
    public static final String VERSION_NAME = "2.13";
    public static final Integer PLATFORM = 0;
    public static final Integer MODE = 1;
}
