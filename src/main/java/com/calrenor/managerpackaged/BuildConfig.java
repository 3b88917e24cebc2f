package com.calrenor.managerpackaged;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.u888.u888";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "1.3.1";
}
