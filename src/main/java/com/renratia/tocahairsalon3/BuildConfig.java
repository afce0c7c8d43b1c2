package com.renratia.tocahairsalon3;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renratia.tocahairsalon3";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.2-play";
  public static final int VERSION_CODE = 6307;
}
