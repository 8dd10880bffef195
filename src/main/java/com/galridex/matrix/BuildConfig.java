package com.galridex.matrix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galridex.matrix";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 192;
  public static final String VERSION_NAME = "2.6.2";
  public static final String APP_NAME = "Matrix";
  public static final String BUILD = "192";
  public static final String CODEPUSH_KEY_ANDROID = "YOUR_CODEPUSH_KEY_ANDROID";
  public static final String CODEPUSH_KEY_IOS = "YOUR_CODEPUSH_KEY_IOS";
  public static final String IOS_BUNDLE_ID = "com.galridex.matrix";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final String VERSION = "2.6.2";
}
