package com.evvador;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.abill";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "abill";
  public static final int VERSION_CODE = 1201007;
  public static final String VERSION_NAME = "12.01.007-P";
}
