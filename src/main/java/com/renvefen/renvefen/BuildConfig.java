package com.renvefen.renvefen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /** Whether the build type is debug */
  public static final boolean DEBUG = false;
  /** Whether Log is Enabled or Not */
  public static final boolean LOG_DEBUG = BuildConfig.DEBUG;
  public static final String APPLICATION_ID = "com.renvefen.renvefen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wandoujia";
  public static final int VERSION_CODE = 20151201;
  public static final String VERSION_NAME = "4.1.0";
}
