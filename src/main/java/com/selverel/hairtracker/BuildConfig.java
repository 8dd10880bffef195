package com.selverel.hairtracker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.selverel.hairtracker";
  public static final String BUILD_TYPE = "release";
  public static final String NATIVE = "MFETFHairTracking";
}
