package com.elvono.iamaffirmations;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elvono.iamaffirmations";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10000008;
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
