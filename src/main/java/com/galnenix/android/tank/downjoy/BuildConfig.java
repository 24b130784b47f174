package com.galnenix.android.tank.downjoy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.galnenix.android.tank.downjoy";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.8.2";
  public static final int VERSION_CODE = 24;
}
